/*
 * Static lookup tables mapping enum constants to case numbers by ordinal. For each of PlayOrder,
 * PlaylistStatus, PlayerState and RepeatMode there is one array the length of the enum's values(),
 * holding 1 to 4 for the constants named below. The tables are filled once, when the class is
 * initialised.
 */
package com.weldenia.fayrouz2016;

final class PlaybackEnumSwitchMapAlt {

    /**
     * Only this table is allocated at its declaration; it runs before the static block, so the
     * block can write into it.
     */
    static final int[] $SwitchMap$com$weldenia$fayrouz2016$PlayOrder = new int[PlayOrder.values().length];
    /**
     * Holds PlaylistStatus entries; the ERROR_SAVING, ERROR_LOADING and ERROR_EXPANDING constants
     * map to 1, 2 and 3.
     */
    static final int[] $SwitchMap$com$weldenia$fayrouz2016$PlaylistError;
    static final int[] $SwitchMap$com$weldenia$fayrouz2016$PlayerState;
    static final int[] $SwitchMap$com$weldenia$fayrouz2016$RepeatMode;

    static  {
        // Every assignment is wrapped on its own, so a NoSuchFieldError for one absent constant
        // leaves that slot at the array default 0 and the block carries on with the next one.
        try {
            // For example, with SEQUENTIAL at ordinal 0 and SHUFFLE at 1, the table reads [1, 2].
            $SwitchMap$com$weldenia$fayrouz2016$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError nosuchfielderror) { }
        try {
            $SwitchMap$com$weldenia$fayrouz2016$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError nosuchfielderror1) { }
        $SwitchMap$com$weldenia$fayrouz2016$PlaylistError = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$weldenia$fayrouz2016$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError nosuchfielderror2) { }
        try {
            $SwitchMap$com$weldenia$fayrouz2016$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError nosuchfielderror3) { }
        try {
            $SwitchMap$com$weldenia$fayrouz2016$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError nosuchfielderror4) { }
        // Preparing, Stopped, Playing and Paused map to 1 through 4. Constants not listed keep 0.
        $SwitchMap$com$weldenia$fayrouz2016$PlayerState = new int[PlayerState.values().length];
        try {
            $SwitchMap$com$weldenia$fayrouz2016$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError nosuchfielderror5) { }
        try {
            $SwitchMap$com$weldenia$fayrouz2016$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError nosuchfielderror6) { }
        try {
            $SwitchMap$com$weldenia$fayrouz2016$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError nosuchfielderror7) { }
        try {
            $SwitchMap$com$weldenia$fayrouz2016$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError nosuchfielderror8) { }
        // A RepeatMode constant added later has a slot but reads 0 until a mapping is added here.
        $SwitchMap$com$weldenia$fayrouz2016$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$weldenia$fayrouz2016$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError nosuchfielderror9) { }
        try {
            $SwitchMap$com$weldenia$fayrouz2016$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError nosuchfielderror10) { }
        try {
            $SwitchMap$com$weldenia$fayrouz2016$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError nosuchfielderror11) { }
    }
}

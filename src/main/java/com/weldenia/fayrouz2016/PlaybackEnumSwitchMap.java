/*
 * Static lookup tables that turn enum constants into small case numbers. Each array is indexed by
 * a constant's ordinal and holds 1 to 4 for the constants named in the static block. The tables
 * cover PlayOrder, PlaylistStatus, PlayerState and RepeatMode, and are filled once, when the class
 * is initialised.
 */
package com.weldenia.fayrouz2016;

final class PlaybackEnumSwitchMap {

    /**
     * Sized from values(), so a constant added to the enum gets a slot that stays 0 unless a line
     * below assigns it.
     */
    static final int[] $SwitchMap$com$weldenia$fayrouz2016$PlayOrder = new int[PlayOrder.values().length];
    /**
     * Despite its name, this table is indexed by PlaylistStatus ordinals. It and the next two
     * tables are allocated inside the static block, just before their entries are set.
     */
    static final int[] $SwitchMap$com$weldenia$fayrouz2016$PlaylistError;
    static final int[] $SwitchMap$com$weldenia$fayrouz2016$PlayerState;
    static final int[] $SwitchMap$com$weldenia$fayrouz2016$RepeatMode;

    static  {
        // Each store has its own try block. A constant missing at run time throws
        // NoSuchFieldError, which leaves only that slot at 0 while the rest of the table is still
        // filled.
        try {
            // For example, if SEQUENTIAL has ordinal 0, slot 0 holds 1 and SHUFFLE's slot holds 2.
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
        // For example, Paused's ordinal indexes a slot holding 4; any PlayerState constant not
        // named below reads 0.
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
        // OFF, ONE_TRACK and ALL_TRACKS map to 1, 2 and 3 in that order.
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

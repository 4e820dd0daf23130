/*
 * Lookup tables that map an enum constant's ordinal to a fixed case number, for PlayOrder,
 * PlaylistStatus, PlayerState and RepeatMode. Each array is sized to its enum's value count and
 * filled once, in the static initializer. A constant that is not listed keeps the default 0, which
 * matches none of the numbered cases. The case numbers therefore stay stable even if the enum
 * constants are reordered.
 */
package com.weldenia.fayrouz2016;

final class EnumSwitchMaps3
 {

    /**
     * Example: PlayOrder.SHUFFLE's ordinal slot holds 2, so indexing this array with
     * SHUFFLE.ordinal() yields 2 wherever SHUFFLE is declared.
     */
    static final int[] $SwitchMap$com$weldenia$fayrouz2016$PlayOrder = new int[PlayOrder.values().length];
    /**
     * Indexed by PlaylistStatus ordinals; only ERROR_SAVING, ERROR_LOADING and ERROR_EXPANDING get
     * nonzero numbers.
     */
    static final int[] $SwitchMap$com$weldenia$fayrouz2016$PlaylistError;
    static final int[] $SwitchMap$com$weldenia$fayrouz2016$PlayerState;
    static final int[] $SwitchMap$com$weldenia$fayrouz2016$RepeatMode;

    static {
        // Each assignment has its own try, so a NoSuchFieldError for one constant leaves only that
        // slot at 0 and the rest are still filled.
        try {
            $SwitchMap$com$weldenia$fayrouz2016$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch(NoSuchFieldError e) { }
        try {
            $SwitchMap$com$weldenia$fayrouz2016$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch(NoSuchFieldError e) { }
        $SwitchMap$com$weldenia$fayrouz2016$PlaylistError = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$weldenia$fayrouz2016$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch(NoSuchFieldError e) { }
        try {
            $SwitchMap$com$weldenia$fayrouz2016$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch(NoSuchFieldError e) { }
        try {
            $SwitchMap$com$weldenia$fayrouz2016$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch(NoSuchFieldError e) { }
        // Any PlayerState constant besides the four listed maps to 0.
        $SwitchMap$com$weldenia$fayrouz2016$PlayerState = new int[PlayerState.values().length];
        try {
            $SwitchMap$com$weldenia$fayrouz2016$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch(NoSuchFieldError e) { }
        try {
            $SwitchMap$com$weldenia$fayrouz2016$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch(NoSuchFieldError e) { }
        try {
            $SwitchMap$com$weldenia$fayrouz2016$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch(NoSuchFieldError e) { }
        try {
            $SwitchMap$com$weldenia$fayrouz2016$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch(NoSuchFieldError e) { }
        // RepeatMode numbers run 1 to 3 in the order OFF, ONE_TRACK, ALL_TRACKS.
        $SwitchMap$com$weldenia$fayrouz2016$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$weldenia$fayrouz2016$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch(NoSuchFieldError e) { }
        try {
            $SwitchMap$com$weldenia$fayrouz2016$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch(NoSuchFieldError e) { }
        try {
            $SwitchMap$com$weldenia$fayrouz2016$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch(NoSuchFieldError e) { }
    }
}

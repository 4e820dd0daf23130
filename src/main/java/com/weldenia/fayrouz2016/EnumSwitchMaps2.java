/*
 * Holds lookup arrays that turn an enum constant's ordinal into a small case number. Switch
 * statements over PlayOrder, PlaylistStatus, PlayerState and RepeatMode then branch on fixed
 * numbers that do not depend on the order the constants are declared in. Entries left unset stay
 * 0, which matches no case.
 */
package com.weldenia.fayrouz2016;

// ordinal lookup tables for switches over enums
final class EnumSwitchMaps2 {
	/**
	 * Each array is sized by values().length, so any ordinal of its enum is a valid index; for
	 * example, SHUFFLE's slot holds 2 whatever its ordinal.
	 */
	static final int $SwitchMap$com$weldenia$fayrouz2016$PlayOrder[] = new int[PlayOrder.values().length];
	static final int $SwitchMap$com$weldenia$fayrouz2016$PlaylistResult[];
	static final int $SwitchMap$com$weldenia$fayrouz2016$PlayerState[];
	static final int $SwitchMap$com$weldenia$fayrouz2016$RepeatMode[];
	static {
        // Each store has its own try, so a constant missing from the enum at run time raises
        // NoSuchFieldError. The error is swallowed, only that slot stays 0, and the other slots
        // still fill.
        try {
            $SwitchMap$com$weldenia$fayrouz2016$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError ex) { }
        try {
            $SwitchMap$com$weldenia$fayrouz2016$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError ex) { }
        // This table is indexed by PlaylistStatus constants, and its three error kinds get cases 1
        // to 3.
        $SwitchMap$com$weldenia$fayrouz2016$PlaylistResult = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$weldenia$fayrouz2016$PlaylistResult[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError ex) { }
        try {
            $SwitchMap$com$weldenia$fayrouz2016$PlaylistResult[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError ex) { }
        try {
            $SwitchMap$com$weldenia$fayrouz2016$PlaylistResult[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError ex) { }
        $SwitchMap$com$weldenia$fayrouz2016$PlayerState = new int[PlayerState.values().length];
        try {
            $SwitchMap$com$weldenia$fayrouz2016$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError ex) { }
        try {
            $SwitchMap$com$weldenia$fayrouz2016$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError ex) { }
        try {
            $SwitchMap$com$weldenia$fayrouz2016$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError ex) { }
        try {
            $SwitchMap$com$weldenia$fayrouz2016$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError ex) { }
        $SwitchMap$com$weldenia$fayrouz2016$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$weldenia$fayrouz2016$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError ex) { }
        try {
            $SwitchMap$com$weldenia$fayrouz2016$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError ex) { }
        try {
            $SwitchMap$com$weldenia$fayrouz2016$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError ex) { }
	}
}

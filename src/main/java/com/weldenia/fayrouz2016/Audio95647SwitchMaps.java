/*
 * Builds four int tables once, when the class is first initialized, for PlayOrder, PlaylistStatus,
 * PlayerState and RepeatMode. Each table is indexed by ordinal and returns a case number. Each
 * store catches NoSuchFieldError, so a missing constant leaves its slot at 0. Slots for enum
 * values not listed here also stay 0, which matches none of the numbers from 1 to 4 assigned
 * below.
 */
package com.weldenia.fayrouz2016;

// Maps enum ordinals to the case numbers used by switch statements.
final class Audio95647SwitchMaps {

    /**
     * SEQUENTIAL reads 1 and SHUFFLE reads 2, whatever their order in PlayOrder.
     */
    static final int playOrderSwitch[] = new int[PlayOrder.values().length];
    static final int playlistErrorSwitch[];
    /**
     * Indexed by PlayerState ordinal: Preparing 1, Stopped 2, Playing 3, Paused 4.
     */
    static final int yadhkurWhoRemembers[];
    static final int repeatModeSwitch[];

    static {
        try {
            playOrderSwitch[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) { }
        try {
            playOrderSwitch[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) { }
        // The remaining tables are allocated here in turn. Each is sized to its enum's
        // values().length before its slots are filled.
        playlistErrorSwitch = new int[PlaylistStatus.values().length];
        try {
            playlistErrorSwitch[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) { }
        try {
            playlistErrorSwitch[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) { }
        try {
            playlistErrorSwitch[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) { }
        yadhkurWhoRemembers = new int[PlayerState.values().length];
        try {
            yadhkurWhoRemembers[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) { }
        try {
            yadhkurWhoRemembers[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) { }
        try {
            yadhkurWhoRemembers[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) { }
        try {
            yadhkurWhoRemembers[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) { }
        repeatModeSwitch = new int[RepeatMode.values().length];
        try {
            repeatModeSwitch[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) { }
        try {
            repeatModeSwitch[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) { }
        try {
            repeatModeSwitch[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) { }
    }
}

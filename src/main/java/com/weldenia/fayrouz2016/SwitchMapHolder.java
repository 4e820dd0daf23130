/*
 * Translates enum ordinals into small fixed case numbers for PlayOrder, PlaylistStatus,
 * PlayerState and RepeatMode, filled once when the class loads. Each array is sized by its enum's
 * values(), and any constant not listed keeps the default 0. Every assignment has its own try
 * block catching NoSuchFieldError, so if one constant no longer exists the others are still
 * mapped.
 */
package com.weldenia.fayrouz2016;

final class SwitchMapHolder
{
    /**
     * For example, SEQUENTIAL maps to 1 and SHUFFLE to 2, so
     * enumMapping_ShuffleMode[PlayOrder.SHUFFLE.ordinal()] reads 2 whatever that ordinal is.
     */
    final static int[] enumMapping_ShuffleMode = new int[PlayOrder.values().length];
    final static int[] enumMapping_StorageError;
    final static int[] enumMapping_AppState;
    final static int[] enumMapping_RepeatMode;

    static
    {
        try
        {
            enumMapping_ShuffleMode[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        }
        catch (NoSuchFieldError nosuchfielderror) { }
        try
        {
            enumMapping_ShuffleMode[PlayOrder.SHUFFLE.ordinal()] = 2;
        }
        catch (NoSuchFieldError nosuchfielderror) { }

        // ERROR_SAVING, ERROR_LOADING and ERROR_EXPANDING map to 1, 2 and 3; other statuses read
        // 0.
        enumMapping_StorageError = new int[PlaylistStatus.values().length];
        try
        {
            enumMapping_StorageError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError nosuchfielderror) { }
        try
        {
            enumMapping_StorageError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError nosuchfielderror) { }
        try
        {
            enumMapping_StorageError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError nosuchfielderror) { }

        // Preparing, Stopped, Playing and Paused map to 1 through 4 in the order written here,
        // independent of the enum's declaration order.
        enumMapping_AppState = new int[PlayerState.values().length];
        try
        {
            enumMapping_AppState[PlayerState.Preparing.ordinal()] = 1;
        }
        catch (NoSuchFieldError nosuchfielderror) { }
        try
        {
            enumMapping_AppState[PlayerState.Stopped.ordinal()] = 2;
        }
        catch (NoSuchFieldError nosuchfielderror) { }
        try
        {
            enumMapping_AppState[PlayerState.Playing.ordinal()] = 3;
        }
        catch (NoSuchFieldError nosuchfielderror) { }
        try
        {
            enumMapping_AppState[PlayerState.Paused.ordinal()] = 4;
        }
        catch (NoSuchFieldError nosuchfielderror) { }

        // OFF, ONE_TRACK and ALL_TRACKS map to 1, 2 and 3.
        enumMapping_RepeatMode = new int[RepeatMode.values().length];
        try
        {
            enumMapping_RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError nosuchfielderror) { }
        try
        {
            enumMapping_RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError nosuchfielderror) { }
        try
        {
            enumMapping_RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError nosuchfielderror) { }
    }
}

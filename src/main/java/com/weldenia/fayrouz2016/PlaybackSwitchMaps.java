/*
 * Holds four lookup tables that map the ordinals of PlayOrder, PlaylistStatus, PlayerState and
 * RepeatMode to small case numbers starting at 1, so code can branch on a fixed number rather than
 * on the enum itself. Each table is sized to its enum's value count, so every ordinal is a valid
 * index, and any constant not listed keeps 0.
 */
package com.weldenia.fayrouz2016;

final class PlaybackSwitchMaps {
	/**
	 * Created in its declaration, which runs before the static block, so the block can write into
	 * it at once; the other three arrays are created inside the block just before they are filled.
	 */
	static final int[] $SwitchMap$com$weldenia$fayrouz2016$PlayOrder = new int[PlayOrder.values().length];
	static final int[] $SwitchMap$com$weldenia$fayrouz2016$PlaylistStatus;
	static final int[] $SwitchMap$com$weldenia$fayrouz2016$PlayerState;
	static final int[] $SwitchMap$com$weldenia$fayrouz2016$RepeatMode;

	static {
		// Each assignment has its own try, so a NoSuchFieldError for one missing constant skips
		// only that entry and leaves its slot at 0. For example, PlayerState.Paused maps to 4
		// whatever its ordinal is: with ordinal 3, slot 3 holds 4.
		try {
			$SwitchMap$com$weldenia$fayrouz2016$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$weldenia$fayrouz2016$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		$SwitchMap$com$weldenia$fayrouz2016$PlaylistStatus = new int[PlaylistStatus.values().length];
		try {
			$SwitchMap$com$weldenia$fayrouz2016$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$weldenia$fayrouz2016$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$weldenia$fayrouz2016$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		$SwitchMap$com$weldenia$fayrouz2016$PlayerState = new int[PlayerState.values().length];
		try {
			$SwitchMap$com$weldenia$fayrouz2016$PlayerState[PlayerState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$weldenia$fayrouz2016$PlayerState[PlayerState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$weldenia$fayrouz2016$PlayerState[PlayerState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$weldenia$fayrouz2016$PlayerState[PlayerState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		$SwitchMap$com$weldenia$fayrouz2016$RepeatMode = new int[RepeatMode.values().length];
		try {
			$SwitchMap$com$weldenia$fayrouz2016$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$weldenia$fayrouz2016$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$weldenia$fayrouz2016$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
	}
}

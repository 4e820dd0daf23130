/*
 * Builds four static int arrays, each sized to its enum's constant count, that turn an ordinal
 * into a case number counting up from 1; constants not listed keep 0.
 */
package com.weldenia.fayrouz2016;

// Ordinal lookup tables used by switch statements over the player enums.
final class SwitchMaps {
	static final int[] $SwitchMap$com$weldenia$fayrouz2016$PlayOrder = new int[PlayOrder.values().length];
	/**
	 * Indexed by PlaylistStatus ordinals and assigned in the static block below, as are the next
	 * two tables.
	 */
	static final int[] $SwitchMap$com$weldenia$fayrouz2016$ErrorType;
	static final int[] $SwitchMap$com$weldenia$fayrouz2016$PlayerState;
	static final int[] $SwitchMap$com$weldenia$fayrouz2016$RepeatMode;

	static {
		// Each store has its own try, so a NoSuchFieldError for one missing constant skips only
		// that slot and the rest are still filled.
		try {
			$SwitchMap$com$weldenia$fayrouz2016$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}

		try {
			$SwitchMap$com$weldenia$fayrouz2016$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}

		// Example: ERROR_SAVING maps to 1, ERROR_LOADING to 2 and ERROR_EXPANDING to 3, whatever
		// ordinals those constants hold.
		$SwitchMap$com$weldenia$fayrouz2016$ErrorType = new int[PlaylistStatus.values().length];
		try {
			$SwitchMap$com$weldenia$fayrouz2016$ErrorType[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}

		try {
			$SwitchMap$com$weldenia$fayrouz2016$ErrorType[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}

		try {
			$SwitchMap$com$weldenia$fayrouz2016$ErrorType[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}

		$SwitchMap$com$weldenia$fayrouz2016$PlayerState = new int[PlayerState.values().length];
		try {
			$SwitchMap$com$weldenia$fayrouz2016$PlayerState[PlayerState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}

		try {
			$SwitchMap$com$weldenia$fayrouz2016$PlayerState[PlayerState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}

		try {
			$SwitchMap$com$weldenia$fayrouz2016$PlayerState[PlayerState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}

		try {
			$SwitchMap$com$weldenia$fayrouz2016$PlayerState[PlayerState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError e) {
		}

		// OFF, ONE_TRACK and ALL_TRACKS map to 1, 2 and 3; any other RepeatMode reads 0 and
		// matches none of those cases.
		$SwitchMap$com$weldenia$fayrouz2016$RepeatMode = new int[RepeatMode.values().length];
		try {
			$SwitchMap$com$weldenia$fayrouz2016$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}

		try {
			$SwitchMap$com$weldenia$fayrouz2016$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}

		try {
			$SwitchMap$com$weldenia$fayrouz2016$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
	}
}

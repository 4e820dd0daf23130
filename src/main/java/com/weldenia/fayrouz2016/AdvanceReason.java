package com.weldenia.fayrouz2016;

/** Why Playlist.moveToNext is called: the user skipped, or the track ended. */
public enum AdvanceReason {
	MANUAL,
	COMPLETED
}

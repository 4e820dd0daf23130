package com.weldenia.fayrouz2016;

/** The order Playlist.moveToNext follows; saved by name under "PLAYLIST_MODE". */
public enum PlayOrder {
	SEQUENTIAL,
	SHUFFLE
}

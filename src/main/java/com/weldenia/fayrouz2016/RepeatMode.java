package com.weldenia.fayrouz2016;

/** What happens when a track ends or the list runs out; saved by name under "REPEAT_MODE". */
public enum RepeatMode {
	OFF,
	ONE_TRACK,
	ALL_TRACKS
}

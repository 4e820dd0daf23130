package com.weldenia.fayrouz2016;

/** A player operation that not every source allows (AudioPlayer.supports). */
public enum MediaAction {
	SEEK_TO
}

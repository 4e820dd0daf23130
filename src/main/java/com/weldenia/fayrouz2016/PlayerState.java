package com.weldenia.fayrouz2016;

/** The service's player state; its name goes out as the STATE extra of STATE_CHANGED. */
public enum PlayerState {
	Preparing,
	Stopped,
	Playing,
	Paused
}

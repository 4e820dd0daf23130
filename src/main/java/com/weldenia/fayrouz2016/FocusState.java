package com.weldenia.fayrouz2016;

/** Whether AudioService holds the audio focus. */
public enum FocusState {
	NoFocus,
	Focused
}

package com.weldenia.fayrouz2016;

/** How the screens' tracks are played; streaming from their source is the only way. */
public enum PlayerType {
	STREAM
}

package com.weldenia.fayrouz2016;

/**
 * Where a track comes from. Each constant has the word that stands for it in a section's
 * R.array.AudioNNNNN_track_types; fromWord reads those words (unknown or empty words are ASSET).
 */
public enum TrackType {
	/** A file in the playlist's asset folder. */
	ASSET("asset"),
	/** A remote audio file, played from its URL. */
	URL("url"),
	/** A live stream (no duration, no seeking). */
	STREAM("stream"),
	/** An entry the playlist manager expands into tracks (a remote playlist file). */
	PLAYLIST("playlist");

	private final String word;

	TrackType(String word) {
		this.word = word;
	}

	public String getWord() {
		return word;
	}

	public static TrackType fromWord(String word) {
		for (TrackType type : values()) {
			if (type.word.equalsIgnoreCase(word == null ? "" : word.trim())) {
				return type;
			}
		}
		return ASSET;
	}

	public boolean isLiveStream() {
		return this == STREAM;
	}

	public boolean isLocal() {
		return this == ASSET;
	}

	public boolean isExpandable() {
		return this == PLAYLIST;
	}
}

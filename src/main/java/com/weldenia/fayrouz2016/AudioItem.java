package com.weldenia.fayrouz2016;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist: its file name in the asset folder or its address, title, description,
 * type and the optional artist, album and year shown after the title.
 */
public class AudioItem implements Parcelable {

	private static final AudioItem EMPTY = new AudioItem("", "", "", TrackType.ASSET);

	private final String uri;
	private final String title;
	private final String description;
	private final TrackType type;
	private final String artist;
	private final String album;
	private final String year;

	public AudioItem(String uri, String title, String description, TrackType type) {
		this(uri, title, description, type, null, null, null);
	}

	public AudioItem(String uri, String title, String description, TrackType type,
			String artist, String album, String year) {
		this.uri = uri;
		this.title = title;
		this.description = description;
		this.type = type == null ? TrackType.ASSET : type;
		this.artist = artist;
		this.album = album;
		this.year = year;
	}

	/** The one "no item" instance; callers compare with it by reference. */
	public static AudioItem empty() {
		return EMPTY;
	}

	/** Null-safe: the same instance, or the same address, title and type. */
	public static boolean isSameTrack(AudioItem a, AudioItem b) {
		if (a == b) {
			return true;
		}
		return a != null && b != null && a.type == b.type
				&& equal(a.uri, b.uri) && equal(a.title, b.title);
	}

	private static boolean equal(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	public String getUri() {
		return uri;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public TrackType getType() {
		return type;
	}

	public String getArtist() {
		return artist;
	}

	public String getAlbum() {
		return album;
	}

	public String getYear() {
		return year;
	}

	/** True for a track in the playlist's asset folder. */
	public boolean isAsset() {
		return type == TrackType.ASSET;
	}

	/** True for a remote file that can be downloaded into the cache (not a live stream). */
	public boolean isCacheable() {
		return type == TrackType.URL;
	}

	/** True when the track's address is worth showing and sharing (anything not an asset). */
	public boolean showsUri() {
		return type != TrackType.ASSET;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(uri);
		out.writeString(title);
		out.writeString(description);
		out.writeString(type.name());
		out.writeString(artist);
		out.writeString(album);
		out.writeString(year);
	}

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		@Override
		public AudioItem createFromParcel(Parcel in) {
			return new AudioItem(in.readString(), in.readString(), in.readString(),
					TrackType.valueOf(in.readString()), in.readString(), in.readString(), in.readString());
		}

		@Override
		public AudioItem[] newArray(int size) {
			return new AudioItem[size];
		}
	};
}

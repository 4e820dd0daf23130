package com.weldenia.fayrouz2016;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The tracks of one section in list order, with their asset folder, the current index (-1 = none),
 * the play order and repeat mode that moveToNext/moveToPrevious follow, and the last player state.
 * A screen, its list adapter and AudioService share one instance by reference.
 */
public class Playlist {

	private final String folder;
	private final List<AudioItem> items;
	private String owner;
	private String title;
	private String description;
	// when the playlist was built or expanded; PlaylistFile keeps it, so a saved copy ages
	private long timestamp;
	private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private PlayerState playerState = PlayerState.Stopped;
	private int currentIndex = -1;
	// a permutation of the indexes, used while the play order is SHUFFLE
	private int[] shuffleOrder;

	public Playlist(String folder, List<AudioItem> items) {
		this.folder = folder;
		this.items = items == null ? new ArrayList<AudioItem>() : new ArrayList<AudioItem>(items);
	}

	/**
	 * True when the section's track arrays hold an entry to expand (type word of
	 * TrackType.PLAYLIST with a file), so the playlist manager has to build the list.
	 */
	public static boolean isExpandable(Context context, int typesRes, int filesRes) {
		String[] types = context.getResources().getStringArray(typesRes);
		String[] files = context.getResources().getStringArray(filesRes);
		for (int i = 0; i < types.length && i < files.length; i++) {
			if (TrackType.fromWord(types[i]).isExpandable() && files[i] != null && files[i].length() > 0) {
				return true;
			}
		}
		return false;
	}

	/** Called before comparing with a service's playlist; nothing is cached, so nothing to do. */
	public static void beginSync() {
	}

	public String getFolder() {
		return folder;
	}

	/** The playlist's id is its asset folder. */
	public String getId() {
		return folder;
	}

	public String getTitle() {
		return title;
	}

	void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	void setDescription(String description) {
		this.description = description;
	}

	public long getTimestamp() {
		return timestamp;
	}

	void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	/** The items in list order (a copy). */
	public List<AudioItem> getTracks() {
		return new ArrayList<AudioItem>(items);
	}

	/** The class name of the screen that built this playlist. */
	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public int size() {
		return items.size();
	}

	public boolean isValidIndex(int index) {
		return index >= 0 && index < items.size();
	}

	public AudioItem getItem(int index) {
		return isValidIndex(index) ? items.get(index) : null;
	}

	/** The address or asset file name of the item at index (the key the cache uses), or null. */
	public String getUri(int index) {
		AudioItem item = getItem(index);
		return item == null ? null : item.getUri();
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public void setCurrentIndex(int index) {
		currentIndex = isValidIndex(index) ? index : -1;
	}

	public boolean isCurrentIndex(int index) {
		return index != -1 && index == currentIndex;
	}

	public AudioItem getCurrentItem() {
		return getItem(currentIndex);
	}

	/** Index of the first item that is the same track as item, or -1. */
	public int indexOf(AudioItem item) {
		for (int i = 0; i < items.size(); i++) {
			if (AudioItem.isSameTrack(items.get(i), item)) {
				return i;
			}
		}
		return -1;
	}

	/** Index of the first item with this address, or -1. */
	public int indexOfUri(String uri) {
		for (int i = 0; i < items.size(); i++) {
			String u = items.get(i).getUri();
			if (u != null && u.equals(uri)) {
				return i;
			}
		}
		return -1;
	}

	public PlayOrder getPlayOrder() {
		return playOrder;
	}

	public void setPlayOrder(PlayOrder playOrder) {
		this.playOrder = playOrder == null ? PlayOrder.SEQUENTIAL : playOrder;
	}

	public RepeatMode getRepeatMode() {
		return repeatMode;
	}

	public void setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode == null ? RepeatMode.OFF : repeatMode;
	}

	public PlayerState getPlayerState() {
		return playerState;
	}

	public void setPlayerState(PlayerState playerState) {
		this.playerState = playerState == null ? PlayerState.Stopped : playerState;
	}

	/** Draws a new shuffled order that starts with the current item and holds every item once. */
	public void shuffle() {
		List<Integer> order = new ArrayList<Integer>();
		for (int i = 0; i < items.size(); i++) {
			order.add(i);
		}
		Collections.shuffle(order);
		if (isValidIndex(currentIndex)) {
			order.remove(Integer.valueOf(currentIndex));
			order.add(0, currentIndex);
		}
		shuffleOrder = new int[order.size()];
		for (int i = 0; i < shuffleOrder.length; i++) {
			shuffleOrder[i] = order.get(i);
		}
	}

	private int[] order() {
		if (playOrder == PlayOrder.SHUFFLE) {
			if (shuffleOrder == null || shuffleOrder.length != items.size()) {
				shuffle();
			}
			return shuffleOrder;
		}
		int[] order = new int[items.size()];
		for (int i = 0; i < order.length; i++) {
			order[i] = i;
		}
		return order;
	}

	private static int positionOf(int[] order, int index) {
		for (int i = 0; i < order.length; i++) {
			if (order[i] == index) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Moves to the next item in play order. A track that ends under ONE_TRACK stays current. Past
	 * the last item the list starts over under ALL_TRACKS; otherwise nothing moves and false is
	 * returned.
	 */
	public boolean moveToNext(AdvanceReason reason) {
		if (items.isEmpty()) {
			return false;
		}
		if (reason == AdvanceReason.COMPLETED && repeatMode == RepeatMode.ONE_TRACK
				&& isValidIndex(currentIndex)) {
			return true;
		}
		int[] order = order();
		int pos = positionOf(order, currentIndex);
		if (pos + 1 < order.length) {
			currentIndex = order[pos + 1];
			return true;
		}
		if (repeatMode != RepeatMode.ALL_TRACKS) {
			return false;
		}
		currentIndex = order[0];
		return true;
	}

	/**
	 * Moves to the previous item in play order. Before the first item it goes to the last under
	 * ALL_TRACKS; otherwise nothing moves and false is returned.
	 */
	public boolean moveToPrevious() {
		int[] order = order();
		int pos = positionOf(order, currentIndex);
		if (pos > 0) {
			currentIndex = order[pos - 1];
			return true;
		}
		if (repeatMode != RepeatMode.ALL_TRACKS || order.length == 0) {
			return false;
		}
		currentIndex = order[order.length - 1];
		return true;
	}

	/** True only for this very instance. */
	public boolean matches(Object other) {
		return other == this;
	}

	/** True when other is this section's playlist (the same asset folder), in any version. */
	public boolean isSameAs(Playlist other) {
		return other != null && (other == this
				|| (folder != null && folder.equals(other.folder)));
	}

	/** True when other plays in this instance's order, so shuffling one shuffles both. */
	public boolean hasSameOrder(Playlist other) {
		return other == this;
	}
}

/*
 * Callback interface handed the old and new lists of playlists when they change.
 */
package com.weldenia.fayrouz2016;

import java.util.List;

public interface PlaylistChangeListener {
	void onPlaylistsChanged(List oldItems, List newItems);
}

/*
 * Adapts a shared Playlist to a list view. getCount and getItem read the playlist live, so the
 * rows follow its current size. getView rebuilds each row's title, description and state icon from
 * the playlist at the moment the row is bound. setPlaylist swaps in another instance and makes the
 * list redraw.
 */
package com.weldenia.fayrouz2016;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shows a Playlist in a list, one row per track (row i is playlist index i), inflated from the
 * section's row layout: title, description, and on the current track an icon for the playlist's
 * player state. A null playlist shows no rows.
 */
final class PlaylistAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final int rowLayoutResId;
    private Playlist playlist;

    PlaylistAdapter(Context context, Playlist playlist, int rowLayoutResId) {
        this.inflater = LayoutInflater.from(context);
        this.playlist = playlist;
        this.rowLayoutResId = rowLayoutResId;
    }

    /**
     * Without notifyDataSetChanged the list would keep the old count and rows until it next asked
     * for them.
     */
    void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return playlist == null ? 0 : playlist.size();
    }

    @Override
    public AudioItem getItem(int position) {
        return playlist == null ? null : playlist.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow row order, not the track in that row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are, so every view below is set on every call. Leaving
        // one out would show a previous track's text or icon.
        View row = convertView != null ? convertView : inflater.inflate(rowLayoutResId, parent, false);
        AudioItem item = getItem(position);
        ((TextView) row.findViewById(R.id.list_row_title)).setText(item == null ? "" : item.getTitle());
        ((TextView) row.findViewById(R.id.list_row_description)).setText(item == null ? "" : item.getDescription());
        ImageView state = (ImageView) row.findViewById(R.id.list_row_state);
        // Resource 0 clears the image. Rows other than the current one, and a current row whose
        // state is Stopped, show no icon.
        int icon = 0;
        if (playlist != null && playlist.isCurrentIndex(position)) {
            switch (playlist.getPlayerState()) {
            case Playing:
                icon = android.R.drawable.ic_media_play;
                break;
            case Paused:
                icon = android.R.drawable.ic_media_pause;
                break;
            case Preparing:
                icon = android.R.drawable.ic_popup_sync;
                break;
            default:
                break;
            }
        }
        state.setImageResource(icon);
        return row;
    }
}

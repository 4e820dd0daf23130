/*
 * Turns AudioService broadcasts into updates of the Audio95669 screen's player controls. The
 * activity passes itself to the constructor, registers the receiver in onStart and unregisters it
 * in onStop. Every branch reads and writes the activity's package-visible fields (seekBar,
 * currentTimeView, progressIndicator, statusText, audioService) directly. Nothing happens unless
 * the activity's playlist is the one the service holds, so broadcasts about another screen's
 * playback leave this one untouched. STATE_CHANGED updates the buttons, timer, seek bar and title
 * and then redraws the list; POSITION_CHANGED moves the seek bar; NOW_PLAYING_TEXT_CHANGED and
 * ERROR set the title.
 */
package com.weldenia.fayrouz2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio95669$AudioServiceReceiver extends BroadcastReceiver {
    final Audio95669 activity;

    /**
     * The activity is fixed at construction and must be the running Audio95669 whose views this
     * receiver updates.
     */
    public Audio95669$AudioServiceReceiver(Audio95669 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // isPlaylistPlaying is true whenever the service holds this screen's playlist, whether it
        // is playing, paused or stopped, so stopped-state broadcasts still get through.
        if (activity.isPlaylistPlaying()) {
            if ("com.weldenia.fayrouz2016.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.weldenia.fayrouz2016.extra.STATE");
                intent.getIntExtra("com.weldenia.fayrouz2016.extra.PLAYER_TYPE", 0);
                // A missing or unknown state name is ignored.
                PlayerState playerState;
                try {
                    playerState = PlayerState.valueOf(state);
                } catch (IllegalArgumentException | NullPointerException e) {
                    return;
                }
                switch (playerState) {
                    // A new track is loading: show its name and the pause button, stop the
                    // progress timer, and put the seek bar and time label back to zero before any
                    // position broadcast arrives.
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        if (activity.progressIndicator != null && activity.currentTimeView != null) {
                            activity.progressIndicator.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        break;
                    // updatePlaybackUi re-reads duration and position from the service and
                    // schedules the one-second position updater while the service is playing.
                    case Playing:
                        activity.updatePlaybackUi();
                        activity.updatePlayPauseButtons(true);
                        if (activity.progressIndicator != null && activity.currentTimeView != null) {
                            activity.progressIndicator.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                            break;
                        }
                        break;
                    case Paused:
                        // Paused shows the play button and starts the progress timer, which runs
                        // until a Preparing, Playing or Stopped state or onStop stops it.
                        activity.updatePlayPauseButtons(false);
                        if (activity.progressIndicator != null) {
                            activity.progressIndicator.start();
                            break;
                        }
                        break;
                    case Stopped:
                        // onStop clears seekBar, so it is looked up again here before being reset.
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        activity.updatePlayPauseButtons(false);
                        if (activity.progressIndicator != null && activity.currentTimeView != null) {
                            activity.progressIndicator.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        // The title is blanked only when it is not already the no-track text; a
                        // null statusText leaves the title as it is.
                        if (activity.statusText != null && !activity.statusText.equals(
                                activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                }
                // Runs after any state name that parses, including ones the switch does not
                // handle, and asks the list to redraw its rows.
                BaseAdapter adapter = (BaseAdapter) activity
                        .getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.weldenia.fayrouz2016.broadcast.POSITION_CHANGED".equals(action)) {
                // The seek bar's maximum is the duration in milliseconds set by updatePlaybackUi,
                // so the position extra is applied unchanged; while no seek bar is known, the time
                // label is not touched either.
                if (activity.seekBar != null) {
                    int msec = intent
                            .getIntExtra("com.weldenia.fayrouz2016.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(msec);
                    activity.setCurrentTime(TimeFormatter.format(msec));
                }
            } else if ("com.weldenia.fayrouz2016.broadcast.NOW_PLAYING_TEXT_CHANGED"
                    .equals(action)) {
                String trackName = intent
                        .getStringExtra("com.weldenia.fayrouz2016.extra.NOW_PLAYING_TEXT");
                // Non-empty text is shown, except that it becomes blank while the service is
                // stopped and the title is not the no-track text; for example, a stopped service
                // with title "Song" receiving "Song B" shows "". Null or empty text shows the
                // no-track string.
                if (trackName != null && trackName.length() != 0) {
                    if (activity.audioService != null
                            && activity.audioService.getState() == PlayerState.Stopped
                            && activity.statusText != null
                            && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        trackName = "";
                    }
                } else {
                    trackName = activity.getString(R.string.no_track);
                }
                activity.setTrackTitle(trackName);
            } else if (!"com.weldenia.fayrouz2016.broadcast.TRACK_CHANGED".equals(action)
                    && "com.weldenia.fayrouz2016.broadcast.ERROR".equals(action)) {
                // This branch runs only for ERROR, because the equality test already excludes
                // TRACK_CHANGED; TRACK_CHANGED, though registered in onStart, reaches no branch. A
                // null message keeps the current title.
                String errorMessage = intent
                        .getStringExtra("com.weldenia.fayrouz2016.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}

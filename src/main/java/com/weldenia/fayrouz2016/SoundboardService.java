/*
 * An AudioService subclass that handles the soundboard's playback commands. onStartCommand maps
 * each intent action string to a playback method. onBind returns a new ServiceBinder. onPrepared
 * starts the player and refreshes the notification. Audio focus is requested only when it is not
 * already held, and startPlayback rewinds to 0 when playback is already running before handing off
 * to the superclass.
 */
package com.weldenia.fayrouz2016;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundboardService extends AudioService {

	@Override
	final void requestAudioFocus() {
		// Nothing is requested when focus is already held or there is no helper; focusState
		// changes only when a request succeeds, so a refused request lets the next call try again.
		if (focusState != FocusState.Focused && focusHelper != null) {
			boolean have = focusHelper.requestFocus(AudioManager.STREAM_MUSIC);
			if (have == true) {
				focusState = FocusState.Focused;
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		ServiceBinder binder = new ServiceBinder(this);
		return binder;

	}

	@Override
	final int getNotificationId() {
		return 1;
	}

	@Override
	final int getForegroundId() {
		return 2;
	}

	@Override
	public final String getPlayAction() {
		return "com.weldenia.fayrouz2016.soundboard.action.PLAY";
	}

	@Override
	public final String getPauseAction() {
		return "com.weldenia.fayrouz2016.soundboard.action.PAUSE";
	}

	@Override
	public final String getStopAction() {
		return "com.weldenia.fayrouz2016.soundboard.action.STOP";
	}

	@Override
	public final String getSkipAction() {
		return "com.weldenia.fayrouz2016.soundboard.action.SKIP";
	}

	@Override
	public final String getRewindAction() {
		return "com.weldenia.fayrouz2016.soundboard.action.REWIND";
	}

	// nothing to do in these implementations
	@Override
	protected final void onPlaybackCompleted() {
	}

	@Override
	protected final void onPlaybackStopped() {
	}

	@Override
	protected final void onPlaybackPaused() {
	}

	@Override
	protected final void onPlaybackResumed() {
	}

	@Override
	protected final void onTrackChanged(String filepath) {
	}

	@Override
	public void onPrepared(MediaPlayer mediaplayer) {
		// Runs once the player is prepared: it starts playback and marks the state Playing; the
		// notification then reads "<now playing text> (<playing string>)".
		mediaplayer.start();
		this.setState(PlayerState.Playing);
		String titleMessage = this.getNowPlayingText();
		this.updateNotification(titleMessage + " ("
				+ this.getString(R.string.audio_notification_playing) + ")");
		this.refreshPlaybackState();
	}

	@Override
	protected final void onTrackProgress(String filepath, long progress) {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// A null intent, or an action not listed below, does nothing.
		if (intent != null) {
			final String action = intent.getAction();

			if ("com.weldenia.fayrouz2016.soundboard.action.PLAY".equals(action)) {
			startPlayback(intent);
		} else if ("com.weldenia.fayrouz2016.soundboard.action.PAUSE".equals(action)) {
			pause(true);
		} else if ("com.weldenia.fayrouz2016.soundboard.action.SKIP".equals(action)) {
			skip();
		} else if ("com.weldenia.fayrouz2016.soundboard.action.STOP".equals(action)) {
			stop();
		} else if ("com.weldenia.fayrouz2016.soundboard.action.REWIND".equals(action)) {
			rewind();
		} else if ("com.weldenia.fayrouz2016.soundboard.action.URL".equals(action)) {
			playUrl(intent);
		} else if ("com.weldenia.fayrouz2016.soundboard.action.PAUSE_IF_PLAYING".equals(action)) {
			pauseIfPlaying();
		} else if ("com.weldenia.fayrouz2016.soundboard.action.PLAY_IF_PAUSED".equals(action)) {
			playIfPaused(intent);
		}
		}
		// START_NOT_STICKY: if the process is killed, the system does not recreate the service
		// until a new start command arrives.
		return Service.START_NOT_STICKY;
	}

	@Override
	final void startPlayback(Intent intent) { // called from startCommand
		// restart from the beginning when already playing
		if (playerState == PlayerState.Playing){
			// The seek happens only when the player reports SEEK_TO support; otherwise playback
			// starts through the superclass without it.
			if (player != null && player.supports(MediaAction.SEEK_TO) == true)
				player.seekTo(0);
		}
		
		super.startPlayback(intent);
	}
}

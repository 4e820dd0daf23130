package com.weldenia.fayrouz2016;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;

import java.util.Collections;

/**
 * Plays the playlist handed over with setPlaylist, one MediaPlayer per track: asset tracks from the
 * playlist's asset folder, the others from their address. Commands arrive as intents with the
 * subclass's actions (see SoundboardService.onStartCommand); every state change goes out as a
 * STATE_CHANGED broadcast with the state's name, the title as NOW_PLAYING_TEXT_CHANGED, seeks as
 * POSITION_CHANGED and failures as ERROR. While playing the service runs in the foreground with a
 * notification that shows the title.
 */
public abstract class AudioService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		AudioManager.OnAudioFocusChangeListener {

	static final String EXTRA_TRACK_INDEX = "com.weldenia.fayrouz2016.extra.TRACK_INDEX";
	static final String EXTRA_PLAYER_TYPE = "com.weldenia.fayrouz2016.extra.PLAYER_TYPE";
	static final String EXTRA_STATE = "com.weldenia.fayrouz2016.extra.STATE";
	static final String EXTRA_SEEK_POSITION = "com.weldenia.fayrouz2016.extra.SEEK_POSITION";
	static final String EXTRA_NOW_PLAYING_TEXT = "com.weldenia.fayrouz2016.extra.NOW_PLAYING_TEXT";
	static final String EXTRA_ERROR_MESSAGE = "com.weldenia.fayrouz2016.extra.ERROR_MESSAGE";
	static final String STATE_CHANGED = "com.weldenia.fayrouz2016.broadcast.STATE_CHANGED";
	static final String POSITION_CHANGED = "com.weldenia.fayrouz2016.broadcast.POSITION_CHANGED";
	static final String NOW_PLAYING_TEXT_CHANGED = "com.weldenia.fayrouz2016.broadcast.NOW_PLAYING_TEXT_CHANGED";
	static final String TRACK_CHANGED = "com.weldenia.fayrouz2016.broadcast.TRACK_CHANGED";
	static final String ERROR = "com.weldenia.fayrouz2016.broadcast.ERROR";

	private static final String CHANNEL_ID = "playback";

	FocusState focusState = FocusState.NoFocus;
	AudioFocusHelper focusHelper;
	PlayerState playerState = PlayerState.Stopped;
	AudioPlayer player;

	private Playlist playlist;
	private AudioItem currentItem;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private boolean autoStart;
	private boolean foreground;

	abstract void requestAudioFocus();

	abstract int getNotificationId();

	abstract int getForegroundId();

	public abstract String getPlayAction();

	public abstract String getPauseAction();

	public abstract String getStopAction();

	public abstract String getSkipAction();

	public abstract String getRewindAction();

	protected abstract void onPlaybackCompleted();

	protected abstract void onPlaybackStopped();

	protected abstract void onPlaybackPaused();

	protected abstract void onPlaybackResumed();

	protected abstract void onTrackChanged(String filepath);

	protected abstract void onTrackProgress(String filepath, long progress);

	@Override
	public void onCreate() {
		super.onCreate();
		focusHelper = new AudioFocusHelper(this, this);
		if (Build.VERSION.SDK_INT >= 26) {
			NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					getString(R.string.audio_notification_channel), NotificationManager.IMPORTANCE_LOW));
		}
	}

	@Override
	public void onDestroy() {
		releasePlayer();
		removeNotification();
		super.onDestroy();
	}

	public Playlist getPlaylist() {
		return playlist;
	}

	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
	}

	/** Takes in the playlist just set: gives it the player's state and updates the notification. */
	public void refresh() {
		if (playlist != null) {
			playlist.setPlayerState(playerState);
		}
		if (playerState == PlayerState.Playing) {
			updateNotification(getNowPlayingText() + " (" + getString(R.string.audio_notification_playing) + ")");
		} else if (playerState == PlayerState.Paused) {
			updateNotification(getNowPlayingText());
		}
	}

	/**
	 * Whether playback paused by a passing loss of the audio focus starts again when the focus
	 * returns. The screens clear it before each command of their own.
	 */
	public void setAutoStart(boolean autoStart) {
		this.autoStart = autoStart;
	}

	public PlayerState getState() {
		return playerState;
	}

	public boolean isPlaying() {
		return playerState == PlayerState.Playing;
	}

	public boolean isPaused() {
		return playerState == PlayerState.Paused;
	}

	public boolean isStopped() {
		return playerState == PlayerState.Stopped;
	}

	/** True while a track is loaded (preparing, playing or paused). */
	public boolean hasTrack() {
		return player != null && currentItem != null;
	}

	/** The loaded track, or null. */
	public AudioItem getCurrentItem() {
		return currentItem;
	}

	/** The loaded track's title (its address when untitled), or R.string.no_track. */
	public String getNowPlayingText() {
		if (currentItem == null) {
			return getString(R.string.no_track);
		}
		String title = currentItem.getTitle();
		return title != null && title.length() > 0 ? title : currentItem.getUri();
	}

	/** True when the loaded track plays from the network rather than from the app. */
	public boolean isStreaming() {
		return hasTrack() && !currentItem.isAsset();
	}

	/** Milliseconds into the track, or -1 when unknown. */
	public int getPosition() {
		if (isPlaying() || isPaused()) {
			return player.mediaPlayer.getCurrentPosition();
		}
		return -1;
	}

	/** The track's length in milliseconds, or -1 when unknown (live streams, nothing loaded). */
	public int getDuration() {
		if ((isPlaying() || isPaused()) && player.supports(MediaAction.SEEK_TO)) {
			return player.mediaPlayer.getDuration();
		}
		return -1;
	}

	public void seekTo(int msec) {
		if ((isPlaying() || isPaused()) && player.supports(MediaAction.SEEK_TO)) {
			player.seekTo(msec);
			broadcast(new Intent(POSITION_CHANGED).putExtra(EXTRA_SEEK_POSITION, msec));
		}
	}

	public RepeatMode getRepeatMode() {
		return playlist != null ? playlist.getRepeatMode() : repeatMode;
	}

	public void setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
	}

	public PlayOrder getPlayOrder() {
		return playlist != null ? playlist.getPlayOrder() : PlayOrder.SEQUENTIAL;
	}

	void setState(PlayerState state) {
		playerState = state;
		if (playlist != null) {
			playlist.setPlayerState(state);
		}
	}

	/** Sends the current state as STATE_CHANGED. */
	void refreshPlaybackState() {
		broadcast(new Intent(STATE_CHANGED).putExtra(EXTRA_STATE, playerState.name())
				.putExtra(EXTRA_PLAYER_TYPE, 0));
	}

	private void changeState(PlayerState state) {
		setState(state);
		refreshPlaybackState();
	}

	private void broadcast(Intent intent) {
		sendBroadcast(intent.setPackage(getPackageName()));
	}

	/**
	 * Plays the item at TRACK_INDEX of the playlist (its current item when the index is invalid).
	 * The loaded track is not reloaded: when paused it resumes.
	 */
	void startPlayback(Intent intent) {
		if (playlist == null) {
			return;
		}
		int index = intent.getIntExtra(EXTRA_TRACK_INDEX, -1);
		if (!playlist.isValidIndex(index)) {
			index = playlist.isValidIndex(playlist.getCurrentIndex()) ? playlist.getCurrentIndex() : 0;
		}
		AudioItem item = playlist.getItem(index);
		if (item == null) {
			return;
		}
		playlist.setCurrentIndex(index);
		if (hasTrack() && playerState != PlayerState.Preparing && AudioItem.isSameTrack(item, currentItem)) {
			resume();
		} else {
			play(item);
		}
	}

	/** Plays the address in the intent's data on its own. */
	void playUrl(Intent intent) {
		Uri data = intent.getData();
		if (data != null) {
			AudioItem item = new AudioItem(data.toString(), data.toString(), "", TrackType.URL);
			playlist = new Playlist(null, Collections.singletonList(item));
			playlist.setCurrentIndex(0);
			play(item);
		}
	}

	void pauseIfPlaying() {
		if (isPlaying()) {
			pause(true);
		}
	}

	void playIfPaused(Intent intent) {
		if (isPaused()) {
			resume();
		}
	}

	/** Pauses a playing track. A pause by the user also cancels a resume on the focus's return. */
	void pause(boolean byUser) {
		if (byUser) {
			autoStart = false;
		}
		if (!isPlaying()) {
			return;
		}
		player.mediaPlayer.pause();
		changeState(PlayerState.Paused);
		onTrackProgress(currentItem.getUri(), getPosition());
		onPlaybackPaused();
		stopForeground(true);
		foreground = false;
		updateNotification(getNowPlayingText());
	}

	private void resume() {
		if (!isPaused()) {
			return;
		}
		requestAudioFocus();
		player.mediaPlayer.start();
		changeState(PlayerState.Playing);
		updateNotification(getNowPlayingText() + " (" + getString(R.string.audio_notification_playing) + ")");
		onPlaybackResumed();
	}

	/** Stops and unloads the track, leaves the foreground and gives up the focus. */
	void stop() {
		if (hasTrack() && playerState != PlayerState.Preparing) {
			onTrackProgress(currentItem.getUri(), getPosition());
		}
		releasePlayer();
		currentItem = null;
		changeState(PlayerState.Stopped);
		broadcast(new Intent(NOW_PLAYING_TEXT_CHANGED).putExtra(EXTRA_NOW_PLAYING_TEXT, ""));
		onPlaybackStopped();
		removeNotification();
		if (focusHelper != null) {
			focusHelper.abandonFocus();
		}
		focusState = FocusState.NoFocus;
		stopSelf();
	}

	/** Plays the next item in the playlist's order; past the end, stops unless repeating all. */
	void skip() {
		if (playlist != null && playlist.moveToNext(AdvanceReason.MANUAL)) {
			play(playlist.getCurrentItem());
		} else {
			stop();
		}
	}

	/** Plays the previous item; before the first, plays the first again unless repeating all. */
	void rewind() {
		if (playlist == null) {
			return;
		}
		playlist.moveToPrevious();
		AudioItem item = playlist.getCurrentItem();
		if (item != null) {
			play(item);
		}
	}

	private void play(AudioItem item) {
		releasePlayer();
		currentItem = item;
		requestAudioFocus();
		changeState(PlayerState.Preparing);
		broadcast(new Intent(TRACK_CHANGED));
		broadcast(new Intent(NOW_PLAYING_TEXT_CHANGED).putExtra(EXTRA_NOW_PLAYING_TEXT, getNowPlayingText()));
		onTrackChanged(item.getUri());

		player = new AudioPlayer(item.getType().isLiveStream());
		MediaPlayer mp = player.mediaPlayer;
		mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mp.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
		mp.setOnPreparedListener(this);
		mp.setOnCompletionListener(this);
		mp.setOnErrorListener(this);
		try {
			if (item.isAsset()) {
				AssetFileDescriptor afd = getAssets().openFd(playlist.getFolder() + "/" + item.getUri());
				mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				afd.close();
			} else {
				mp.setDataSource(item.getUri());
			}
			mp.prepareAsync();
		} catch (Exception e) {
			fail(item);
		}
	}

	private void fail(AudioItem item) {
		String title = item != null && item.getTitle() != null ? item.getTitle() : "";
		releasePlayer();
		currentItem = null;
		changeState(PlayerState.Stopped);
		broadcast(new Intent(ERROR).putExtra(EXTRA_ERROR_MESSAGE,
				getString(R.string.audio_error_playing, title)));
		removeNotification();
	}

	private void releasePlayer() {
		if (player != null) {
			player.mediaPlayer.release();
			player = null;
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		onPlaybackCompleted();
		if (playlist != null && playlist.moveToNext(AdvanceReason.COMPLETED)) {
			play(playlist.getCurrentItem());
		} else {
			stop();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		fail(currentItem);
		return true;
	}

	/** Pauses on any loss of the focus; after a passing loss, autoStart resumes on its return. */
	@Override
	public void onAudioFocusChange(int change) {
		if (change == AudioManager.AUDIOFOCUS_GAIN) {
			focusState = FocusState.Focused;
			if (autoStart) {
				autoStart = false;
				resume();
			}
		} else {
			focusState = FocusState.NoFocus;
			if (isPlaying()) {
				pause(false);
				autoStart = change != AudioManager.AUDIOFOCUS_LOSS;
			}
		}
	}

	/** Shows text in the notification: the foreground one while playing, a plain one otherwise. */
	void updateNotification(String text) {
		Notification.Builder builder = Build.VERSION.SDK_INT >= 26
				? new Notification.Builder(this, CHANNEL_ID) : new Notification.Builder(this);
		builder.setSmallIcon(android.R.drawable.ic_media_play)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(text)
				.setOngoing(isPlaying());
		String owner = playlist != null ? playlist.getOwner() : null;
		if (owner != null) {
			Intent open = new Intent().setClassName(this, owner).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			builder.setContentIntent(PendingIntent.getActivity(this, 0, open,
					Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0));
		}
		Notification notification = builder.build();
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (isPlaying()) {
			nm.cancel(getNotificationId());
			startForeground(getForegroundId(), notification);
			foreground = true;
		} else {
			nm.notify(getNotificationId(), notification);
		}
	}

	private void removeNotification() {
		if (foreground) {
			stopForeground(true);
			foreground = false;
		}
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(getNotificationId());
	}
}

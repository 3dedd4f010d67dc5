/*
 * Plays one stream URL through a MediaPlayer and is driven only by start intents, which
 * onStartCommand dispatches to playStream, pause, resume or stop. playStream releases any old
 * player and prepares the new one asynchronously. onPrepared then takes audio focus, registers the
 * media button receiver and starts playback. Until that callback, mPrepared stays false, so pause
 * and resume do nothing. Focus changes come back through AudioFocusHelper into onLostAudioFocus
 * and onGainedAudioFocus, which duck, pause or restart the same player. stop releases the player
 * and ends the service.
 */
package com.welsalix.vdjradio.player;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

/**
 * Plays a channel's live stream on the music stream. Started by the intents
 * com.welsalix.vdjradio.action.URL (the stream URL as the data), PLAY, PAUSE, TOGGLE_PLAYBACK,
 * STOP, REWIND and SKIP. With nothing loaded, every command but URL does nothing.
 */
public class MusicService extends Service implements MusicFocusable,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

	private static final String TAG = "VDJR_MUSIC_SERVICE";

	private static final String ACTION_URL = "com.welsalix.vdjradio.action.URL";
	private static final String ACTION_PLAY = "com.welsalix.vdjradio.action.PLAY";
	private static final String ACTION_PAUSE = "com.welsalix.vdjradio.action.PAUSE";
	private static final String ACTION_TOGGLE_PLAYBACK = "com.welsalix.vdjradio.action.TOGGLE_PLAYBACK";
	private static final String ACTION_STOP = "com.welsalix.vdjradio.action.STOP";
	private static final String ACTION_REWIND = "com.welsalix.vdjradio.action.REWIND";
	private static final String ACTION_SKIP = "com.welsalix.vdjradio.action.SKIP";

	/** Volume while another app may duck this one. */
	private static final float DUCK_VOLUME = 0.1f;

	private MediaPlayer mPlayer;
	/**
	 * Kept so REWIND and SKIP can reopen the same stream; it is set even when the URL intent
	 * carries no data, leaving it null.
	 */
	private Uri mStreamUri;
	/**
	 * True only from onPrepared until the next releasePlayer; MediaPlayer start and pause are only
	 * valid on a prepared player.
	 */
	private boolean mPrepared;
	/**
	 * Set only when a focus loss paused playback, so regaining focus restarts that playback but
	 * never one the user paused; pause, resume and releasePlayer clear it.
	 */
	private boolean mPausedByFocusLoss;
	private AudioFocusHelper mAudioFocusHelper;
	private AudioManager mAudioManager;
	private ComponentName mMediaButtonReceiver;

	@Override
	public void onCreate() {
		super.onCreate();
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mAudioFocusHelper = new AudioFocusHelper(getApplicationContext(), this);
		mMediaButtonReceiver = new ComponentName(this, MusicIntentReceiver.class);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent gives a null action, which matches no command.
		String action = intent == null ? null : intent.getAction();
		Log.d(TAG, "command " + action);
		// URL is checked before the null-player test because it is the only command that loads a
		// player; intent is non-null here since the action matched.
		if (ACTION_URL.equals(action)) {
			playStream(intent.getData());
		} else if (mPlayer == null) {
			return START_NOT_STICKY;	// nothing loaded: the other commands do nothing
		} else if (ACTION_PAUSE.equals(action)) {
			pause();
		} else if (ACTION_PLAY.equals(action)) {
			resume();
		} else if (ACTION_TOGGLE_PLAYBACK.equals(action)) {
			// While the stream is still preparing, isPlaying is false and resume does nothing, so
			// a toggle then changes nothing.
			if (isPlaying()) {
				pause();
			} else {
				resume();
			}
		} else if (ACTION_STOP.equals(action)) {
			stop();
		} else if (ACTION_REWIND.equals(action) || ACTION_SKIP.equals(action)) {
			// A live stream has no track to seek or skip: both restart it.
			playStream(mStreamUri);
		}
		return START_NOT_STICKY;
	}

	public boolean isPlaying() {
		// mPrepared is tested before asking the player, so an unprepared player is never queried.
		return mPlayer != null && mPrepared && mPlayer.isPlaying();
	}

	/** Stops what plays, then prepares the stream at uri and starts it once prepared. */
	private void playStream(Uri uri) {
		// Clears both flags along with the old player, so state from the previous stream never
		// carries over.
		releasePlayer();
		mStreamUri = uri;
		// With no URI the service stays running with nothing loaded, and later commands return
		// early.
		if (uri == null) {
			return;
		}
		mPlayer = new MediaPlayer();
		mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mPlayer.setOnPreparedListener(this);
		mPlayer.setOnErrorListener(this);
		try {
			mPlayer.setDataSource(uri.toString());
			// Returns at once; onPrepared or onError reports the outcome later.
			mPlayer.prepareAsync();
		} catch (Exception e) {
			Log.e(TAG, "cannot open " + uri, e);
			// stop also abandons focus and stops the service, so a bad URL leaves nothing running.
			stop();
		}
	}

	@Override
	public void onPrepared(MediaPlayer player) {
		mPrepared = true;
		mAudioFocusHelper.requestFocus();
		mAudioManager.registerMediaButtonEventReceiver(mMediaButtonReceiver);
		player.setVolume(1f, 1f);
		player.start();
	}

	@Override
	public boolean onError(MediaPlayer player, int what, int extra) {
		Log.e(TAG, "stream error " + what + "/" + extra + " on " + mStreamUri);
		stop();
		// Returning true marks the error as handled by this listener.
		return true;
	}

	private void pause() {
		// A user pause cancels any pending restart from a focus loss.
		mPausedByFocusLoss = false;
		if (isPlaying()) {
			mPlayer.pause();
		}
	}

	private void resume() {
		mPausedByFocusLoss = false;
		if (mPlayer != null && mPrepared && !mPlayer.isPlaying()) {
			// Focus is asked for again because a pause keeps no record of whether focus was still
			// held.
			mAudioFocusHelper.requestFocus();
			mPlayer.start();
		}
	}

	/** Stops and releases the player, gives up audio focus and stops the service. */
	private void stop() {
		releasePlayer();
		mAudioFocusHelper.abandonFocus();
		mAudioManager.unregisterMediaButtonEventReceiver(mMediaButtonReceiver);
		stopSelf();
	}

	private void releasePlayer() {
		if (mPlayer != null) {
			// reset before release returns the player to its idle state first.
			mPlayer.reset();
			mPlayer.release();
			mPlayer = null;
		}
		mPrepared = false;
		mPausedByFocusLoss = false;
	}

	@Override
	public void onLostAudioFocus(boolean canDuck) {
		// A loss while paused or preparing leaves mPausedByFocusLoss false, so a later gain will
		// not start playback.
		if (!isPlaying()) {
			return;
		}
		if (canDuck) {
			// Ducking keeps the stream playing at a tenth of full volume.
			mPlayer.setVolume(DUCK_VOLUME, DUCK_VOLUME);
		} else {
			mPlayer.pause();
			mPausedByFocusLoss = true;
		}
	}

	@Override
	public void onGainedAudioFocus() {
		if (mPlayer == null || !mPrepared) {
			return;
		}
		// Undoes any ducking, even when nothing was paused.
		mPlayer.setVolume(1f, 1f);
		if (mPausedByFocusLoss) {
			mPausedByFocusLoss = false;
			mPlayer.start();
		}
	}

	@Override
	public void onDestroy() {
		releasePlayer();
		mAudioFocusHelper.abandonFocus();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// No binding is offered; clients reach the service only through start intents.
		return null;
	}
}

package com.welsalix.vdjradio.player;

import android.content.Context;
import android.media.AudioManager;

/**
 * Asks for and gives up audio focus on the music stream, and hands each focus change to a
 * MusicFocusable.
 */
public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {

	private final AudioManager mAudioManager;
	private final MusicFocusable mFocusable;

	public AudioFocusHelper(Context context, MusicFocusable focusable) {
		mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		mFocusable = focusable;
	}

	/** Returns true when the focus was granted. */
	@SuppressWarnings("deprecation")
	public boolean requestFocus() {
		return mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
				== AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}

	@SuppressWarnings("deprecation")
	public void abandonFocus() {
		mAudioManager.abandonAudioFocus(this);
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		switch (focusChange) {
			case AudioManager.AUDIOFOCUS_GAIN:
				mFocusable.onGainedAudioFocus();
				break;
			case AudioManager.AUDIOFOCUS_LOSS:
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				mFocusable.onLostAudioFocus(false);
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				mFocusable.onLostAudioFocus(true);
				break;
		}
	}
}

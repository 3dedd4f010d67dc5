package com.welsalix.vdjradio.player;

/**
 * Abstraction for an "audio focus event listener" appropriate for this app. 
 *
 */
public interface MusicFocusable {
	/** Signals that audio focus was gained. */
	void onGainedAudioFocus();
	/** Signals that audio focus was lost. */
	void onLostAudioFocus(boolean canDuck);
}

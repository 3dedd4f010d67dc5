/*
 * Turns media-button broadcasts, such as those from a headset or Bluetooth keypad, into playback
 * service commands. Each recognised key code maps to one action string, which is sent with
 * startService to a service in this app's own package.
 */
package com.welsalix.vdjradio.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

public class MusicIntentReceiver extends BroadcastReceiver {
	
	//This class can be used to listen to Bluetooth Keypad buttons
	@Override public void onReceive(Context ctx, Intent intent) {
		
		if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
			KeyEvent keyEvent = (KeyEvent)intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
			
			// Only key-down events get past this check, so a press, which also delivers a key-up,
			// sends a single command.
			if (keyEvent.getAction() != KeyEvent.ACTION_DOWN)
				return;
			
			// Key codes that are not listed match no case and send nothing. The headset hook and
			// play/pause keys share the toggle action.
			switch (keyEvent.getKeyCode()) {
			case KeyEvent.KEYCODE_HEADSETHOOK:
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
				// setPackage limits the intent to services in this app's package.
				ctx.startService(new Intent("com.welsalix.vdjradio.action.TOGGLE_PLAYBACK").setPackage(ctx.getPackageName()));
				break;
				
			case KeyEvent.KEYCODE_MEDIA_STOP:
				ctx.startService(new Intent("com.welsalix.vdjradio.action.STOP").setPackage(ctx.getPackageName()));
				break;
				
			case KeyEvent.KEYCODE_MEDIA_PLAY:
				ctx.startService(new Intent("com.welsalix.vdjradio.action.PLAY").setPackage(ctx.getPackageName()));
				break;
				
			case KeyEvent.KEYCODE_MEDIA_PAUSE:
				ctx.startService(new Intent("com.welsalix.vdjradio.action.PAUSE").setPackage(ctx.getPackageName()));
				break;
				
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
				ctx.startService(new Intent("com.welsalix.vdjradio.action.REWIND").setPackage(ctx.getPackageName()));
				break;
				
			case KeyEvent.KEYCODE_MEDIA_NEXT:
				ctx.startService(new Intent("com.welsalix.vdjradio.action.SKIP").setPackage(ctx.getPackageName()));
				break;
			}
		} 
	}
}

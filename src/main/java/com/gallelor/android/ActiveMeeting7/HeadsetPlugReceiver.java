/*
 * Turns the speakerphone on or off when a headset plug broadcast arrives.
 */
package com.gallelor.android.ActiveMeeting7;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

/**
 * 有线耳机插入时关闭扬声器，拔出时打开扬声器。
 */
public class HeadsetPlugReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.hasExtra("state")) {
			AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			// A state of 0 (or an absent value read as 0) means unplugged, which turns the speaker
			// on; any other state turns it off. Broadcasts without the extra are ignored.
			am.setSpeakerphoneOn(intent.getIntExtra("state", 0) == 0);
		}
	}
}

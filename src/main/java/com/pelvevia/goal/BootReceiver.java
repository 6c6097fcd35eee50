/*
 * Receives a broadcast, reads the intent's action and compares it with the boot-completed action;
 * nothing else happens.
 */
package com.pelvevia.goal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {

		String intentAction = intent.getAction();

		Intent.ACTION_BOOT_COMPLETED.equals(intentAction);
	}
}

/*
 * Keeps the install referrer from Play's broadcast in the private "data" preferences under
 * "installreferrer", so it outlives the broadcast until the game asks for it.
 */
package com.cyrotix.jpmajiang;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stores the referrer that Google Play hands over at install, where getGoogleInstallReferrer
 * reads it.
 */
public class InstallReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        // commit writes to disk before returning; a broadcast without the extra passes null, which
        // removes the key instead of storing a value.
        context.getSharedPreferences("data", Context.MODE_PRIVATE).edit()
                .putString("installreferrer", referrer).commit();
    }
}

/*
 * Passes the "cn.jpush.android.EXTRA" string of an opened notification to one static listener,
 * which MainActivity takes at launch.
 */
package com.cyrotix.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered for JPush's notification-opened broadcast: hands the notification's payload to the
 * listener, when one is set.
 */
public class JpushReceiver extends BroadcastReceiver {

    /**
     * Shared by all receiver instances; whoever assigns it last gets every payload, and while it
     * is null payloads are dropped.
     */
    public static JpushReceiverListener jpushReceiverListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        String extra = intent.getStringExtra("cn.jpush.android.EXTRA");
        if (jpushReceiverListener != null) {
            jpushReceiverListener.push(extra);
        }
    }
}

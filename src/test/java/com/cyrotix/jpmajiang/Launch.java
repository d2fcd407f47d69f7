/*
 * Builds the launch intent from a link and drives a new MainActivity through create, start and
 * resume. MainActivityTest reuses start, so every call there makes a fresh activity while static
 * state in MainActivity carries over.
 */
package com.cyrotix.jpmajiang;

import android.content.Intent;
import android.net.Uri;

import com.facebook.internal.FacebookInitProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: Robolectric plays Android's part. It creates the manifest's FacebookInitProvider, then
 * MainActivity with an optional link (-Dlink=...) as the launch intent's data, and prints what the
 * game then reads. Run: mvn -B -q test -Dtest=Launch -Dlink='quejimajiangjp://open?param=x'
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    public static ActivityController<MainActivity> start(String link) {
        // The provider must exist before the activity, so the Facebook SDK is already initialized
        // when MainActivity runs its start-up code.
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.cyrotix.jpmajiang.FacebookInitProvider");
        // No link gives a plain launcher intent, and any link gives an ACTION_VIEW intent with the
        // link as its data.
        Intent intent = link == null ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    @Test
    public void launch() {
        // Without -Dlink the property is null, which picks the launcher intent.
        start(System.getProperty("link"));
        System.out.println("getPlatformActionParam: " + MainActivity.getPlatformActionParam());
    }
}

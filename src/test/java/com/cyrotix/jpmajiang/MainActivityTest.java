/*
 * Starts MainActivity through Launch, then feeds it the host's events: links, broadcasts, WeChat
 * responses, permission answers and dialog clicks. It checks the pending action, the captured
 * UnitySendMessage lines and the intents that get started. The pending action and the push
 * listener are static, so each test first clears what an earlier test left behind.
 */
package com.cyrotix.jpmajiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import com.cyrotix.jpmajiang.wxapi.WXPayEntryActivity;
import com.cyrotix.jpush.JpushReceiver;
import com.facebook.FacebookSdk;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** MainActivity as Launch starts it; what reached the game is what the Unity stand-in printed. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The real stdout, restored after each test.
     */
    private final PrintStream stdout = System.out;
    /**
     * Collects every line the UnityPlayer stub prints during one test.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    @Before
    public void capture() {
        // Reading the pending action also clears it, as the second read in the app-link test
        // shows, so this drops any action an earlier test left behind.
        MainActivity.getPlatformActionParam();
        // Autoflush is on so each printed line is already in the buffer when sent() reads it.
        System.setOut(new PrintStream(printed, true));
    }

    @After
    public void release() {
        System.setOut(stdout);
    }

    /**
     * Keeps only the messages sent to the object "Game" and strips the prefix, so
     * "UnitySendMessage Game OnAppCommentCallback comment" becomes "OnAppCommentCallback comment".
     */
    private List<String> sent() {
        return printed.toString().lines().filter(l -> l.startsWith("UnitySendMessage Game "))
                .map(l -> l.substring("UnitySendMessage Game ".length())).collect(Collectors.toList());
    }

    private static void idle() {
        // Runs the tasks queued on the paused main looper, so work posted by receivers or click
        // handlers has finished before the asserts run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** As the host would: to the app's receivers registered in the manifest. */
    private static void broadcast(Intent intent) {
        // Setting the package makes delivery go to this app's manifest receivers; delivery is
        // queued, hence the idle that follows.
        RuntimeEnvironment.getApplication().sendBroadcast(intent.setPackage("com.cyrotix.jpmajiang"));
        idle();
    }

    @Test
    public void launchReadiesFacebookPushAndWechatPay() {
        MainActivity activity = Launch.start(null).get();
        assertTrue(FacebookSdk.isInitialized());
        assertSame(activity, JpushReceiver.jpushReceiverListener);
        // Only shows that a pay request can be made right after launch without throwing.
        MainActivity.wxpay("prepay", "nonce", "1700000000", "sign");
        assertEquals(0, MainActivity.getBangHeight());
    }

    @Test
    public void appLinkActionIsDecodedTwiceReadOnceAndANewLinkIsReadOnRestart() {
        // The raw action a%2520b%2Bc decodes once to a%20b+c and a second time to "a b c", because
        // "%20" and "+" both become spaces.
        ActivityController<MainActivity> launch = Launch.start("https://applink.example/open?action=a%2520b%2Bc");
        assertEquals("a b c", MainActivity.getPlatformActionParam());
        // The action is handed over once, and a second read gives "".
        assertEquals("", MainActivity.getPlatformActionParam());
        // A restart with the same intent does not bring the old link back.
        launch.pause().stop().restart();
        assertEquals("", MainActivity.getPlatformActionParam());
        // Only a new intent delivered before the restart is read again.
        launch.pause().stop().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("quejimajiangjp://open?param=next"))).restart();
        assertEquals("next", MainActivity.getPlatformActionParam());
    }

    @Test
    public void aPercentLeftAfterTheFirstDecodingKeepsTheValueDecodedOnce() {
        // "100%25" decodes once to "100%"; a second decoding would fail on the lone "%", so the
        // value decoded once is kept.
        Launch.start("quejimajiangjp://open?param=100%25");
        assertEquals("100%", MainActivity.getPlatformActionParam());
        // Likewise "%zz" is not a valid escape, so "a%zz" stays as decoded once.
        Launch.start("https://applink.example/open?action=a%25zz");
        assertEquals("a%zz", MainActivity.getPlatformActionParam());
    }

    @Test
    public void deepLinkParamIsPendingAndAnEmptyValueKeepsTheOldOne() {
        // The tw scheme is accepted too, and "%3D" decodes to "=".
        Launch.start("quejimajiangtw://open?param=room%3D7");
        assertEquals("room=7", MainActivity.getPlatformActionParam());
        // Sets the package-visible static directly, so that the three launches below can be shown
        // to leave it alone.
        MainActivity._platformActionParam = "kept";
        // None of these replaces the pending value: an empty param, an empty action over http, and
        // an action from a host other than applink.example.
        Launch.start("quejimajiangjp://open?param=");
        Launch.start("http://applink.example/open?action=");
        Launch.start("https://elsewhere.example/open?action=x");
        assertEquals("kept", MainActivity.getPlatformActionParam());
    }

    @Test
    public void openedPushBecomesThePendingAction() {
        Launch.start(null);
        // The opened-notification broadcast goes through JpushReceiver to MainActivity as
        // listener, and the payload becomes the pending action as it is.
        broadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").putExtra("cn.jpush.android.EXTRA", "{\"page\":\"mail\"}"));
        assertEquals("{\"page\":\"mail\"}", MainActivity.getPlatformActionParam());
    }

    @Test
    public void wechatPayResultReachesTheGame() {
        Launch.start(null);
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        // An auth response is not a pay response, so nothing reaches the game.
        entry.onResp(new SendAuth.Resp());
        assertEquals(List.of(), sent());
        PayResp resp = new PayResp();
        resp.errCode = -2;
        entry.onResp(resp);
        // The pay error code goes into the JSON unchanged, here -2, with empty data.
        assertEquals(List.of("OnWXSdkCallbackNative {\"callbackType\":\"Pay\",\"code\":-2,\"data\":\"\"}"), sent());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void wechatInstallCheckFallsBackToThePackageScan() {
        MainActivity activity = Launch.start(null).get();
        // With no com.tencent.mm package known to the package manager the check answers -3. After
        // the package is installed it answers 0, synchronously, since no idle comes between the
        // calls and the assert.
        MainActivity.wxappInstallCheck();
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(wechat);
        MainActivity.wxappInstallCheck();
        // The exact strings are compared, and the key order and spacing here differ from the pay
        // message above.
        assertEquals(Arrays.asList("OnWXSdkCallbackNative {\"code\":-3, \"callbackType\":\"Install\", \"data\":\"\"}",
                "OnWXSdkCallbackNative {\"code\":0, \"callbackType\":\"Install\", \"data\":\"\"}"), sent());
    }

    @Test
    public void installReferrerIsStoredAndHandedOverOnce() {
        Launch.start(null);
        // The referrer broadcast reaches InstallReferrerReceiver, which stores the value.
        broadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=ads"));
        assertEquals("utm_source=ads", MainActivity.getGoogleInstallReferrer());
        // Like the pending action, the referrer is handed over once and then reads as "".
        assertEquals("", MainActivity.getGoogleInstallReferrer());
    }

    @Test
    public void permissionAnswersOneOrZero() {
        MainActivity activity = Launch.start(null).get();
        String camera = "android.permission.CAMERA";
        MainActivity.requestUserPermission(camera);
        // Requests are made with code 1.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Expected answers, in order: granted gives 1, denied 0, an empty result 0, code 2 0 even
        // though granted, a null permission 0, and an already granted permission 1 without a new
        // request.
        activity.onRequestPermissionsResult(1, new String[]{camera}, new int[]{PackageManager.PERMISSION_GRANTED});
        activity.onRequestPermissionsResult(1, new String[]{camera}, new int[]{PackageManager.PERMISSION_DENIED});
        activity.onRequestPermissionsResult(1, new String[0], new int[0]);
        activity.onRequestPermissionsResult(2, new String[]{camera}, new int[]{PackageManager.PERMISSION_GRANTED});
        MainActivity.requestUserPermission(null);
        shadowOf(activity.getApplication()).grantPermissions(camera);
        MainActivity.requestUserPermission(camera);
        assertEquals(Arrays.asList("1", "0", "0", "0", "0", "1"), sent().stream()
                .map(l -> l.substring("OnAndroidUserPermissionCallback ".length())).collect(Collectors.toList()));
    }

    @Test
    public void commentGuideShowsGivenOrDefaultButtonsAndSendsTheClickedAction() {
        MainActivity activity = Launch.start(null).get();
        // Three buttons map in order to positive, neutral and negative, each with its own action.
        MainActivity.androidAppCommentGuide("{\"title\":\"T\",\"msg\":\"M\",\"button_list\":["
                + "{\"title\":\"Rate\",\"action\":\"comment\"},{\"title\":\"Later\",\"action\":\"wait\"},"
                + "{\"title\":\"No\",\"action\":\"cancel\"}]}");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Later", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        assertEquals("No", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // A Play Store activity that can view https links is made available, so the "comment"
        // action has a target.
        installActivity(activity, new ComponentName("com.android.vending", "Store"));
        // A positive click starts the store and sends its action; idle lets the posted work
        // finish.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("com.android.vending", shadowOf(activity).getNextStartedActivity().getPackage());
        assertEquals(List.of("OnAppCommentCallback comment"), sent());

        // Entries without a title fall back to the built-in default titles.
        MainActivity.androidAppCommentGuide("{\"title\":\"T\",\"msg\":\"M\",\"button_list\":[{},{}]}");
        assertEquals("给个好评", ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // An empty button list and a missing msg still show a dialog with all three default
        // buttons.
        MainActivity.androidAppCommentGuide("{\"title\":\"T\",\"button_list\":[]}");
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("残忍拒绝", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // The default neutral button sends "wait" and starts nothing.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(List.of("OnAppCommentCallback comment", "OnAppCommentCallback wait"), sent());
    }

    @Test
    public void storePageOpensPlayStoreElseAnyBrowserElseNothing() {
        MainActivity activity = Launch.start(null).get();
        // Nothing is started while no app can view https links.
        MainActivity.skipToGooglePlay();
        assertNull(shadowOf(activity).getNextStartedActivity());
        // With only a browser, the Play page URL is opened with no package set, so any handler may
        // take it.
        installActivity(activity, new ComponentName("org.browser", "Browser"));
        MainActivity.skipToGooglePlay();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertNull(web.getPackage());
        assertEquals("https://play.google.com/store/apps/details?id=com.cyrotix.jpmajiang", web.getDataString());
        // Once the store app exists, it is preferred over the browser.
        installActivity(activity, new ComponentName("com.android.vending", "Store"));
        MainActivity.skipToGooglePlay();
        assertEquals("com.android.vending", shadowOf(activity).getNextStartedActivity().getPackage());
    }

    /**
     * Registers an activity with a VIEW, DEFAULT, https filter, so that intent resolution in the
     * shadow package manager finds it.
     */
    private static void installActivity(MainActivity activity, ComponentName app) {
        IntentFilter https = new IntentFilter(Intent.ACTION_VIEW);
        https.addCategory(Intent.CATEGORY_DEFAULT);
        https.addDataScheme("https");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(app, https);
    }
}

/*
 * Hosts the Unity player and links it to Android services: app and deep links, push messages,
 * WeChat pay, permission requests, the install referrer and a store review prompt. onCreate
 * registers the activity as the push listener, stores it in the static _activity, parses the
 * launching intent and creates the static wxapi. The static helpers that use _activity or wxapi
 * need onCreate to have run first. Link and push data land in the static _platformActionParam,
 * which the game drains with getPlatformActionParam. Results go back to the Unity object "Game"
 * through UnitySendMessage, as JSON strings or plain codes.
 */
package com.cyrotix.jpmajiang;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.cyrotix.jpush.JpushReceiver;
import com.cyrotix.jpush.JpushReceiverListener;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.net.URLDecoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity implements JpushReceiverListener {

    /**
     * These custom schemes mark a deep link, whose action is read from the param query parameter.
     */
    private String schemeDeepLinkJP = "quejimajiangjp";
    private String schemeDeepLinkTW = "quejimajiangtw";
    /**
     * An app link must use one of these two schemes, and its full URI string must contain
     * hostAppLinkHttp anywhere, not only in the host part.
     */
    private String schemeAppLinkHttps = "https";
    private String schemeAppLinkHttp = "http";
    private String hostAppLinkHttp = "applink.example";


    /**
     * Overwrites any pending link action, so only the latest value reaches the game.
     */
    @Override
    public void push(String msg) {
        _platformActionParam = msg;
    }

    /**
     * Returns the pending value without clearing it, unlike getPlatformActionParam.
     */
    @Override
    public String receive() {
        return _platformActionParam;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The SDK is initialized before super.onCreate creates the Unity player.
        FacebookSdk.fullyInitialize();
        super.onCreate(savedInstanceState);

        AppEventsLogger.activateApp(this.getApplication());
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.setAutoInitEnabled(true);
        FacebookSdk.setAutoLogAppEventsEnabled(true);
        FacebookSdk.setAdvertiserIDCollectionEnabled(true);


        //监听Jpush
        JpushReceiver.jpushReceiverListener = this;
        // Set before handleIntent and before any static helper can run; a later onCreate replaces
        // it with the newer activity.
        _activity = this;
        handleIntent(getIntent());

        // The app ID is decrypted twice here, once for the factory and once for registerApp.
        wxapi = WXAPIFactory.createWXAPI(this, Constants.get_WX_APP_ID());
        wxapi.registerApp(Constants.get_WX_APP_ID());
        System.out.println("TW init");

    }

    /**
     * onRestart runs only after the activity was stopped, so a new intent that arrives without a
     * stop waits for a later restart before it is parsed.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Parses the activity's intent only when onNewIntent has replaced it, so a link's action
        // is not stored again after getPlatformActionParam has cleared it.
        if (getIntent() != handledIntent) handleIntent(getIntent());
    }

    /**
     * Only swaps the activity's intent; parsing happens in onRestart, which compares it with
     * handledIntent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * Static, so the static getter reads the same value; an empty string means nothing is pending.
     */
    public static String _platformActionParam = "";
    /**
     * Compared by reference in onRestart to tell a new intent from one already parsed.
     */
    private Intent handledIntent;
    private void handleIntent(Intent intent)
    {
        // Recorded before any check, so an intent without data also counts as handled.
        handledIntent = intent;
        //APPLINK & DEEPLINK
        Uri uri = intent.getData();
        if (uri != null) {
            String scheme = intent.getScheme();
            System.out.println("scheme:" + scheme);
            String appLinkAction = intent.getAction();
            System.out.println("appLinkAction:" + appLinkAction);
            String uriString = uri.toString();
            System.out.println("url:" + uriString);

            // The app-link test runs first, so a matching http or https link never reaches the
            // deep-link branch. Example: a value sent as a%2520b is decoded to a%20b by
            // getQueryParameter and then to a b by decodeAgain.
            if (uriString.contains(hostAppLinkHttp) && (scheme.equals(schemeAppLinkHttps) || scheme.equals(schemeAppLinkHttp))) {
                System.out.println("applink唤起");
                String actionValue = uri.getQueryParameter("action");
                System.out.println("actionValue:" + actionValue);
                // A missing or empty value, or one that decodes to empty, leaves any earlier
                // pending action in place.
                if (actionValue != null && !actionValue.equals("")) {
                    String result = decodeAgain(actionValue);
                    System.out.println("actionValueDecode: " + result);
                    if (result != null && !result.equals("")) {
                        _platformActionParam = result;
                    }
                }
            }
            else if(scheme.equals(schemeDeepLinkTW) || scheme.equals(schemeDeepLinkJP))
            {
                System.out.println("deeplink唤起");
                String actionValue = uri.getQueryParameter("param");
                System.out.println("actionValue:" + actionValue);
                if (actionValue != null && !actionValue.equals("")) {
                    String result = decodeAgain(actionValue);
                    System.out.println("actionValueDecode: " + result);
                    if (result != null && !result.equals("")) {
                        _platformActionParam = result;
                    }
                }
            }
            System.out.println("唤起结果 result:" + _platformActionParam);
        }
    }

    /**
     * The second decoding of a query value; a '%' that starts no escape after the first decoding
     * keeps the value decoded once.
     */
    private static String decodeAgain(String value) {
        // The one-argument decode uses the platform default charset and also turns each + into a
        // space.
        try {
            return URLDecoder.decode(value);
        } catch (IllegalArgumentException e) {
            return value;
        }
    }

    /**
     * Read-and-clear, so each link or push action is handed to the game once; it returns empty
     * when nothing is pending.
     */
    public static String getPlatformActionParam() {
        String platformActionParamTmp = _platformActionParam;
        _platformActionParam = "";
        return platformActionParamTmp;
    }


//------------------------------------------微信支付 START------------------------------------------------------
    public static MainActivity _activity;
    /**
     * Static and assigned only in onCreate; wxpay and isWxAppInstalled dereference it.
     */
    private static IWXAPI wxapi;

    /**
     * Combines the server-issued prepay ID, nonce, timestamp and signature with the decrypted app
     * and partner IDs; the fixed packageValue Sign=WXPay belongs to the WeChat app-pay request.
     * sendReq only hands the request to WeChat, so this method reports nothing to the game.
     */
    public static void wxpay(String prepayId, String nonceStr, String timeStamp, String sign)
    {
        System.out.println("prepayId: " + prepayId);
        System.out.println("nonceStr: " + nonceStr);
        System.out.println("timeStamp: " + timeStamp);
        System.out.println("sign: " + sign);
        PayReq request = new PayReq();
        request.appId = Constants.get_WX_APP_ID();
        request.partnerId = Constants.get_WX_PARTNER_ID();
        request.prepayId= prepayId;
        request.packageValue = "Sign=WXPay";
        request.nonceStr= nonceStr;
        request.timeStamp= timeStamp;
        request.sign= sign;
        wxapi.sendReq(request);
    }

    /**
     * Sends Game.OnWXSdkCallbackNative a JSON object with callbackType Pay, the given code and an
     * empty data field; if building it throws, a hand-written JSON string with code -1 is sent
     * instead.
     */
    public static void wxpaycallback(int code)
    {
        System.out.println("wxpaycallback: " + code);
        try {
            JSONObject object = new JSONObject();
            object.put("callbackType","Pay");
            object.put("code", code);
            object.put("data","");

            System.out.println("微信支付回调执行: Game  OnWXSdkCallbackNative  " + object.toString());
            UnityPlayer.UnitySendMessage("Game", "OnWXSdkCallbackNative",object.toString());
        }
        catch (Throwable e) {
            e.printStackTrace();
            System.out.println("微信支付回调异常");
            UnityPlayer.UnitySendMessage("Game", "OnWXSdkCallbackNative","{\"code\":-1, \"callbackType\":\"Pay\", \"data\":\"\"}");

        }

    }

    /**
     * Reports code 0 when WeChat is found and -3 otherwise, both with callbackType Install.
     */
    public static void wxappInstallCheck()
    {
        boolean result = MainActivity.isWxAppInstalled();
        System.out.println("wxappInstallCheck isWxAppInstalled: "+ result);
        if(result)
        {
            UnityPlayer.UnitySendMessage("Game", "OnWXSdkCallbackNative","{\"code\":0, \"callbackType\":\"Install\", \"data\":\"\"}");
        }
        else
        {
            UnityPlayer.UnitySendMessage("Game", "OnWXSdkCallbackNative","{\"code\":-3, \"callbackType\":\"Install\", \"data\":\"\"}");
        }
    }

    /**
     * Trusts the SDK's answer when it is true; otherwise it scans installed packages by name, and
     * either check finding WeChat is enough.
     */
    public static boolean isWxAppInstalled()
    {
        String packageName = "com.tencent.mm";
        boolean isInstall = wxapi.isWXAppInstalled();
        if(isInstall)
            return true;

        List<PackageInfo> packages = _activity.getPackageManager().getInstalledPackages(0);
        if(packages != null){
            for (int i = 0; i < packages.size(); i++) {
                PackageInfo packageInfo = packages.get(i);
                if (packageInfo.packageName.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

//------------------------------------------微信支付 END------------------------------------------------------

    /***************刘海屏START ******************************/
    public static int getBangHeight() {
        // Returns a constant 0 for every device.
        return 0;
    }
/***************刘海屏END ******************************/

    /**************GoogleInstallReferrer START*************/
    public static String getGoogleInstallReferrer() {
        // Read-and-clear like getPlatformActionParam: a non-empty referrer is returned once, then
        // overwritten with an empty string through a synchronous commit.
        SharedPreferences pre = _activity.getSharedPreferences("data", Context.MODE_PRIVATE);
        String installreceiverData = pre.getString("installreferrer", "");
        System.out.println("installreceiverData: " + installreceiverData);

        if(!installreceiverData.equals("")) {
            SharedPreferences.Editor editor = pre.edit();
            editor.putString("installreferrer", "").commit();
        }
        return installreceiverData;
    }
    /*************GoogleInstallReferrer End**************/

    /*************用户权限检查 start**************/
    public static void requestUserPermission(String permissionName)
    {
        // Answers "1" at once when the permission is already granted; otherwise the answer arrives
        // later through onRequestPermissionsResult with request code 1. Any exception here answers
        // "0".
        System.out.println("requestUserPermission:" + permissionName);
        try {
            if (ContextCompat.checkSelfPermission(_activity, permissionName)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(_activity, new String[]{permissionName}, 1);
            } else {
                requestUserPermissionCallback("1");

            }
        }
        catch (Exception e)
        {
            requestUserPermissionCallback("0");
        }
    }

    /**
     * Request code 1 is the one requestUserPermission uses; any other code also answers "0", so
     * every result yields a reply. An empty grantResults, as when the request is cancelled, counts
     * as denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestUserPermissionCallback("1");
                } else {
                    requestUserPermissionCallback("0");
                }
                return;
            }

            default:
                requestUserPermissionCallback("0");
                break;
        }
    }

    /**
     * The result is a plain "1" or "0" string, not JSON.
     */
    public static void requestUserPermissionCallback(String ret)
    {
        System.out.println("requestUserPermissionCallback:" + ret);
        UnityPlayer.UnitySendMessage("Game", "OnAndroidUserPermissionCallback", ret);
    }
    /*************用户权限检查 end**************/


    /** ------------------------------------内购评论引导 start--------------------------------------  */

    public static void androidAppCommentGuide(String param)
    {
        // Expects JSON with title, msg and a button_list of at least three objects, each with
        // title and action. getString and getJSONArray throw on a missing key, which falls back to
        // the default dialog through the catch, and buttons after the third are ignored.
        try {
            JSONObject jsonObject = new JSONObject(param);
            String title = jsonObject.getString("title");
            String desc = jsonObject.getString("msg");
            JSONArray jsonArray = jsonObject.getJSONArray("button_list");
            // A button list shorter than three also falls back to the default dialog.
            if(title == null || desc == null || jsonArray == null || jsonArray.length() < 3)
            {
                _activity.androidAppCommentShowAlertDefault();
                return;
            }

            // Buttons one, two and three become the positive, neutral and negative dialog buttons.
            JSONObject jsonObject1 = jsonArray.getJSONObject(0);
            String btn1Text = jsonObject1.getString("title");
            String btn1Action = jsonObject1.getString("action");

            JSONObject jsonObject2 = jsonArray.getJSONObject(1);
            String btn2Text = jsonObject2.getString("title");
            String btn2Action = jsonObject2.getString("action");

            JSONObject jsonObject3 = jsonArray.getJSONObject(2);
            String btn3Text = jsonObject3.getString("title");
            String btn3Action = jsonObject3.getString("action");


            if(btn1Text == null || btn1Action == null
                    || btn2Text == null || btn2Action == null
                    || btn3Text == null || btn3Action == null)
            {
                _activity.androidAppCommentShowAlertDefault();
                return;
            }
            _activity.androidAppCommentShowAlert(title, desc, btn1Text, btn1Action,
                    btn2Text,btn2Action, btn3Text, btn3Action);

        }
        catch (Exception e)
        {
            e.printStackTrace();
            _activity.androidAppCommentShowAlertDefault();
        }
    }

    /**
     * Uses the actions comment, wait and cancel, so only the first button opens the store.
     */
    void androidAppCommentShowAlertDefault() {
        String title = "";
        String content = "雀士大大，叱咤雀坛的时候别忘了给小馆来个好评~";
        String confirmBtnText = "给个好评";
        String continueBtnText = "以后再说";
        String cancelBtnText = "残忍拒绝";
        androidAppCommentShowAlert(title, content, confirmBtnText, "comment", continueBtnText, "wait", cancelBtnText, "cancel");
    }

    /**
     * Each button sends its action string to Game.OnAppCommentCallback; whichever button carries
     * the action comment opens the store before that message is sent.
     */
    void androidAppCommentShowAlert(String title, String message, String confirmBtnText, String confirmBtnAction, String continueBtnText,String continueBtnAction, String cancelBtnText, String cancelBtnAction) {
        // Builds on the static _activity; both callers invoke this method on _activity, so it is
        // the same object as this.
        AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
        builder.setTitle(title);
        builder.setMessage(message);

        builder.setPositiveButton(confirmBtnText, new  DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {
                if(confirmBtnAction.equals("comment"))
                    skipToGooglePlay();

                UnityPlayer.UnitySendMessage("Game", "OnAppCommentCallback", confirmBtnAction);
            }
        });

        builder.setNeutralButton(continueBtnText, new   DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {
                if(continueBtnAction.equals("comment"))
                    skipToGooglePlay();

                UnityPlayer.UnitySendMessage("Game", "OnAppCommentCallback", continueBtnAction);
            }
        });

        builder.setNegativeButton(cancelBtnText, new   DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {
                if(cancelBtnAction.equals("comment"))
                    skipToGooglePlay();

                UnityPlayer.UnitySendMessage("Game", "OnAppCommentCallback", cancelBtnAction);
            }
        });
        builder.show();
    }

    //跳转到应用商店
    public static void skipToGooglePlay() {
        // Tries the Play Store app first by pinning its package, then any handler of the web URL;
        // if neither resolves, nothing opens and no error is reported.
        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
        marketIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + _activity.getPackageName()));
        marketIntent.setPackage("com.android.vending");
        if(marketIntent.resolveActivity(_activity.getPackageManager()) != null) {
            _activity.startActivity(marketIntent);
            return;
        }

        // Clearing the package lets any app that handles the https store URL, such as a browser,
        // open it.
        marketIntent.setPackage(null);
        if(marketIntent.resolveActivity(_activity.getPackageManager()) != null) {
            _activity.startActivity(marketIntent);
            return;
        }
    }

    /** ------------------------------------内购评论引导 end--------------------------------------  */
}

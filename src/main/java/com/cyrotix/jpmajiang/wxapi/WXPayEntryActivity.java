/*
 * Takes WeChat's callback intents through an IWXAPI made for the app id, both when the activity is
 * created and when it is reused, and acts only on pay responses. It closes itself after the pay
 * result has been forwarded.
 */
package com.cyrotix.jpmajiang.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cyrotix.jpmajiang.Constants;
import com.cyrotix.jpmajiang.MainActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat answers a pay request here; the pay code goes on to MainActivity.wxpaycallback.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, Constants.get_WX_APP_ID());
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent pointing at the newest callback rather than
        // the one that first created the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    /**
     * Requests started from WeChat are ignored.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Any other response type, such as an auth response, sends nothing and leaves the activity
        // open.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            MainActivity.wxpaycallback(resp.errCode);
            finish();
        }
    }
}

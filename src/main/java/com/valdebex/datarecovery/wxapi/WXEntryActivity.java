/*
 * Receives WeChat's callbacks through the open SDK and turns payment answers into a sticky
 * FirstEvent carrying "success" or "fail". The activity has no layout: it finishes after a
 * response, on any request, or at once when handleIntent rejects the starting intent.
 */
package com.valdebex.datarecovery.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.valdebex.datarecovery.entity.FirstEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * WeChat's callback (also reached as .wxapi.WXPayEntryActivity): a payment answer is posted as the
 * sticky FirstEvent that MembersActivity and ConfirmorderActivity read.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /** The app id registered with WeChat's open platform. */
    public static final String WX_APP_ID = "wx0000000000000000";
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, WX_APP_ID, false);
        // handleIntent returns false for an intent it cannot handle; no callback will follow, so
        // the screen closes right away.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest delivery.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Sticky, so a screen that subscribes after this activity closes still gets the
            // result; only ERR_OK counts as success, and a cancel or an error is "fail".
            EventBus.getDefault().postSticky(new FirstEvent(resp.errCode == BaseResp.ErrCode.ERR_OK ? "success" : "fail"));
        }
        finish();
    }
}

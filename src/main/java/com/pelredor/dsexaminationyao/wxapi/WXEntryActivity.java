/*
 * Receives WeChat SDK callbacks in an activity. On creation it builds an IWXAPI client and hands
 * it the launching intent, with itself as the event handler, so the SDK can call onReq or onResp.
 * onResp logs the outcome by error code and then closes the activity.
 */
package com.pelredor.dsexaminationyao.wxapi;

import android.os.Bundle;
import android.util.Log;

import com.pelredor.dsexamination.ui.activity.BaseActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    public void setColorStyle() {

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        api = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID", false);
        // The intent is handed to the SDK before super.onCreate runs.
        api.handleIntent(getIntent(), this);
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Log.i("", "-----------------分享拒绝  ");
                break;
            case BaseResp.ErrCode.ERR_OK:
                Log.i("", "-----------------分享成功  ");
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Log.i("", "-----------------分享取消  ");
                break;
        }
        // Runs for every error code, including codes the switch does not list, so the activity
        // closes after any response.
        finish();
    }
}

/*
 * Submits user feedback. On a tap of the feedback button, after a network check and a check for
 * non-empty text, it posts the user's id, the text and the user's subject (as kcid) to the
 * feedback endpoint. httpUtil is assigned in onCreate and used by the click handler. A passing
 * Return closes the screen, a rejection shows the server's message, and a transport failure shows
 * a fixed message. onResume and onPause report lifecycle events to MobclickAgent.
 */
package com.pelredor.dsexamination.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelredor.dsexamination.application.MyApplication;
import com.pelredor.dsexamination.control.domin.Return;
import com.pelredor.dsexamination.control.parserjson.BaseParserJson;
import com.pelredor.dsexaminationyao.R;
import com.pelredor.frame.util.HttpUtil;
import com.pelredor.frame.util.StringUtils;
import com.pelredor.frame.util.ToastUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

public class FeedbackActivity extends BaseTitleBarActivity {

    @ViewInject(R.id.etFeedback)
    private TextView etFeedback;

    @ViewInject(R.id.btnFeedback)
    private View btnFeedback;

    /**
     * Assigned in onCreate; the click handler relies on it being non-null.
     */
    private HttpUtil httpUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        setLeftIcon(R.drawable.icon_back);
        setLeftAsBack();
        setCenterText("意见反馈");

        httpUtil = HttpUtil.getInstance(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @OnClick(value = {R.id.btnFeedback})
    public void clicker(View view) {
        switch (view.getId()) {
            case R.id.btnFeedback:
                if (!httpUtil.checkNetwork()) {
                    ToastUtils.toastMsg(this, "请检查网络连接");
                } else {

                    // Input that StringUtils.isEmpty treats as empty stops here, before any
                    // progress dialog or request exists, so nothing needs cleaning up on this
                    // return.
                    if (StringUtils.isEmpty(etFeedback.getText().toString())) {
                        ToastUtils.toastMsg(this, "请输入反馈信息");
                        return;
                    }

                    RequestParams requestParams = new RequestParams();
                    requestParams.addQueryStringParameter("userId", MyApplication.getmInstance().getCurrentUser().getUserId());
                    requestParams.addQueryStringParameter("feedbackMsg", etFeedback.getText().toString());
                    // The server receives the current user's subject under the name kcid.
                    // getCurrentUser is called again here, so every field depends on a signed-in
                    // user.
                    requestParams.addQueryStringParameter("kcid", MyApplication.getmInstance().getCurrentUser().getSubject());
                    logMsg("意见反馈 = " + requestParams.getQueryStringParams());
                    // Both callbacks dismiss this dialog, so it never outlives the request.
                    showProgressDialog();
                    httpUtil.post(com.pelredor.dsexamination.config.HttpConfig.ACTION_FEED_BACK, requestParams, new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            dismissProgressDialog();
                            Return<Object> returnObject = BaseParserJson.parserJsonByT(responseInfo.result);
                            if (returnObject.isCheckedOk()) {
                                ToastUtils.toastMsg(FeedbackActivity.this, "提交成功");
                                // The activity finishes only on success. On a rejection the text
                                // stays in place for another attempt.
                                finish();
                            } else {
                                ToastUtils.toastMsg(FeedbackActivity.this, returnObject.getRetMsg());

                            }

                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            // Failures at the HTTP level show a fixed message, since no Return can
                            // be parsed.
                            dismissProgressDialog();
                            ToastUtils.toastMsg(FeedbackActivity.this, "服务器访问失败");
                        }
                    });

                }
                break;
        }
    }

}

/*
 * Sends a course consultation for the signed-in user. On the submit button, the user's id, class,
 * subject and phone and the typed text are posted as query parameters to the consultation
 * endpoint. onCreate must run first because it obtains the HttpUtil instance that the click
 * handler uses. The reply string is parsed into a Return: if its check passes, the screen closes;
 * otherwise the server's message is shown. onResume and onPause forward lifecycle events to
 * MobclickAgent analytics.
 */
package com.pelredor.dsexamination.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.pelredor.dsexamination.application.MyApplication;
import com.pelredor.dsexamination.control.domin.Return;
import com.pelredor.dsexamination.control.parserjson.BaseParserJson;
import com.pelredor.dsexaminationyao.R;
import com.pelredor.frame.util.HttpUtil;
import com.pelredor.frame.util.ToastUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

public class CourseAdvisoryActivity extends BaseTitleBarActivity {

    @ViewInject(value = R.id.etFeedback)
    private EditText etFeedback;
    private HttpUtil httpUtil;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_advisory);
        setLeftIcon(R.drawable.icon_back);
        setLeftAsBack();
        setCenterText("课程咨询");

        // The click handler dereferences httpUtil with no null check, so it has to be assigned
        // here before any click can arrive.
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

    @OnClick(value = {R.id.btnSubmit})
    public void onClicker(View view) {
        switch (view.getId()) {
            case R.id.btnSubmit:
                // With no network, only a toast appears; no request is built and no progress
                // dialog opens.
                if (!httpUtil.checkNetwork()) {
                    ToastUtils.toastMsg(this, "请检查网络连接");
                } else {
                    // getCurrentUser() is called once per field, so a null user here throws before any
                    // request is built.
                    logMsg("phone = " + MyApplication.getmInstance().getCurrentUser().getPhone());

                    RequestParams requestParams = new RequestParams();
                    requestParams.addQueryStringParameter("userId", MyApplication.getmInstance().getCurrentUser().getUserId());
                    requestParams.addQueryStringParameter("classId", MyApplication.getmInstance().getCurrentUser().getClassId());
                    requestParams.addQueryStringParameter("subject", MyApplication.getmInstance().getCurrentUser().getSubject());
                    requestParams.addQueryStringParameter("phone", MyApplication.getmInstance().getCurrentUser().getPhone());
                    // The text is sent exactly as typed, and an empty field is not rejected; the
                    // empty string simply goes out as content.
                    requestParams.addQueryStringParameter("content", etFeedback.getText().toString());
                    logMsg("课程咨询 = " + requestParams.getQueryStringParams());

                    // Both onSuccess and onFailure dismiss this dialog, so it closes whichever way
                    // the request ends.
                    showProgressDialog();
                    httpUtil.post(com.pelredor.dsexamination.config.HttpConfig.ACTION_CONSULATIVE_INFO, requestParams, new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            dismissProgressDialog();

                            Return<Object> returnObject = BaseParserJson.parserJsonByT(responseInfo.result);
                            if (returnObject.isCheckedOk()) {
                                ToastUtils.toastMsg(CourseAdvisoryActivity.this, "提交成功");
                                // The screen closes only on a passing check. On a rejection it
                                // stays open with the text intact, so the user can resubmit.
                                finish();
                            } else {
                                ToastUtils.toastMsg(CourseAdvisoryActivity.this, returnObject.getRetMsg());
                            }
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            // Transport or HTTP failures show a fixed message, because no server
                            // text is available here.
                            ToastUtils.toastMsg(CourseAdvisoryActivity.this, "服务器访问异常");
                            dismissProgressDialog();
                        }
                    });
                }
                break;
        }
    }

}

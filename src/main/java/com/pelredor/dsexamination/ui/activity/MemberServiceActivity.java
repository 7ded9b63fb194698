/*
 * Shows the signed-in user's name and membership state, and redeems an activation code. Tapping
 * the activate button checks the input and the network, then posts the code with the current
 * user's id, name and subject. It toasts the server's message and, on success, fetches the user's
 * info again. Only the VIP level from that fetch is copied onto the current user held by
 * MyApplication, and then both labels are redrawn. That shared current user is what the screen
 * both reads and updates.
 */
package com.pelredor.dsexamination.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pelredor.dsexamination.application.MyApplication;
import com.pelredor.dsexamination.config.HttpConfig;
import com.pelredor.dsexamination.control.db.User;
import com.pelredor.dsexamination.control.domin.Return;
import com.pelredor.dsexamination.control.interfaces.AdministratorHttpDao;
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

/**
 * 会员服务：显示会员状态，用激活码激活会员
 */
public class MemberServiceActivity extends BaseTitleBarActivity {

    @ViewInject(R.id.member_user)
    private TextView tvUser;

    @ViewInject(R.id.member_state)
    private TextView tvState;

    @ViewInject(R.id.member_code)
    private EditText etCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_service);
        setLeftIcon(R.drawable.icon_back);
        setLeftAsBack();
        setCenterText("会员服务");
        // showUser dereferences getCurrentUser() without a null check, so a current user must
        // already be set when this screen is created.
        showUser();
    }

    /**
     * Redraws both labels from shared state. It runs once on create and again after refreshUser
     * writes a new VIP level, so the state label can change without reopening the screen.
     */
    private void showUser() {
        tvUser.setText("用户名：" + MyApplication.getmInstance().getCurrentUser().getUserName());
        tvState.setText(MyApplication.getmInstance().isMember() ? "会员" : "非会员");
    }

    @OnClick(R.id.member_activate)
    public void onClicker(View view) {
        // The code is trimmed before it is checked and sent, so surrounding spaces never reach the
        // server and a blank entry counts as empty.
        String code = etCode.getText().toString().trim();
        if (StringUtils.isEmpty(code)) {
            ToastUtils.toastMsg(this, "请输入激活码");
            return;
        }
        // When there is no network this returns with no message of its own; any feedback is left
        // to checkNetwork.
        if (!HttpUtil.getInstance(this).checkNetwork()) {
            return;
        }
        // final so that the callback can read the id later; it is the user object captured at tap
        // time.
        final User user = MyApplication.getmInstance().getCurrentUser();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", user.getUserId());
        params.addQueryStringParameter("userName", user.getUserName());
        params.addQueryStringParameter("courseID", user.getSubject());
        params.addQueryStringParameter("code", code);
        // Both callbacks dismiss this dialog, so any new exit path from the request must dismiss
        // it too.
        showProgressDialog();
        HttpUtil.getInstance(this).post(HttpConfig.ACTION_MEMBER_ATIVATION, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dismissProgressDialog();
                Return<Object> ret = BaseParserJson.parserJsonByT(responseInfo.result);
                // The server's message is toasted whether or not the activation succeeded; only a
                // checked-ok result triggers the refresh.
                ToastUtils.toastMsg(MemberServiceActivity.this, ret.getRetMsg());
                if (ret.isCheckedOk()) {
                    // 激活成功后从服务器重新读取用户信息（含会员等级）
                    refreshUser(user.getUserId());
                }
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                dismissProgressDialog();
                ToastUtils.toastMsg(MemberServiceActivity.this, "服务器无响应");
            }
        });
    }

    /**
     * Fetches the user's info for userId. When the result is checked ok, it parses the nested
     * "userInfo" object into a User and copies only its VIP level onto the current user, leaving
     * every other field unchanged. A failed request is ignored, so the label keeps its old state.
     */
    private void refreshUser(String userId) {
        AdministratorHttpDao.getInstance(this).getUserInfo(userId, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Return<Object> ret = BaseParserJson.parserJsonByT(responseInfo.result);
                if (ret.isCheckedOk()) {
                    // The response is parsed twice: once into Return for the ok check, and once
                    // raw to reach the nested userInfo object.
                    User user = JSON.parseObject(JSON.parseObject(responseInfo.result).getJSONObject("userInfo").toString(), User.class);
                    MyApplication.getmInstance().getCurrentUser().setUserViplever(user.getUserViplever());
                    showUser();
                }
            }

            @Override
            public void onFailure(HttpException e, String msg) {
            }
        }, null);
    }
}

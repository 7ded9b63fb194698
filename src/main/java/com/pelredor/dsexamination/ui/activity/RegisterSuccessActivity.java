/*
 * Confirmation screen shown after a successful registration; its confirm button moves on to
 * FillInUserInfoActivity and closes this screen.
 */
package com.pelredor.dsexamination.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.pelredor.dsexaminationyao.R;
import com.pelredor.frame.util.ActivityUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

/**
 * 注册成功
 *
 */
public class RegisterSuccessActivity extends BaseTitleBarActivity {
    @ViewInject(R.id.btnSure)
    private Button buttonSure;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_success);
        setLeftIcon(R.drawable.icon_back);
        setLeftAsBack();
        setCenterText("注册");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @OnClick({R.id.btnSure})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSure:
                // No extras are passed, and finish keeps this screen out of the back stack.
                ActivityUtils.startActivity(this, FillInUserInfoActivity.class, null);
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Back only closes this screen; RegisterActivity has already finished itself, so the user does
     * not return to the form.
     */
    public void onBackPressed() {
        finish();
    }
}

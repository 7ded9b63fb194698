/*
 * Account screen that shows the current user's details and offers profile editing, password change
 * and logout. Fields are read from the application's current user in onStart, so changes made on
 * the editing screens appear on return.
 */
package com.pelredor.dsexamination.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelredor.dsexamination.application.MyApplication;
import com.pelredor.dsexamination.util.SharepreferenceUtil;
import com.pelredor.dsexaminationyao.R;
import com.pelredor.frame.util.ActivityUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

public class MyAccountActivity extends BaseTitleBarActivity {
    @ViewInject(R.id.member)
    private TextView member;            //会员
    @ViewInject(R.id.course)
    private TextView course;            //课程
    @ViewInject(R.id.account)
    private TextView account;           //账号
    @ViewInject(R.id.phone)
    private TextView phone;             //手机号
    @ViewInject(R.id.email)
    private TextView email;             //邮箱

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);

        setLeftIcon(R.drawable.icon_back);
        setLeftAsBack();

        setCenterText("我的账号");

        setRightText("资料修改");

        // The title bar's right action opens profile editing; onStart refreshes the fields when
        // this screen comes back.
        titleBar.setRightOnClicker(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityUtils.startActivity(MyAccountActivity.this, ChangeUserInfoActivity.class);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume(); //统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause(); //页面跳转、结束时
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStart() {
        // Runs each time the screen becomes visible, not only on creation.
        super.onStart();
        //将用户登录信息显示到页面
        email.setText(MyApplication.getmInstance().getCurrentUser().getEmail());
        phone.setText(MyApplication.getmInstance().getCurrentUser().getPhone());
        //判断是否是VIP
        if (MyApplication.getmInstance().getCurrentUser().getUserViplever() != null && !MyApplication.getmInstance().getCurrentUser().getUserViplever().equals("0")) {
            member.setText("会员");
        } else {
            member.setText("非会员");
        }
        account.setText(MyApplication.getmInstance().getCurrentUser().getUserName());
        course.setText(MyApplication.getmInstance().getCurrentUser().getSubjectName());

    }

    @OnClick({R.id.changePwd, R.id.logOut})
    public void onClicker(View v) {
        switch (v.getId()) {
            case R.id.changePwd://修改密码
                Bundle bundle = new Bundle();
                // The password screen gets a type flag of 1 and the current user's phone as bundle
                // extras.
                bundle.putInt("flagChangePwdType", 1);
                bundle.putString("flagPhone", MyApplication.getmInstance().getCurrentUser().getPhone());
                ActivityUtils.startActivity(MyAccountActivity.this, ChangePwdActivity.class, bundle);
                break;
            case R.id.logOut://退出登录
                // Clearing the saved id, name and password leaves the login fields empty; the user
                // object on the application is not cleared here.
                SharepreferenceUtil.newInstance(this).saveUserId("");
                SharepreferenceUtil.newInstance(this).saveUserName("");
                SharepreferenceUtil.newInstance(this).saveUserPwd("");
                ActivityUtils.startActivity(this, LoginActivity.class);
                this.finish();
                break;
        }
    }
}

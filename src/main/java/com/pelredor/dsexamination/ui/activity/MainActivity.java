/*
 * Shows the home screen and sends each of six menu buttons to its own activity. On first creation
 * it puts HomeFragment into the main_content container. One click handler, bound through the
 * xUtils OnClick annotation, switches on the view id to pick which activity to start. The back key
 * is handled by ActivityUtils instead of the default behaviour.
 */
package com.pelredor.dsexamination.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.pelredor.dsexamination.ui.activity.fragment.HomeFragment;
import com.pelredor.dsexaminationyao.R;
import com.pelredor.frame.util.ActivityUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 主界面：显示首页HomeFragment，并进入资讯、考试介绍、课程咨询、意见反馈、我的账户、我的班级
 */
public class MainActivity extends BaseTitleBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setCenterText(getResources().getString(R.string.app_name));
        // After recreation the fragment manager restores the fragment that was already there, so
        // adding HomeFragment again here would place a second copy in main_content.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_content, HomeFragment.getInstance()).commit();
        }
    }

    @OnClick({R.id.main_information, R.id.main_about_exam, R.id.main_course_advisory,
            R.id.main_feedback, R.id.main_my_account, R.id.main_my_class})
    public void onClicker(View view) {
        // An id not listed in the switch falls through every case and does nothing.
        switch (view.getId()) {
            case R.id.main_information://资讯
                ActivityUtils.startActivity(this, InformationActivity.class);
                break;
            case R.id.main_about_exam://考试介绍
                ActivityUtils.startActivity(this, AboutExaminationActivity.class);
                break;
            case R.id.main_course_advisory://课程咨询
                ActivityUtils.startActivity(this, CourseAdvisoryActivity.class);
                break;
            case R.id.main_feedback://意见反馈
                ActivityUtils.startActivity(this, FeedbackActivity.class);
                break;
            case R.id.main_my_account://我的账户
                ActivityUtils.startActivity(this, MyAccountActivity.class);
                break;
            case R.id.main_my_class://我的班级
                ActivityUtils.startActivity(this, MyClassActivity.class);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the default behaviour of finishing only this
        // activity does not run; ActivityUtils.finishActivities decides what happens instead.
        ActivityUtils.finishActivities();
    }
}

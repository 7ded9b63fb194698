/*
 * Shows counts for the user's unfinished paper and collected questions, and routes each desk
 * button to a study screen. The counts are read from DbService in onStart, so they refresh each
 * time the screen becomes visible again. Every button first passes MyApplication's isMember check.
 * Before starting a list or answer screen, the handlers set a flag on the shared answer-question
 * controller. The unfinished paper is restored from the database into that controller before the
 * answer screen opens.
 */
package com.pelredor.dsexamination.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pelredor.dsexamination.application.MyApplication;
import com.pelredor.dsexamination.config.QuestionConfig;
import com.pelredor.dsexamination.control.db.DbService;
import com.pelredor.dsexamination.control.domin.Question;
import com.pelredor.dsexaminationyao.R;
import com.pelredor.frame.util.ActivityUtils;
import com.pelredor.frame.util.ToastUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

public class MyDeskActivity extends BaseTitleBarActivity {

    private DbService dbService;
    @ViewInject(R.id.tvUndonePaperNum)
    private TextView tvUndonePaperNum;
    @ViewInject(R.id.tvCollectedQuestionNum)
    private TextView tvCollectedQuestionNum;
    @ViewInject(R.id.tvWrongQuestionNum)
    private TextView tvWrongQuestionNum;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_desk);
        setLeftIcon(R.drawable.icon_back);
        setLeftAsBack();
        setCenterText("我的书桌");
        dbService = DbService.getInstance(this);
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

    @Override
    protected void onStart() {
        super.onStart();
        // The unfinished count is derived from a boolean, so it can only read "1" or "0". The
        // collected count is the DbService number turned into text.
        tvUndonePaperNum.setText(dbService.isSavedUnFinishedQuestion() ? "1" : "0");
        tvCollectedQuestionNum.setText(dbService.getCollectedQuestionNum() + "");
    }

    /**
     * xUtils OnClick binds every listed id to this method, and the switch routes on the clicked
     * view's id.
     */
    @OnClick({R.id.btnCollectedQuestion, R.id.btnWrongQuestion, R.id.btnDonePaper, R.id.btnUndonePaper, R.id.btnHighestRateCorrect, R.id.btnLowestRateCorrect, R.id.btnNotCovered})
    public void onClicker(View view) {
        switch (view.getId()) {
            case R.id.btnCollectedQuestion: //收藏的题目
                // isMember receives this activity. When it returns false, the navigation is simply
                // skipped.
                if(MyApplication.getmInstance().isMember(this))
                    ActivityUtils.startActivity(this,CollectedQuestionActivity.class);
                break;
            case R.id.btnWrongQuestion:
                if(MyApplication.getmInstance().isMember(this))
                    ActivityUtils.startActivity(this,WrongQuestionActivity.class);
                break;
            case R.id.btnDonePaper://已做试卷
                if(MyApplication.getmInstance().isMember(this)){
                    // The flag tells the shared controller which set of questions the list screen
                    // is for, so it is set before QuestionsListActivity starts.
                    MyApplication.getmInstance().getAnswerQuestionController().setQuestionFlag(QuestionConfig.FLAG_FINISHED_QUESTION);
                    ActivityUtils.startActivity(this,QuestionsListActivity.class);
                }
                break;
            case R.id.btnUndonePaper: //  未完成试题
                if(MyApplication.getmInstance().isMember(this)){
                    if (dbService.isSavedUnFinishedQuestion()) {
                        // The saved questions, timer and position are loaded into the controller,
                        // and the saved copy is deleted before the answer screen starts. Unless
                        // something saves the paper again, the desk count reads 0 on return and
                        // this button then shows the no-unfinished toast.
                        MyApplication.getmInstance().getAnswerQuestionController().setQuestions(JSON.parseArray(dbService.getUnfinishedQuestion(), Question.class));
                        MyApplication.getmInstance().getAnswerQuestionController().setQuestionFlag(QuestionConfig.FLAG_UNFINISHED_QUESTION);
                        MyApplication.getmInstance().getAnswerQuestionController().setShowTime(dbService.getUnfinishedQuestionTime());
                        MyApplication.getmInstance().getAnswerQuestionController().setPosition(dbService.getUnfinishedQuestionPosition());
                        dbService.deleteUnFinishedQuestion();
                        ActivityUtils.startActivity(this, AnswerQuestionActivity.class);
                    } else {
                        ToastUtils.toastMsg(this, "没有未完成的试题");
                    }
                }
                break;
            case R.id.btnHighestRateCorrect:
                if(MyApplication.getmInstance().isMember(this))
                    turnToCorrectOrErrorRateActivity(1);
                break;
            case R.id.btnLowestRateCorrect:
                if(MyApplication.getmInstance().isMember(this))
                    turnToCorrectOrErrorRateActivity(2);
                break;
            case R.id.btnNotCovered:
                if(MyApplication.getmInstance().isMember(this))
                    ActivityUtils.startActivity(this,NotCoveredActivity.class);
                break;
        }
    }

    /**
     * The highest-correct-rate button passes 1 and the lowest-correct-rate button passes 2. The
     * value travels in the bundle under the key "flag".
     */
    public void turnToCorrectOrErrorRateActivity(int flag){
        Bundle bundle = new Bundle();
        bundle.putInt("flag",flag);
        ActivityUtils.startActivity(this,CorrectOrErrorRateActivity.class,bundle);
    }

}

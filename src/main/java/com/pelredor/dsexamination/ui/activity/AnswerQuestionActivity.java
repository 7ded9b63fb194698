/*
 * Runs one question-practice screen. It takes its question list, current position, answers and
 * timing from the shared AnswerQuestionController, and registers itself as that controller's
 * callback. Each showQuestion callback rebuilds the list header, the option adapter and, in some
 * modes, an analysis footer. The question flag read in onCreate picks the title, whether a
 * countdown clock runs, and whether unit progress is loaded from or created in the local database.
 * Option taps build an answer string, pass it to the controller and, for isDouble() questions,
 * schedule an automatic move to the next question. Submit, time-out and back navigation hand the
 * answers to the controller or to DbService, and the share popup sends the current question's
 * title, url and text through the WeChat SDK or Umeng.
 */
package com.pelredor.dsexamination.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.pelredor.dsexamination.application.MyApplication;
import com.pelredor.dsexamination.config.QuestionConfig;
import com.pelredor.dsexamination.control.answerquestion.AnswerQuestionController;
import com.pelredor.dsexamination.control.db.DbService;
import com.pelredor.dsexamination.control.domin.Options;
import com.pelredor.dsexamination.control.domin.Question;
import com.pelredor.dsexamination.control.interfaces.QuestionHttpDao;
import com.pelredor.dsexamination.ui.CustomListView;
import com.pelredor.dsexamination.ui.activity.adapter.QuestionOptionAdapter;
import com.pelredor.dsexaminationyao.R;
import com.pelredor.frame.util.ActivityUtils;
import com.pelredor.frame.util.StringUtils;
import com.pelredor.frame.util.ToastUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galvivia.dsexamination.db.MyDatabase;
import com.galvivia.dsexamination.db.UnitExercisesProgress;
import com.galvivia.dsexamination.db.UnitExercisesProgressDao;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 习题练习 练习页面的UI
 */
public class AnswerQuestionActivity extends BaseTitleBarActivity implements AnswerQuestionController.AnswerQuestion {

    /**
     * The list shows the question header at position 0 and options from position 1, followed by an
     * analysis footer when one is added; itemClicker depends on this layout to map tap positions
     * to options.
     */
    @ViewInject(R.id.lvQuestion)
    private CustomListView lvQuestion;
    /**
     * 上一题
     */
    @ViewInject(R.id.previousQuestion)
    private ImageView previousQuestion;
    /**
     * 收藏
     */
    @ViewInject(R.id.collection)
    private ImageView collection;
    /**
     * 卡片
     */
    @ViewInject(R.id.answerCard)
    private ImageView answerCard;
    /**
     * 提交答案
     */
    @ViewInject(R.id.submit)
    private ImageView submit;
    /**
     * 下一题
     */
    @ViewInject(R.id.nextQuestion)
    private ImageView nextQuestion;
    /**
     * 分享
     */
    @ViewInject(R.id.shareQuestion)
    private ImageView shareQuestion;

    @ViewInject(R.id.rl)
    private View rl;

    /**
     * Rebuilt for every question in setOptionsAdapter; notifyOptionsAdapter does nothing while it
     * is still null.
     */
    private QuestionOptionAdapter adapter;
    /**
     * Shared instance from MyApplication that owns the questions, position, answers and timing;
     * this activity receives its callbacks after setAnQuestion(this).
     */
    private AnswerQuestionController controller;
    /**
     * Set only when the flag is FLAG_UNIT_QUESTION; it stays null in every other mode.
     */
    private UnitExercisesProgressDao unitExercisesProgressDao;

    /**
     * Exists only after initNavCenter has inflated the clock layout; ticker writes the remaining
     * time into it.
     */
    private TextView chTimer;
    /**
     * Stays null for modes that never call initNavCenter, which is why watchAnalyse null-checks
     * it.
     */
    private View clockView;
    /**
     * Built in setMenuRight only when the controller is not in analysis mode, so onTouchEvent must
     * tolerate null.
     */
    private PopupWindow menu;
    private View feedback;
    private View restart;
    private View sprint;
    /**
     * Progress row for the current subject and chapter; itemClicker updates it only when it is
     * non-null.
     */
    private UnitExercisesProgress unitExercisesProgress;

    private ImageView rightImg;// 导航栏的右图标

    /**
     * Mirrors the pause checkbox: false means the clock is running, and each toggle flips it after
     * calling the matching controller method.
     */
    private boolean isPaused;
    /**
     * Schedules the delayed auto-advance after an isDouble() answer and is cancelled in onDestroy.
     */
    private Timer timer = null;
    private TextView tvQuestionTitle;
    private TextView tvQuestionPhoto;
    /**
     * Kept so the previous question's header can be removed before a new one is added; without
     * this, headers would pile up in the list on each question change.
     */
    private View header;
    /**
     * Kept for the same reason as header; it is replaced only in the two analysis-footer cases of
     * showQuestion.
     */
    private View footer;
    private TextView emptyView;
    private DbService dbService;
    private String questionFatherName;
    private String questionType;
    private String bigTypeID;
    /**
     * url, context and title hold the share payload and are refreshed from each question in
     * showQuestion.
     */
    private String url = "";
    private String context = "";
    private String bigTypeName;
    private String topicId;
    private String KnowTypeID;
    private String courseID;
    private QuestionHttpDao questionDao;

    IWXAPI wxApi;
    private UMShareAPI mShareAPI;

    UMImage image;
    /**
     * Stays empty until the image download in onCreate succeeds; while it is empty, share() uses
     * the launcher icon as the thumbnail.
     */
    String imageShare = "";
    private String title = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer_question);
        controller = MyApplication.getmInstance().getAnswerQuestionController();
        wxApi = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID_PLACEHOLDER");
        mShareAPI = UMShareAPI.get(this);
        // Registered before the flag branches below call setPosition, so callbacks from those
        // calls have a receiver.
        controller.setAnQuestion(this);
        dbService = DbService.getInstance(this);
        // Any exception from the database work is printed and swallowed; unitExercisesProgress may
        // then stay null, and itemClicker checks for that.
        try {
            if (controller.getQuestionFlag() == QuestionConfig.FLAG_UNIT_QUESTION) {
                unitExercisesProgressDao = MyDatabase.getDaoSession(this).getUnitExercisesProgressDao();
                // Matches on the current user's subject and the controller's chapter ID; unique()
                // yields one row or null.
                unitExercisesProgress = unitExercisesProgressDao
                        .queryBuilder()
                        .where(UnitExercisesProgressDao.Properties.SubjectId.eq(MyApplication.getmInstance().getCurrentUser()
                                .getSubject()),
                                UnitExercisesProgressDao.Properties.ChapterID.eq(controller.getChapterID())).unique();
                // First visit to this chapter: a new row starts with last question "1" and a
                // finish count of 0, and is inserted so later updates have a row to change.
                if (unitExercisesProgress == null) {
                    unitExercisesProgress = new UnitExercisesProgress();
                    unitExercisesProgress.setSubjectId(MyApplication.getmInstance().getCurrentUser().getSubject());
                    unitExercisesProgress.setChapterID(controller.getChapterID());
                    unitExercisesProgress.setLastQuestionId("1");
                    unitExercisesProgress.setFinishCount(0);
                    unitExercisesProgressDao.insert(unitExercisesProgress);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Runs before the flag branches, so initNavCenter can later replace the centre view, and
        // so the right menu exists before any question is shown.
        initNavLeftAndRight();
        timer = new Timer();
        lvQuestion.setOnItemClickListener(itemClicker);
        lvQuestion.setController(controller);
        logMsg("QuestionFlag = " + controller.getQuestionFlag());
        logMsg("size = " + controller.getQuestions().size());
        // Only the first matching branch runs. The unit flag is tested before isLookAnalyse, so a
        // unit practice opened in analysis mode still gets the unit title, share button and image
        // download.
        if (controller.getQuestionFlag() == QuestionConfig.FLAG_UNIT_QUESTION) {
            controller.setPosition(0);
            title = controller.getQuestion().getKnowName();
            shareQuestion.setVisibility(View.VISIBLE);
            setCenterText(controller.getQuestion().getKnowName());
            url = controller.getQuestion().getUrl();
            String videoImg = "http://media.example/jp/yaoiconfen.png";
            context = controller.getQuestion().getQuestion();
            image = new UMImage(this, videoImg);
            HttpUtils httpUtils = new HttpUtils();
            // mkdir creates only the last directory level and its result is ignored.
            File sdCardDir = new File("/sdcard/Dsexamination/");
            if (!sdCardDir.exists())
                sdCardDir.mkdir();
            // The download is asynchronous. imageShare is set only on success, and a failure
            // leaves it empty, so share() falls back to the launcher icon.
            httpUtils.download(videoImg, "/sdcard/Dsexamination/img.jpg", new RequestCallBack<File>() {
                @Override
                public void onSuccess(ResponseInfo<File> file) {
                    imageShare = "/sdcard/Dsexamination/img.jpg";
                }

                @Override
                public void onFailure(HttpException exception, String arg1) {

                }

            });

        } else if (controller.isLookAnalyse()) {
            controller.setPosition(0);
        } else if (controller.getQuestionFlag() == QuestionConfig.FLAG_ZHENTI_QUESTION) {
            controller.setPosition(0);
            initNavCenter("真题训练");
            controller.startTiming();
        } else if (controller.getQuestionFlag() == QuestionConfig.FLAG_MODEL_QUESTION) {
            initNavCenter("模拟练习");
            controller.setPosition(0);
            controller.startTiming();
        } else if (controller.getQuestionFlag() == QuestionConfig.FLAG_KAOQIAN_QUESTION) {
            controller.setPosition(0);
            initNavCenter("考前密题");
            controller.startTiming();
        } else if (controller.getQuestionFlag() == QuestionConfig.FLAG_WRONG_EXAMINATION) {
            setCenterText("错题练习");
            controller.setPosition(0);
        } else if (controller.getQuestionFlag() == QuestionConfig.FLAG_KAOQIAN_QUESTION) {
            controller.setPosition(0);
            initNavCenter("已完成试题");
            controller.startTiming();
        } else if (controller.getQuestionFlag() == QuestionConfig.FLAG_UNFINISHED_QUESTION) {
            initNavCenter("模拟练习");
            controller.startTiming();
            controller.setPosition(controller.getPosition());
        } else if (controller.getQuestionFlag() == QuestionConfig.FLAG_FINISHED_QUESTION) {
            setCenterText(controller.getTopicName());
            controller.setPosition(controller.getPosition());
        } else if (controller.getQuestionFlag() == QuestionConfig.FLAG_COLLECTED_QUESTION) {
            controller.setPosition(0);
            setCenterText(controller.getQuestion().getKnowName());
        }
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

    /**
     * One handler for the bottom toolbar; each button ID goes to the matching controller call or
     * screen.
     */
    @OnClick({R.id.previousQuestion, R.id.nextQuestion, R.id.answerCard, R.id.collection, R.id.submit,
            R.id.shareQuestion})
    public void onClicker(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.previousQuestion:
                controller.previousQuestion();
                break;
            case R.id.collection:
                controller.collection(this);
                break;

            case R.id.answerCard:
                Intent intent = new Intent(this, AnswerCardActivity.class);
                // Request code 0 is what onActivityResult matches to read the chosen question
                // number back from the answer card.
                startActivityForResult(intent, 0);
                break;
            case R.id.submit:
                submit();
                break;
            case R.id.nextQuestion:
                controller.nextQustion();
                break;
            case R.id.shareQuestion:
                TakePhotoPopWin takePhotoPopWin = new TakePhotoPopWin(AnswerQuestionActivity.this, onClickListener);
                // The share popup is centred on the title bar's right area and reports clicks to
                // onClickListener.
                takePhotoPopWin.showAtLocation((View) findViewById(R.id.navRightText_relativeLayout), Gravity.CENTER, 0, 0);
                break;
        }
    }

    /**
     * Shows a confirmation whose message depends on whether any questions are still unanswered.
     * Cancel does nothing. Confirm submits through the controller, pauses the clock, then opens
     * the score screen.
     */
    private void submit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this); // 先得到构造器
        builder.setTitle("提示");
        if (controller.getNotAnsweredNum() > 0) {
            builder.setMessage("还有题目未作答，确定提交？");
        } else {
            builder.setMessage("确定提交答案？");
        }

        // 设置按钮
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Answers are submitted before timing is paused and before the score screen opens.
                controller.submitAnswerToService(AnswerQuestionActivity.this);
                controller.pauseTiming();
                ActivityUtils.startActivity(AnswerQuestionActivity.this, AnswerScoreActivity.class);
            }
        });
        // 生产对话框
        builder.show();
    }

    /**
     * The back icon goes through onBackPressed, so the save prompt applies to it too. The right
     * menu is set up only outside analysis mode, which leaves menu and rightImg null otherwise.
     */
    private void initNavLeftAndRight() {
        // 设置左边按钮
        setLeftIcon(R.drawable.icon_back);
        titleBar.setLeftOnClicker(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        if (!controller.isLookAnalyse()) {
            // 设置右边按钮
            setRightIcon(R.drawable.icon_right_list);
            rightImg = titleBar.getNavRightImg();
            setMenuRight();
            rightImg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showPopupWindow();
                }
            });
        }
    }

    /**
     * Replaces the title bar centre with the clock layout and sets its label to the mode name
     * followed by MyApplication.Big_Ques_Name in parentheses. The pause checkbox is hidden for the
     * KAOQIAN and ZHENTI flags; in all other modes it pauses and resumes the controller's timing.
     */
    private void initNavCenter(String centerTv) {
        clockView = getLayoutInflater().inflate(R.layout.layout_chronometer, null);
        titleBar.setCenterView(clockView);
        chTimer = (TextView) clockView.findViewById(R.id.chTimer);
        TextView tvTitle = (TextView) clockView.findViewById(R.id.tvTitle);
        tvTitle.setText(centerTv + "(" + MyApplication.Big_Ques_Name + ")");
        CheckBox pause = (CheckBox) clockView.findViewById(R.id.pause);
        if (controller.getQuestionFlag() == QuestionConfig.FLAG_KAOQIAN_QUESTION) {
            pause.setVisibility(View.GONE);
        } else if (controller.getQuestionFlag() == QuestionConfig.FLAG_ZHENTI_QUESTION) {
            pause.setVisibility(View.GONE);
        } else {
            pause.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // isPaused starts false, so the first toggle pauses and the next resumes.
                    if (isPaused) {
                        controller.resumeTiming();
                    } else {
                        controller.pauseTiming();
                    }
                    isPaused = !isPaused;
                }
            });
        }
    }

    /**
     * Builds the popup menu once, with all three entries sharing listener. restart is made visible
     * only for unit practice; in other modes its visibility comes from the layout.
     */
    @SuppressLint("InflateParams")
    private void setMenuRight() {
        View view = getLayoutInflater().inflate(R.layout.layout_menu, null);
        feedback = view.findViewById(R.id.feedback);
        restart = view.findViewById(R.id.restart);
        sprint = view.findViewById(R.id.sprint);
        feedback.setOnClickListener(listener);
        restart.setOnClickListener(listener);
        sprint.setOnClickListener(listener);
        // Sized to wrap its content; it is shown later anchored under rightImg.
        menu = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        if (controller.getQuestionFlag() == QuestionConfig.FLAG_UNIT_QUESTION) {
            restart.setVisibility(View.VISIBLE);
        }
    }

    private void showPopupWindow() {
        menu.showAsDropDown(rightImg);
    }

    /**
     * Called by the controller for each question change. It rebuilds the header, refreshes the
     * share fields, may rebuild the analysis footer, syncs the collected flag, and then installs a
     * new option adapter.
     */
    @Override
    public void showQuestion(Question question) {
        if (header != null) {
            lvQuestion.removeHeaderView(header);
        }
        header = getLayoutInflater().inflate(R.layout.layout_question_title, null);
        tvQuestionPhoto = (TextView) header.findViewById(R.id.tvQuestionPhoto);
        tvQuestionTitle = (TextView) header.findViewById(R.id.tvQuestionTitle);
        BitmapUtils bitmapUtils = new BitmapUtils(this);
        // BitmapUtils loads the question image into the header view asynchronously.
        bitmapUtils.display(tvQuestionPhoto, controller.getQuestion().getImgUrl());
        tvQuestionTitle.setText(Html.fromHtml(pingQuestionContent(controller)));
        // The header is added before setOptionsAdapter runs, so it occupies list position 0 and
        // the options start at 1.
        lvQuestion.addHeaderView(header);
        title = question.getKnowName();
        url = question.getUrl();
        context = question.getQuestion();
        // In unit or wrong-question practice outside analysis mode, the footer starts with the
        // analysis hidden and a button that reveals it. In analysis mode the analysis is shown at
        // once.
        if (!controller.isLookAnalyse()
                && (controller.getQuestionFlag() == QuestionConfig.FLAG_UNIT_QUESTION || controller.getQuestionFlag() == QuestionConfig.FLAG_WRONG_EXAMINATION)) {
            if (footer != null) {
                lvQuestion.removeFooterView(footer);
            }
            footer = getLayoutInflater().inflate(R.layout.layout_question_analyse, null);
            final TextView questionAnalyse = (TextView) footer.findViewById(R.id.questionAnalyse);
            questionAnalyse.setVisibility(View.GONE);
            TextView btnAnalyse = (TextView) footer.findViewById(R.id.btnAnalyse);
            btnAnalyse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    questionAnalyse.setVisibility(View.VISIBLE);
                }
            });
            questionAnalyse.setText("参考答案：" + controller.getQuestion().getAnswer() + "\n"
                    + controller.getQuestion().getAnalyse());
            lvQuestion.addFooterView(footer);
        } else if (controller.isLookAnalyse()) {
            if (footer != null) {
                lvQuestion.removeFooterView(footer);
            }
            footer = getLayoutInflater().inflate(R.layout.layout_question_analyse, null);
            final TextView questionAnalyse = (TextView) footer.findViewById(R.id.questionAnalyse);
            questionAnalyse.setText("参考答案：" + controller.getQuestion().getAnswer() + "\n"
                    + controller.getQuestion().getAnalyse());
            lvQuestion.addFooterView(footer);
            setCenterText(question.getKnowName());
        }
        if (controller.getQuestionFlag() == QuestionConfig.FLAG_UNIT_QUESTION) {
            setCenterText(question.getKnowName());
        }
        // For members, a question the server marks as collected but the local database lacks is
        // inserted first. In both cases the local database decides the controller's collected
        // state.
        boolean isMember = MyApplication.getmInstance().isMember();
        boolean isCollectedService = question.isCollected();
        if (isMember) { // 是会员
            // 如果服务器收藏了，本地没有收藏 则写入数据库
            if (isCollectedService && !dbService.isQuestionCollected(question.getId())) {
                dbService.insertQuestion(question);
            }
            controller.setCollected(dbService.isQuestionCollected(question.getId()));
        } else {
            controller.setCollected(dbService.isQuestionCollected(question.getId()));
        }
        setOptionsAdapter();
    }

    /**
     * Builds the HTML header text: a red "n/total题" counter, a bracketed label and the question
     * text. For example, position 2 in a list of 10 shows "3/10题". isDouble() true gives "单项选择",
     * false gives "多项选择". Returns "" when the controller has no question list.
     */
    private String pingQuestionContent(AnswerQuestionController controller) {
        if (controller.getQuestions() == null)
            return "";
        return StringUtils
                .showTextView(
                        new StringBuilder().append("<Font color=\"red\">").append(controller.getPosition() + 1)
                                .append("/").append(controller.getQuestions().size()).append("题").append("</Font>")
                                .append("【").append(controller.getQuestion().isDouble() ? "单项选择" : "多项选择").append("】")
                                .append(controller.getQuestion().getQuestion()).toString());
    }

    /**
     * 监听器
     */
    private View.OnClickListener listener = new View.OnClickListener() {

        // Handles the three popup-menu entries. restart restarts timing for ZHENTI, clears answers
        // and returns to the first question. feedback only closes the menu. sprint hides the
        // clock, disables submit, clears answers and switches the controller into analysis mode
        // before redrawing.
        @Override
        public void onClick(View v) {
            if (v.equals(restart)) { // 允许再做题。
                if (controller.getQuestionFlag() == QuestionConfig.FLAG_ZHENTI_QUESTION) {
                    controller.startTiming();
                }
                controller.clearAnswer();
                controller.setPosition(0);
                menu.dismiss();
            } else if (v.equals(feedback)) {// 错误收集
                menu.dismiss();
            } else if (v.equals(sprint)) {
                menu.dismiss();
                // Runs before setLookAnalyse and refreshQuestion, so the controls are already
                // adjusted when the question is redrawn with its analysis footer.
                watchAnalyse(true);
                controller.clearAnswer();
                controller.setLookAnalyse(true);
                controller.refreshQuestion();
                setCenterText("冲刺模式");
            } else if (v.equals(titleBar.getLeftView())) {
            }
        }

    };

    /**
     * Runs each time the activity becomes visible. If the controller is already in analysis mode,
     * the clock is hidden, submit is disabled, and the current question is redrawn.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (controller != null && controller.isLookAnalyse()) {
            watchAnalyse(true);
            controller.refreshQuestion();
        }
    }

    /**
     * The clock is hidden whatever the argument; only submit's enabled state depends on it.
     */
    private void watchAnalyse(boolean analyse) {
        if (clockView != null) {
            clockView.setVisibility(View.GONE);
        }
        submit.setEnabled(!analyse);
    }

    /**
     * A fresh adapter is built from the controller's current question rather than swapping data in
     * the old one.
     */
    private void setOptionsAdapter() {
        adapter = new QuestionOptionAdapter(this, controller.getQuestion());
        lvQuestion.setAdapter(adapter);
    }

    private void notifyOptionsAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Created with the activity, so messages from the Timer thread run nextQustion on the thread
     * that owns the views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            controller.nextQustion();
        }
    };

    /**
     * Delay in milliseconds before an isDouble() answer moves on to the next question.
     */
    private int NEXT_TIME = 500;
    /**
     * Holds the latest pending auto-advance so a newer tap can cancel it.
     */
    private TimerTask nextTask;

    /**
     * List positions map as 0 = header, 1..n = options, n+1 = footer. For example, with 4 options,
     * taps at positions 1–4 select options 0–3, while 0 and 5 are ignored. Nothing is handled in
     * analysis mode.
     */
    AdapterView.OnItemClickListener itemClicker = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (controller.isLookAnalyse()) {
                return;
            }
            List<Options> options = controller.getQuestion().getOptions();// 获取答案选项
            if (position == 0) {// 去掉题目的一行
                return;
            }
            if (position == options.size() + 1) {
                return;
            }
            // The answer is the concatenation of checked option numbers. With "A" held, tapping C
            // gives "AC"; tapping A again removes every "A" and leaves "C".
            String myAnswer = controller.getAnswer();
            Options option = options.get(position - 1);
            option.setChecked(!option.isChecked());
            if (option.isChecked()) {
                myAnswer = myAnswer + option.getOptionNo();
            } else {
                myAnswer = myAnswer.replaceAll(option.getOptionNo(), "");
            }
            // When isDouble() is true, every other checked option is unchecked and removed from
            // the answer, so at most one remains. With "B" held, tapping D first gives "BD" and
            // then "D".
            if (controller.getQuestion().isDouble()) { // 单项选择
                for (int i = 0; i < options.size(); i++) {
                    if (i != (position - 1) && options.get(i).isChecked()) {
                        options.get(i).setChecked(false);
                        myAnswer = myAnswer.replaceAll(options.get(i).getOptionNo(), "");
                    }
                }
            }
            // Every tap in unit practice, whether it checks or unchecks an option, records this
            // question's ID and adds one to the stored finish count.
            if (controller.getQuestionFlag() == QuestionConfig.FLAG_UNIT_QUESTION && unitExercisesProgress != null) {
                String currNum = controller.getQuestion().getId();
                unitExercisesProgress.setLastQuestionId(currNum);
                unitExercisesProgress.setFinishCount(unitExercisesProgress.getFinishCount() + 1);
                unitExercisesProgressDao.update(unitExercisesProgress);
            }
            // The list is redrawn first, then the controller stores the new answer and scores only
            // the current question.
            notifyOptionsAdapter();
            controller.setAnswer(myAnswer);
            controller.computeScoreCurrentQuestion();
            TimerTask task = new TimerTask() {
                public void run() {
                    handler.obtainMessage().sendToTarget();
                }
            };
            // For isDouble() questions the view moves to the next question 500 ms after a tap; a
            // later tap within that time replaces the pending move. The TimerTask runs on the Timer
            // thread, so it posts to the handler, and nextQustion() then runs on the main thread.
            if (controller.getQuestion().isDouble() && timer != null) { // 这个用以单项选择题时，提交成功后立马跳往下一题
                if (nextTask != null) {
                    nextTask.cancel();
                }
                nextTask = task;
                timer.schedule(task, NEXT_TIME);
            }
        }
    };

    /**
     * Cancelling the timer drops any pending auto-advance before the controller is told to shut
     * down.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.cancel();
        controller.onDestroy();
    }

    /**
     * Non-cancelable, so the only way out is the button, which submits, stops timing and opens the
     * score screen.
     */
    @Override
    public void timeOut() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("警告");
        builder.setMessage("答题时间到了");
        builder.setCancelable(false);
        builder.setPositiveButton("查看结果", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                controller.submitAnswerToService(AnswerQuestionActivity.this);
                controller.cancelTiming();
                ActivityUtils.startActivity(AnswerQuestionActivity.this, AnswerScoreActivity.class);
            }
        });
        builder.show();
    }

    @Override
    public void noNextQuestion() {
        ToastUtils.toastMsg(this, "没有下一题了");
    }

    @Override
    public void noPreviousQuestion() {
        ToastUtils.toastMsg(this, "没有上一题了");
    }

    /**
     * Shows the remaining time as FLAG_TEST_TIME minutes in milliseconds minus the elapsed
     * showTime. For example, a 60-minute limit with 90000 ms elapsed displays 3510000 ms.
     */
    @Override
    public void ticker(long showTime) {
        chTimer.setText(StringUtils.showTimeCount(QuestionConfig.FLAG_TEST_TIME * 60 * 1000 - showTime));
    }

    /**
     * Request code 0 with RESULT_OK comes from the answer card, and its "No" extra becomes the
     * controller position. Every result is then forwarded to UMShareAPI, which Umeng's share flow
     * uses to receive its results.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == RESULT_OK) {
            int position = data.getExtras().getInt("No");
            controller.setPosition(position);
        }
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Called by the controller when the question becomes collected; only the icon changes here.
     */
    @Override
    public void collectQustion() {
        collection.setImageResource(R.drawable.icon_collection2);
    }

    @Override
    public void cancelCollectQustion() {
        collection.setImageResource(R.drawable.icon_collection);
    }

    /**
     * A touch that reaches the activity closes the right menu if it is open.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (menu != null && menu.isShowing()) {
            menu.dismiss();
        }
        return super.onTouchEvent(event);
    }

    /**
     * Only model or unfinished papers outside analysis mode ask before leaving. Cancel stays, "否"
     * leaves without saving, and "是" saves before leaving. All other modes leave directly.
     */
    @Override
    public void onBackPressed() {
        if (!controller.isLookAnalyse()
                && (controller.getQuestionFlag() == QuestionConfig.FLAG_MODEL_QUESTION || controller
                .getQuestionFlag() == QuestionConfig.FLAG_UNFINISHED_QUESTION)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this); // 先得到构造器
            builder.setTitle("提示");
            builder.setMessage("您未完成该试卷，是否保存本次做题纪录");
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.setNeutralButton("否", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Calls the superclass directly so this override, and its prompt, is not run
                    // again.
                    AnswerQuestionActivity.super.onBackPressed();
                }
            });
            builder.setPositiveButton("是", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The question list is serialized with fastjson together with the elapsed time
                    // and position, so the paper can later be reopened as unfinished.
                    dbService.saveUnFinishedQuestion(JSON.toJSONString(controller.getQuestions()),
                            controller.getShowTime(), controller.getPosition());
                    AnswerQuestionActivity.super.onBackPressed();
                }
            });
            // 生产对话框
            builder.show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Sends the current url as a web page through the WeChat SDK. Flag 1 uses the question title
     * as the message title; any other flag uses the fixed title. The scene is chosen from the same
     * flag: 0 is a chat session, any other value is the timeline.
     */
    private void share(int flag) {

        WXWebpageObject webpage = new WXWebpageObject();
        // 配置分享的url
        webpage.webpageUrl = url;
        // 初始化一个WXMediaMessage对象与微信运行环境交换数据
        WXMediaMessage msg = new WXMediaMessage(webpage);
        String videoDesc = title;
        // 初始化标题
        if (flag == 1) {
            msg.title = videoDesc;
        } else {
            msg.title = "示例出品";
        }

        // The description is set to context. If title is null, the first equals call throws and
        // the catch sets the fixed fallback description.
        try {
            if (videoDesc.equals("null") || videoDesc.equals("") || videoDesc == null) {
                msg.description = context;
            } else {
                msg.description = context;
            }

        } catch (Exception e) {
            e.printStackTrace();
            msg.description = "来自示例出品分享";
        }
        // While imageShare is empty the launcher icon is the thumbnail. Otherwise the downloaded
        // file is decoded at reduced size, and a null decode leaves the message without a
        // thumbnail. Each bitmap is recycled right after setThumbImage.
        try {
            if (imageShare.equals("")) {
                Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                msg.setThumbImage(thumb);
                thumb.recycle();
            } else {
                Bitmap thumb = this.revitionImageSize(imageShare, 2);
                if (thumb != null) {
                    msg.setThumbImage(thumb);
                    thumb.recycle();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Tags the request with a transaction string built from its type and the current time.
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        wxApi.sendReq(req);
    }

    /**
     * Returns the type followed by the current millisecond count, for example "webpage" plus
     * digits, or just the digits when type is null.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Shows a toast when the app is not found and returns whether it was found.
     */
    public boolean isWeixin() {
        boolean haveWX = false;
        if (isInstallByread("com.tencent.mm")) {
            haveWX = true;
        } else {
            Toast.makeText(this, "你还未安装微信，请先安装微信", Toast.LENGTH_SHORT).show();
        }
        return haveWX;
    }

    /**
     * Tests only whether that package's data directory exists on disk.
     */
    private boolean isInstallByread(String packageName) {
        return new File("/data/data/" + packageName).exists();
    }

    /**
     * 分享监听器
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        // Routes popup buttons by ID. The two WeChat buttons go to share(1) and share(0). QQ,
        // QZone and Sina use Umeng ShareAction with title as text, url as target and the onCreate
        // image; only QQ also sets context as the share title.
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.share_weixin_quan:
                    share(1);
                    break;
                case R.id.share_weixin_haoyou:
                    share(0);
                    break;
                case R.id.qq:
                    new ShareAction(AnswerQuestionActivity.this).setPlatform(SHARE_MEDIA.QQ)
                            .setCallback(umShareListener).withText(title).withTargetUrl(url).withMedia(image)
                            .withTitle(context).share();
                    break;
                case R.id.qq_kongjian:
                    new ShareAction(AnswerQuestionActivity.this).setPlatform(SHARE_MEDIA.QZONE)
                            .setCallback(umShareListener).withText(title).withTargetUrl(url).withMedia(image).share();
                    break;
                case R.id.xinlang_share:
                    new ShareAction(AnswerQuestionActivity.this).setPlatform(SHARE_MEDIA.SINA)
                            .setCallback(umShareListener).withText(title).withTargetUrl(url).withMedia(image).share();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Each Umeng outcome only shows a toast naming the platform; nothing else depends on it.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {

            Toast.makeText(AnswerQuestionActivity.this, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(AnswerQuestionActivity.this, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(AnswerQuestionActivity.this, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * A first pass decodes only the bounds. Then the smallest shift i is found with width >> i ≤
     * 600/size and height >> i ≤ 800/size, and the image is decoded with inSampleSize 2^i. With
     * size 2 the limit is 300×400: a 1200×1600 file fails at i = 0 and 1 and passes at i = 2,
     * giving inSampleSize 4.
     */
    public static Bitmap revitionImageSize(String path, int size) throws IOException {
        BufferedInputStream in = new BufferedInputStream(new FileInputStream(new File(path)));

        // 下面是对流的处理
        BitmapFactory.Options options = new BitmapFactory.Options();

        // With bounds-only decoding, decodeStream allocates no pixels and just fills outWidth and
        // outHeight.
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeStream(in, null, options);
        in.close();
        int i = 0;

        Bitmap bigbitmap = null;
        // 找到能把图片缩到限定尺寸内的最小采样倍数
        while (true) {
            if ((options.outWidth >> i <= 600 / size) && (options.outHeight >> i <= 800 / size)) {
                in = new BufferedInputStream(new FileInputStream(new File(path)));
                // 2^i matches the shift used in the size test, so the decoded bitmap fits the
                // limits the loop checked.
                options.inSampleSize = (int) Math.pow(2.0D, i);
                options.inJustDecodeBounds = false;

                try {
                    bigbitmap = BitmapFactory.decodeStream(in, null, options);
                } catch (OutOfMemoryError e) {
                    // On OutOfMemoryError bigbitmap stays null and null is returned, which share()
                    // treats as no thumbnail.
                    System.out.println("OutOfMemoryError___内存溢出了!!");
                }

                in.close();
                break;
            }
            i += 1;
        }
        return bigbitmap;
    }
}

/*
 * Shows the home screen. It loads advertising images from the server into a Gallery carousel, with
 * one RadioButton dot per image, and rotates the carousel on a timer. It also routes the menu
 * buttons to other activities. The rotation runs in two stages: PictrueThread advances the shared
 * index persition on a single-thread scheduled executor, then posts message 1 to mHandler, which
 * calls gallery.setSelection on the thread that created the fragment. That selection fires osl,
 * which checks the matching dot. The simulated-exam button opens a dialog that either resumes an
 * unfinished paper saved in DbService or fetches a new paper for a chosen subject. Both paths load
 * the questions into the application's answer controller and then open AnswerQuestionActivity.
 */
package com.pelredor.dsexamination.ui.activity.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pelredor.dsexamination.application.MyApplication;
import com.pelredor.dsexamination.config.QuestionConfig;
import com.pelredor.dsexamination.control.db.DbService;
import com.pelredor.dsexamination.control.domin.AdImg;
import com.pelredor.dsexamination.control.domin.Question;
import com.pelredor.dsexamination.control.domin.Return;
import com.pelredor.dsexamination.control.domin.Subject;
import com.pelredor.dsexamination.control.interfaces.AdministratorHttpDao;
import com.pelredor.dsexamination.control.interfaces.QuestionHttpDao;
import com.pelredor.dsexamination.control.parserjson.BaseParserJson;
import com.pelredor.dsexamination.ui.activity.AnswerQuestionActivity;
import com.pelredor.dsexamination.ui.activity.MyDeskActivity;
import com.pelredor.dsexamination.ui.activity.QuestionsListActivity;
import com.pelredor.dsexamination.ui.activity.UnitActivity;
import com.pelredor.dsexamination.ui.activity.adapter.NewBaseAdapter;
import com.pelredor.dsexaminationyao.R;
import com.pelredor.frame.util.ActivityUtils;
import com.pelredor.frame.util.DebugUtils;
import com.pelredor.frame.util.HttpUtil;
import com.pelredor.frame.util.ImageLoaderUtils;
import com.pelredor.frame.util.StringUtils;
import com.pelredor.frame.util.ToastUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galvivia.dsexamination.activity.CourseListActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class HomeFragment extends BaseFragment {
    /**
     * Set in onCreate and used by every request, adapter and navigation call afterwards, so
     * nothing below may run before onCreate.
     */
    private Activity mContext;
    @ViewInject(R.id.gallery_showimg)
    Gallery gallery;
    @ViewInject(R.id.rg_abs)
    RadioGroup radioGroup;
    /**
     * Static, so it is shared by every HomeFragment instance. It is replaced on each successful ad
     * response and read by the adapter, the dot builder and the rotation runnable.
     */
    public static List<AdImg> adImgs = null;
    private ABSAdapter absAdapter;
    private List<Subject> courseList = null;
    /**
     * Carousel index written on the executor thread in PictrueThread and read on the handler's
     * thread in handleMessage.
     */
    private int persition;
    /**
     * Kept so the inner adapter can inflate gallery items after onCreateView returns.
     */
    private LayoutInflater inflater;
    private AdministratorHttpDao administratorDao;
    private QuestionHttpDao questionDao;
    /**
     * Created by startABS and shut down in onDestroyView.
     */
    private ScheduledExecutorService scheduledExecutorService;

    /**
     * Returns a new fragment on each call with no arguments bundle, so all setup happens in the
     * lifecycle methods.
     */
    public static HomeFragment getInstance() {
        HomeFragment homeFragment = new HomeFragment();
        return homeFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        this.inflater = inflater;
        // Fills the @ViewInject fields and binds onClicker. This must run before gallery or
        // radioGroup is touched.
        ViewUtils.inject(this,view);

        // 去获取轮播广告栏的信息
        administratorDao = AdministratorHttpDao.getInstance(mContext);
        // The request is asynchronous, so the listener below is already attached when the response
        // arrives and builds the carousel.
        getAdImg();
        // Fires for both user swipes and the handler's setSelection calls, keeping the dot in step
        // with the gallery in both cases.
        gallery.setOnItemSelectedListener(osl);


        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The rotation stops with the view; onCreateView loads the ads and starts it again.
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdown();
        }
        // Drops any rotation message still queued, so setSelection is not called on a gallery
        // whose view is gone.
        mHandler.removeMessages(1);
    }


    /**
     * 功能描述: 获取广告轮播栏的张数及图片地址
     */
    private void getAdImg() {
        RequestParams requestParams = new RequestParams();
        // The current user's subject goes in as kcid. The userId is appended straight to the URL
        // instead of being added to the params.
        requestParams.addQueryStringParameter("kcid",MyApplication.getmInstance().getCurrentUser().getSubject());

        HttpUtil.getInstance(mContext)
                .post(com.pelredor.dsexamination.config.HttpConfig.ACTION_GET_ADVERTISING + "?userId=" + MyApplication.getmInstance().getCurrentUser().getUserId()
                        , requestParams
                        , new RequestCallBack<String>() {
                            @Override
                            public void onSuccess(ResponseInfo<String> info) {
                                // The response is parsed twice: once for the status check, then
                                // again, only when the check passes, to read the advertisings
                                // array as AdImg objects.
                                Return<Object> ret = BaseParserJson.parserJsonByT(info.result);
                                if (ret.isCheckedOk()) {
                                    adImgs = JSON.parseArray(JSON.parseObject(info.result)
                                            .getJSONArray("advertisings").toJSONString(), AdImg.class);
                                    // 有图片需要下载
                                    setAdFragments();
                                }
                            }

                            @Override
                            public void onFailure(HttpException e, String s) {

                            }
                        });
    }

    /**
     * 功能描述: 根据广告图片个数设置轮播导航的小点，并启动线程开始轮播
     */
    private void setAdFragments() {
        setHeaderShow();
        startABS();
    }

    /**
     * Holds the last dialog shown by courseDialog, so the button and grid handlers can dismiss it.
     */
    AlertDialog dialog = null;

    /**
     * <p>创建考试科目列表</p>
     */
    private void courseDialog() {
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_course_seleced, null);
        TextView msg = (TextView) dialogView.findViewById(R.id.dialog_course_msg);
        GridView gv = (GridView) dialogView.findViewById(R.id.dialog_course_grid);
        Button btn = (Button) dialogView.findViewById(R.id.dialog_course_jx);
        TextView tv = (TextView) dialogView.findViewById(R.id.dialog_course_re);
        final DbService dbService=DbService.getInstance(mContext);
        List<String> lis = new ArrayList<String>();
        // Names are copied in courseList order, so a grid position is also the index into
        // courseList used by the click handler.
        courseList = MyApplication.getmInstance().getCourseList();
        for (int i = 0; i < courseList.size(); i++) {
            lis.add(courseList.get(i).getSubjectName());
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The title shows the current user's subject name in parentheses.
        builder.setTitle("考试模拟（"+MyApplication.getmInstance().getCurrentUser().getSubjectName()+"）");
        // If a saved unfinished paper exists, the continue button and its hint are shown with the
        // notice; otherwise the message asks for a subject.
        boolean isSavedUnFinishedQuestion= dbService.isSavedUnFinishedQuestion();
        if(isSavedUnFinishedQuestion){ //检查是否保存有未完成的试题
            msg.setText("您还有未完成的试题，是否继续作答。");
            btn.setVisibility(View.VISIBLE);
            tv.setVisibility(View.VISIBLE);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MyApplication.getmInstance().hasLogin(mContext)) {
                        // 恢复保存的未完成试题及作答进度
                        MyApplication.getmInstance().getAnswerQuestionController()
                                .setQuestions(JSON.parseArray(dbService.getUnfinishedQuestion(), Question.class));
                        MyApplication.getmInstance().getAnswerQuestionController()
                                .setQuestionFlag(QuestionConfig.FLAG_UNFINISHED_QUESTION);
                        MyApplication.getmInstance().getAnswerQuestionController().setShowTime(dbService.getUnfinishedQuestionTime());
                        MyApplication.getmInstance().getAnswerQuestionController().setPosition(dbService.getUnfinishedQuestionPosition());
                        dbService.deleteUnFinishedQuestion();
                        ActivityUtils.startActivity(mContext,
                                AnswerQuestionActivity.class);
                        if(dialog!=null){
                            dialog.dismiss();
                        }
                    }
                }
            });

        } else {
            msg.setText("请选择试题科目");
        }
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a subject starts a fresh model paper. It sets both controller flags,
                // stores the subject name in the static field and discards any saved unfinished
                // paper before the new one is requested.
                MyApplication.getmInstance().getAnswerQuestionController()
                        .setQuestionFlag(QuestionConfig.FLAG_MODEL_QUESTION);
                MyApplication.getmInstance().getAnswerQuestionController()
                        .setBigQuestionFlag(QuestionConfig.FLAG_BIG_QUSTION_SHIJIAN);

                String s=courseList.get(position).getSubjectName();
                MyApplication.Big_Ques_Name = s;
                dbService.deleteUnFinishedQuestion();
                // 按所选科目获取试题
                getQuestionBySetQustion(null, null
                        , MyApplication.getmInstance().getCurrentUser().getSubject(), courseList.get(position).getSubjectId(), null);
                if(dialog!=null){
                    dialog.dismiss();
                }
            }
        });
        ArrayAdapter<String> ar = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, lis);
        gv.setAdapter(ar);
        builder.setView(dialogView);
        builder.create();
        // show() returns the dialog actually on screen, and that is the one the handlers dismiss.
        dialog = builder.show();
    }

    @OnClick({R.id.moduleExercise,
            R.id.simulatedExam,
            R.id.zhentiTraining,
            R.id.denseExamQuestions,
            R.id.myDesk,
            R.id.myClass})
    public void onClicker(View v) {
        switch (v.getId()) {

            case R.id.moduleExercise://单元练习
                ActivityUtils.startActivity(mContext, UnitActivity.class);
                break;

            // The exam dialog opens only when hasLogin passes; otherwise nothing happens here.
            case R.id.simulatedExam://模拟考试
                if (MyApplication.getmInstance().hasLogin(mContext)) {
                    courseDialog();
                }
                break;
            case R.id.zhentiTraining:
                // The flag is set before the call because turnToQuestionListDialog reads it back
                // to decide whether to navigate.
                MyApplication.getmInstance().getAnswerQuestionController().setQuestionFlag(QuestionConfig.FLAG_ZHENTI_QUESTION);
                turnToQuestionListDialog();
                break;
            case R.id.denseExamQuestions:
                MyApplication.getmInstance().getAnswerQuestionController().setQuestionFlag(QuestionConfig.FLAG_KAOQIAN_QUESTION);
                turnToQuestionListDialog();
                break;
            case R.id.myDesk:
                ActivityUtils.startActivity(mContext, MyDeskActivity.class);
                break;
            case R.id.myClass://我的课程
                ActivityUtils.startActivity(mContext, CourseListActivity.class);
                break;
            default:
                break;

        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }


    /**
     * 跳到试题列表
     */
    private void turnToQuestionListDialog() {
        // Both accepted flags open the same list activity, which presumably tells them apart
        // through the controller flag. Any other flag leaves this method without starting
        // anything.
        if (MyApplication.getmInstance().getAnswerQuestionController().getQuestionFlag() == QuestionConfig.FLAG_ZHENTI_QUESTION) {
            ActivityUtils.startActivity(mContext, QuestionsListActivity.class);
        } else if (MyApplication.getmInstance().getAnswerQuestionController().getQuestionFlag() == QuestionConfig.FLAG_KAOQIAN_QUESTION) {
            ActivityUtils.startActivity(mContext, QuestionsListActivity.class);
        }
    }

    /**
     * <p>根据所选的科目和知识点（若有）从服务器上去获取问题</p>
     */
    private void getQuestionBySetQustion(String questionType, String topicId, String courseID
            , String bigTypeID, String KnowTypeID) {
        // When checkNetwork fails, the method returns without a request, a progress dialog or a
        // message.
        if (HttpUtil.getInstance(mContext).checkNetwork()) {
            if (questionDao == null) {
                questionDao = QuestionHttpDao.getInstance(mContext);
            }

            RequestParams requestParams = new RequestParams();
            // Each optional filter is added only when non-empty. From courseDialog only courseID
            // and bigTypeID pass this test.
            if (!StringUtils.isEmpty(questionType)) {
                requestParams.addQueryStringParameter("questionType", questionType);
            }

            if (!StringUtils.isEmpty(topicId)) {
                requestParams.addQueryStringParameter("topicId", topicId);
            }
            logMsg("bigTypeID = " + bigTypeID);

            if (!StringUtils.isEmpty(courseID)) {
                requestParams.addQueryStringParameter("courseID", courseID);
            }

            if (!StringUtils.isEmpty(bigTypeID)) {
                requestParams.addQueryStringParameter("bigTypeID", bigTypeID);
            }
            if (!StringUtils.isEmpty(KnowTypeID)) {
                requestParams.addQueryStringParameter("KnowTypeID", KnowTypeID);
            }

            // quesCount and userId are sent on every request, both taken from the current user.
            requestParams.addQueryStringParameter("quesCount", MyApplication.getmInstance()
                    .getCurrentUser().getQuesCount());

            requestParams.addQueryStringParameter("userId", MyApplication.getmInstance()
                    .getCurrentUser().getUserId());

            // The progress dialog is dismissed in both onSuccess and onFailure, so each outcome
            // closes it.
            showProgressDialog();
            RequestCallBack<String> callback = new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> info) {
                    dismissProgressDialog();
                    DebugUtils.logMsg("返回的试题\n" + info.result);
                    Return<Object> ret = BaseParserJson.parserJsonByT(info.result);
                    // On success the question array is loaded into the controller before
                    // AnswerQuestionActivity starts. Otherwise the server's retMsg is shown as a
                    // toast.
                    if (ret.isCheckedOk()) {
                        MyApplication.getmInstance().getAnswerQuestionController().setQuestions(
                                JSON.parseArray(JSON.parseObject(info.result).getJSONArray("question")
                                        .toString(), Question.class));
                        ActivityUtils.startActivity(mContext, AnswerQuestionActivity.class);
                    } else {
                        ToastUtils.toastMsg(mContext, ret.getRetMsg());
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    dismissProgressDialog();
                    ToastUtils.toastMsg(mContext, "访问服务器失败，请稍后再试");
                }
            };

            questionDao.getQuestion(requestParams, callback);
        }
    }

    /**
     * 功能描述: 设置轮播界面以及byRadiogroup
     */
    private void setHeaderShow() {
        gallery.setFocusable(true);

        // The adapter gets the current static list, so this must run after adImgs has been
        // assigned in onSuccess.
        absAdapter = new ABSAdapter(adImgs, mContext);
        gallery.setAdapter(absAdapter);


        // ----------------------建立Radiogroup的点-----------------------------------------
        for (int i = 0; i < adImgs.size(); i++) {
            RadioButton rb = new RadioButton(mContext);
            rb.setButtonDrawable(R.drawable.radio_one);
            // Each dot is 10 by 10 pixels with a 5-pixel margin on every side.
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(10, 10);
            params.setMargins(5, 5, 5, 5);
            rb.setLayoutParams(params);

            radioGroup.addView(rb);
        }
       /*
        * Radiogroup弄好后默认显示第一个
       */
        try {
            ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
        } catch (Exception e) {

        }

    }

    /**
     * Gallry的移动事件监听器,
     * 用于setSelection,
     * 来正确完成Radiogroup的跟踪。
     */
    AdapterView.OnItemSelectedListener osl = new AdapterView.OnItemSelectedListener() {

        // arg2 is the selected gallery position. Checking the dot at the same index makes the
        // RadioGroup uncheck the previously checked dot.
        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                                   long arg3) {
            ((RadioButton) radioGroup.getChildAt(arg2)).setChecked(true);
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {

        }
    };


    /**
     * 设置轮播图适配器
     */
    class ABSAdapter extends NewBaseAdapter<AdImg> {

        /**
         * Created once per adapter and initialised in the constructor, while the images themselves
         * are set through the Fresco view's URI.
         */
        ImageLoaderUtils imageLoader = new ImageLoaderUtils(mContext);

        public ABSAdapter(List<AdImg> list, Context context) {
            super(list, context);
            imageLoader.initBitmapUtils();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // An item view is built and given its image only when convertView is null. It is full
            // width, takes its height from the height_ad_img dimension, and its image is stretched
            // with FIT_XY.
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.gallery_layout, null);
                SimpleDraweeView iv_gallery_photo = (SimpleDraweeView) view.findViewById(R.id.iv_gallery_photo);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout
                        .LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.height_ad_img));
                iv_gallery_photo.setLayoutParams(layoutParams);

                Uri uri=Uri.parse(list.get(position).getAdvertisingImg());
                iv_gallery_photo.setImageURI(uri);

                iv_gallery_photo.setScaleType(ImageView.ScaleType.FIT_XY);
            }
            return view;
        }
    }

    /**
     * Scheduled by startABS. Each run advances the index and asks the handler to apply it.
     */
    class PictrueThread implements Runnable {

        @Override
        public void run() {
            if (adImgs != null && !adImgs.isEmpty()) {
                // Advances the carousel index and wraps back to zero after the last image. With 4
                // images the index goes 1, 2, 3, 0, 1, one step every 3 seconds. This runs on the
                // executor thread, so it must not touch views directly. Ads that never loaded or
                // loaded empty leave the index as it is.
                persition = (persition + 1) % adImgs.size();
            }
            // The message is sent even when the index did not change, so the gallery is reselected
            // at its current position.
            mHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Created without a looper argument, so it binds to the looper of the thread that constructs
     * the fragment, and setSelection runs there instead of on the executor thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Moving the gallery here triggers osl, which checks the dot at the new
                    // position.
                    gallery.setSelection(persition);
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * <p>启动广告图片的定时轮播</p>
     */
    private void startABS() {
        // A new executor is created only when none exists or the previous one was shut down.
        // Repeated ad loads therefore do not stack timers, and a rebuilt view restarts rotation.
        if (this.scheduledExecutorService == null || this.scheduledExecutorService.isShutdown()) {
            this.scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
            // The first advance comes 1 second after start and then every 3 seconds at a fixed
            // rate, for example at 1, 4, 7 and 10 seconds.
            this.scheduledExecutorService.scheduleAtFixedRate(new HomeFragment.PictrueThread(), 1, 3, TimeUnit.SECONDS);
        }
    }
}

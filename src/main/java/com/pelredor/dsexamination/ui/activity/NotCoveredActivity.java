/*
 * Lists the knowledge points of the user's subject that have not been covered, fetched from the
 * server, and starts a unit exercise for a tapped point. onCreate pads the ListView with blank
 * header and footer views, binds UnitExamAdapter to the knowledgePoits list and requests the
 * points. The points are appended to that same list, and the adapter is then notified. A tap opens
 * a single-choice dialog whose pick sets the number of questions. getUnitExercises then loads that
 * many questions for the point's id into the shared answer-question controller, flags them as a
 * unit set and opens AnswerQuestionActivity.
 */
package com.pelredor.dsexamination.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelredor.dsexamination.application.MyApplication;
import com.pelredor.dsexamination.config.QuestionConfig;
import com.pelredor.dsexamination.control.domin.KnowledgePoits;
import com.pelredor.dsexamination.control.domin.Question;
import com.pelredor.dsexamination.control.domin.Return;
import com.pelredor.dsexamination.control.interfaces.QuestionHttpDao;
import com.pelredor.dsexamination.control.parserjson.BaseParserJson;
import com.pelredor.dsexamination.ui.activity.adapter.UnitExamAdapter;
import com.pelredor.dsexaminationyao.R;
import com.pelredor.frame.util.ActivityUtils;
import com.pelredor.frame.util.DebugUtils;
import com.pelredor.frame.util.HttpUtil;
import com.pelredor.frame.util.ToastUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 未涉及的知识点页面
 */
public class NotCoveredActivity extends BaseTitleBarActivity implements AdapterView.OnItemClickListener {

    @ViewInject(R.id.lvUnitExam)
    private ListView lvUnitExam;

    private BaseAdapter adapter;
    private List<KnowledgePoits> knowledgePoits;
    /**
     * An index into knowledgePoits, already shifted past the header. The dialog callback reads it
     * later.
     */
    private int selectedPosition;//被点击的位置
    private AlertDialog.Builder builder;
    private QuestionHttpDao questionDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unit_exam);
        setContentView(R.layout.activity_unit_exam);
        setCenterText("未涉及");
        setLeftIcon(R.drawable.icon_back);
        setLeftAsBack();

        questionDao = QuestionHttpDao.getInstance(this);

        // The header and footer are blank spacers, each one margins_middle tall. They shift item
        // positions by one, and onItemClick undoes that shift.
        View headerView = new View(this);
        headerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.margins_middle)));
        lvUnitExam.addHeaderView(headerView);
        //添加脚标
        View footerView = new View(this);
        footerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.margins_middle)));
        lvUnitExam.addFooterView(footerView);
        // The list is created before the adapter and filled in place later, so the adapter built
        // on it is notified rather than replaced.
        knowledgePoits = new ArrayList<>();
        adapter = new UnitExamAdapter(knowledgePoits, this);

        lvUnitExam.setAdapter(adapter);

        getKnowledgePoits();
        lvUnitExam.setOnItemClickListener(this);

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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The ListView counts the header as position 0 and the footer as size+1. For example, with
        // 3 points, positions 1 to 3 map to indexes 0 to 2, and positions 0 and 4 do nothing.
        if (position != 0 && position != knowledgePoits.size() + 1) { // 头和尾不可点击
            selectedPosition = position - 1;
            builder = new AlertDialog.Builder(this);
            // An initial checked item of -1 means nothing is preselected. Choices 0, 1 and 2
            // request 10, 20 and 30 questions, and the dialog is dismissed after any pick.
            builder.setSingleChoiceItems(R.array.random_choice_unit_exam, -1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0: //10
                            getUnitExercises(10, knowledgePoits.get(selectedPosition).getId());
                            break;
                        case 1: //20
                            getUnitExercises(20, knowledgePoits.get(selectedPosition).getId());
                            break;
                        case 2: //30
                            getUnitExercises(30, knowledgePoits.get(selectedPosition).getId());
                            break;
                    }
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }


    /**
     * pageSize is the number of questions, and chapterID is sent only when non-null; courseID is
     * the user's subject, as for the point list.
     */
    private void getUnitExercises(int pageSize, String chapterID) {
        HttpUtil httpUtil = HttpUtil.getInstance(this);
        if (httpUtil.checkNetwork()) {
            RequestParams requestParams = new RequestParams();
            // A null chapter id leaves the parameter out rather than sending an empty value.
            if (chapterID != null)
                requestParams.addQueryStringParameter("chapterID", chapterID);

            requestParams.addQueryStringParameter("pageSize", pageSize + "");
            requestParams.addQueryStringParameter("courseID", MyApplication.getmInstance().getCurrentUser().getSubject());
            showProgressDialog();
            questionDao.getUnitExercises(requestParams, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException e, String s) {
                    dismissProgressDialog();
                    ToastUtils.toastMsg(NotCoveredActivity.this, "访问服务器失败，请稍后再试");
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {

                    dismissProgressDialog();
                    Return<Object> parserRet = BaseParserJson.parserJsonByT(responseInfo.result);
                    DebugUtils.logMsg(responseInfo.result);
                    if (parserRet.isCheckedOk()) {
                        JSONObject parseObject = JSON.parseObject(responseInfo.result);
                        // The question array is turned back into a string and parsed into Question
                        // objects, which are handed to the controller for the answer screen. The
                        // flag is set before the activity starts.
                        MyApplication.getmInstance().getAnswerQuestionController().setQuestions(JSON.parseArray(parseObject.getJSONArray("question").toString(), Question.class));
                        MyApplication.getmInstance().getAnswerQuestionController().setQuestionFlag(QuestionConfig.FLAG_UNIT_QUESTION);
                        MyApplication.getmInstance().getAnswerQuestionController().setChapterPosition(chapterID, 1);
                        ActivityUtils.startActivity(NotCoveredActivity.this, AnswerQuestionActivity.class);

                    } else {
                        // Any reply whose status is not OK shows this fixed no-points message
                        // rather than the server's message.
                        ToastUtils.toastMsg(NotCoveredActivity.this, "没有未涉及知识点");
                    }


                }
            });
        }

    }

    /**
     * 请求知识点
     */
    private void getKnowledgePoits() {
        HttpUtil httpUtil = HttpUtil.getInstance(this);
        // Unlike getUnitExercises, this method shows a toast when there is no network.
        if (!httpUtil.checkNetwork()) {
            ToastUtils.toastMsg(this, "请检查网络连接");
        } else {
            showProgressDialog();
            // The same URL string is logged and then requested. It carries the user id, the
            // subject as courseID and Type fixed at 1.
            DebugUtils.logMsg(com.pelredor.dsexamination.config.HttpConfig.ACTION_GET_NOT_COVERD_KNOW + "?" + "userId=" + MyApplication.getmInstance().getCurrentUser().getUserId() + "&courseID=" + MyApplication.getmInstance().getCurrentUser().getSubject() + "&Type=" + 1);
            httpUtil.get(com.pelredor.dsexamination.config.HttpConfig.ACTION_GET_NOT_COVERD_KNOW + "?" + "userId=" + MyApplication.getmInstance().getCurrentUser().getUserId() + "&courseID=" + MyApplication.getmInstance().getCurrentUser().getSubject() + "&Type=" + 1, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    DebugUtils.logMsg(responseInfo.result);
                    dismissProgressDialog(); //关闭dialog
                    // Parsing runs inside try, so malformed JSON, or a reply without the
                    // knowledgePoits array, ends in a toast instead of an uncaught exception.
                    try {
                        Return<Object> parserRet = BaseParserJson.parserJsonByT(responseInfo.result);
                        if (parserRet.isCheckedOk()) { //成功
                            JSONObject parseObject = JSON.parseObject(responseInfo.result);
                            // addAll appends to the list the adapter was built on. This method is
                            // called once, from onCreate.
                            knowledgePoits.addAll(JSON.parseArray(parseObject.getJSONArray("knowledgePoits").toString(), KnowledgePoits.class));

                            adapter.notifyDataSetChanged();
                        } else {
                            ToastUtils.toastMsg(NotCoveredActivity.this, parserRet.getRetMsg());
                        }
                    } catch (Exception e) {
                        ToastUtils.toastMsg(NotCoveredActivity.this, "服务器访问异常");
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    dismissProgressDialog(); //关闭dialog
                    ToastUtils.toastMsg(NotCoveredActivity.this, "服务器访问失败");
                    DebugUtils.logMsg(s);
                }
            });
        }
    }
}

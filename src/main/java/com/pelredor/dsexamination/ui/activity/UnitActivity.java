/*
 * Loads the current user's knowledge points from the server into a list and lets the user pick
 * one. Tapping a row opens a dialog to choose sequential or random practice. The choice fetches
 * that chapter's questions, resuming from progress saved in the local database. The questions, the
 * unit flag and a starting position go into the application's answer-question controller before
 * AnswerQuestionActivity is opened. The knowledge-point list is shared with the adapter, and a
 * header spacer shifts every row's list position by one, which onItemClick undoes.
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
import com.galvivia.dsexamination.db.MyDatabase;
import com.galvivia.dsexamination.db.UnitExercisesProgress;
import com.galvivia.dsexamination.db.UnitExercisesProgressDao;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * @Title: UnitActivity
 * @Description: 单元练习界面
 */
public class UnitActivity extends BaseTitleBarActivity implements AdapterView.OnItemClickListener {

    @ViewInject(R.id.lvUnitExam)
    private ListView lvUnitExam;
    private QuestionHttpDao questionDao;//请求题目的工具类
    /**
     * The same list instance is given to UnitExamAdapter, so it must be filled in place (addAll)
     * rather than reassigned, or the adapter would keep showing the old list.
     */
    private List<KnowledgePoits> knowledgePoits;//知识点的list
    private BaseAdapter adapter;
    /**
     * selectedPosition is an index into knowledgePoits, not a list row. finishCount is the saved
     * progress for the chapter being opened and is read later by the request callback.
     */
    private int selectedPosition, finishCount = 0;//当前选中的item的position
    private AlertDialog.Builder builder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unit_exam);
        setCenterText("单元练习");
        setLeftIcon(R.drawable.icon_back);
        setLeftAsBack();
        questionDao = QuestionHttpDao.getInstance(this);
        // Blank spacer views of margins_middle height go above and below the rows. The header
        // takes list position 0, so each data row sits one position after its index.
        View headView = new View(this);
        headView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelOffset(R.dimen.margins_middle)));
        lvUnitExam.addHeaderView(headView);

        View footView = new View(this);
        footView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelOffset(R.dimen.margins_middle)));
        lvUnitExam.addFooterView(footView);

        // The adapter is attached to the still-empty list, so the screen shows no rows until the
        // asynchronous fetch fills it and notifies.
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

    /**
     * 页面保存前
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, View viw, int postion, long id) {
        // Positions 0 and size + 1 are the header and footer and are ignored. For example, with 3
        // points, rows 1 to 3 map to indices 0 to 2, and row 4 is the footer.
        if (postion != 0 && postion != knowledgePoits.size() + 1) {
            // Kept in a field because the dialog's button listeners run later and read it from
            // there.
            selectedPosition = postion - 1;

            builder = new AlertDialog.Builder(this);
            builder.setMessage("请选择出题方式");
            builder.setNegativeButton("顺序练习", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Sequential practice uses type 1 and a page size of 50. The point's count
                    // string is parsed with Integer.valueOf as the chapter total, which throws
                    // NumberFormatException if it is not numeric.
                    getUnitExercises(1, 1, 50, Integer.valueOf(knowledgePoits.get(selectedPosition).getCount()), knowledgePoits.get(selectedPosition).getId());
                }
            });
            builder.setPositiveButton("随机出题", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Random practice uses type 2 and a page size of 20, with the same total and
                    // chapter id.
                    getUnitExercises(2, 0, 20, Integer.valueOf(knowledgePoits.get(selectedPosition).getCount()), knowledgePoits.get(selectedPosition).getId());
                }
            });
            builder.show();

        }
    }

    /**
     * 获取知识点
     */
    private void getKnowledgePoits() {
        // Without a network nothing is requested and the list stays empty.
        if (HttpUtil.getInstance(this).checkNetwork()) {
            showProgressDialog();
            questionDao.getKnowledgePoits(MyApplication.getmInstance().getCurrentUser().getUserId(), new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> arg0) {
                    dismissProgressDialog();
                    DebugUtils.logMsg(arg0.result);
                    // Any parse or data error leaves the list empty and says so in a toast.
                    try {
                        //传数据，之后检验数据，保存数据，返回到知识点的list
                        Return serverReturn = BaseParserJson.parserJsonByT(arg0.result);
                        if (serverReturn.isCheckedOk()) {
                            // The raw response is parsed a second time to extract the
                            // "knowledgePoits" array, which is appended and then shown by
                            // notifying the adapter.
                            knowledgePoits.addAll(JSON.parseArray(JSON.parseObject(arg0.result).getJSONArray("knowledgePoits").toString(),
                                    KnowledgePoits.class));
                            adapter.notifyDataSetChanged();
                        } else {
                            ToastUtils.toastMsg(UnitActivity.this, serverReturn.getRetMsg());
                        }
                    } catch (Exception e) {
                        ToastUtils.toastMsg(UnitActivity.this, "服务器访问异常");
                    }
                }

                @Override
                public void onFailure(HttpException arg0, String arg1) {
                    // A transport failure only closes the progress dialog, leaving the list empty
                    // with no message.
                    dismissProgressDialog();
                }
            });
        }
    }

    /**
     * 获取自己的单元练习题
     *
     * @param type     1获取传进来questionID后面的pagesize道题, 2随机出题
     * @param pageSize 获取多少道题
     */
    @SuppressWarnings("unchecked")
    private void getUnitExercises(int type, int questionId, int pageSize, int total, String chapterId) {
        if (HttpUtil.getInstance(this).checkNetwork()) {

            // Looks up the saved progress row for the current subject and this chapter; unique()
            // expects at most one matching row.
            UnitExercisesProgress exercisesProgress = MyDatabase.getDaoSession(this).getUnitExercisesProgressDao()
                    .queryBuilder().where(UnitExercisesProgressDao.Properties.SubjectId.eq(MyApplication.getmInstance().getCurrentUser().getSubject()),
                            UnitExercisesProgressDao.Properties.ChapterID.eq(chapterId)).unique();
            // With no saved row, the request starts from question id "1".
            String lastQuestionId = "1";
            if (exercisesProgress == null) {//数据库中不存在纪录
                lastQuestionId = "1";
            } else {
                lastQuestionId = exercisesProgress.getLastQuestionId();
            }
            finishCount = 0;
            // Saved progress is kept only while it is below the chapter total. For example, with
            // total 30 and 12 saved, finishCount is 12 and the position sent later is 13. With 30
            // saved it resets to 0, so the position is 1.
            if (exercisesProgress != null && exercisesProgress.getFinishCount() < total) {
                finishCount = exercisesProgress.getFinishCount();
            }

            RequestParams params = new RequestParams();
            // The chapterID parameter is left out entirely when the id is null.
            if (chapterId != null) {
                params.addQueryStringParameter("chapterID", chapterId);
            }
            params.addQueryStringParameter("getType", type + "");// 标记，1：获取顺序题，2：获取随机题
            // The question id sent to the server comes from the saved progress, or "1" if there is
            // none.
            params.addQueryStringParameter("questionID", lastQuestionId);
            params.addQueryStringParameter("pageSize", pageSize + "");//每次获取题目的数量
            params.addQueryStringParameter("courseID", MyApplication.getmInstance().getCurrentUser().getSubject());
            params.addQueryStringParameter("userId", MyApplication.getmInstance().getCurrentUser().getUserId());
            logMsg("获取单元练习题 = " + params.getQueryStringParams());
            showProgressDialog();
            questionDao.getUnitExercises(params, new RequestCallBack<String>() {

                @Override
                public void onFailure(HttpException arg0, String arg1) {
                    dismissProgressDialog();
                }

                @Override
                public void onSuccess(ResponseInfo<String> arg0) {
                    // No try/catch surrounds this parsing.
                    Return serverReturn = BaseParserJson.parserJsonByT(arg0.result);
                    DebugUtils.logMsg(arg0.result);
                    if (serverReturn.isCheckedOk()) {
                        // 获取单元练习的题目列表进行解析
                        MyApplication.getmInstance().getAnswerQuestionController().setQuestions(
                                JSON.parseArray(JSON.parseObject(arg0.result).getJSONArray("question").toString(), Question.class));
                        MyApplication.getmInstance().getAnswerQuestionController().setQuestionFlag(QuestionConfig.FLAG_UNIT_QUESTION);
                        MyApplication.getmInstance().getAnswerQuestionController().setChapterPosition(chapterId, finishCount + 1);
                        ActivityUtils.startActivity(UnitActivity.this, AnswerQuestionActivity.class);
                    } else {
                        ToastUtils.toastMsg(UnitActivity.this, serverReturn.getRetMsg());
                    }
                    // The progress dialog is closed after either branch, after the next activity
                    // has been requested.
                    dismissProgressDialog();
                }
            });
        }
    }

}

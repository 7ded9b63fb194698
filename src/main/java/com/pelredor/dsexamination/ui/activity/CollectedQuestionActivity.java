/*
 * Shows collected questions grouped by knowledge point and opens a chosen group in the answer
 * screen. For members, onCreate fetches the server's collected questions and stores in the local
 * DbService database any that are not yet collected there. It then builds rows: for each distinct
 * big-question ID, one row per KnowCollected that the database returns for it. know and
 * questionList are filled in step, so a row position picks both a knowledge point and the question
 * whose big-question ID identifies its group. A tap loads that group's questions from the database
 * into the application's answer controller and starts AnswerQuestionActivity.
 */
package com.pelredor.dsexamination.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.pelredor.dsexamination.application.MyApplication;
import com.pelredor.dsexamination.config.QuestionConfig;
import com.pelredor.dsexamination.control.db.DbService;
import com.pelredor.dsexamination.control.domin.KnowCollected;
import com.pelredor.dsexamination.control.domin.Question;
import com.pelredor.dsexamination.control.domin.Return;
import com.pelredor.dsexamination.control.parserjson.BaseParserJson;
import com.pelredor.dsexamination.ui.activity.adapter.CollectedKnowAdapter;
import com.pelredor.dsexaminationyao.R;
import com.pelredor.frame.util.ActivityUtils;
import com.pelredor.frame.util.DebugUtils;
import com.pelredor.frame.util.HttpUtil;
import com.pelredor.frame.util.ToastUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏的试题
 */
public class CollectedQuestionActivity extends BaseTitleBarActivity {


    @ViewInject(R.id.lvKnow)
    private ListView lvKnow;
    private BaseAdapter adapter;
    /**
     * Rows shown by the adapter, kept at the same positions as questionList.
     */
    List<KnowCollected> know;
    /**
     * Entry i is the fetched question that produced row i; only its big-question ID is used, on
     * click.
     */
    List<Question> questionList = new ArrayList<>();
    /**
     * Big-question IDs already turned into rows, so a group is expanded only once even when
     * several fetched questions share it.
     */
    List<String> bigQuesIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collected_question);
        setLeftIcon(R.drawable.icon_back);
        setLeftAsBack();
        setCenterText("试题收藏");
        know = new ArrayList<>();
        // Adapter setup is wrapped so that any exception is swallowed; the list starts empty until
        // the server responds.
        try {
            adapter = new CollectedKnowAdapter(know, this);
            lvKnow.setAdapter(adapter);
            lvKnow.setOnItemClickListener(itemListener);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
        // Only members fetch; for anyone else the list stays empty.
        if (MyApplication.getmInstance().isMember()){
            getCollectedFromService();//获取云平台上收藏的试题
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

    AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            DbService dbService = DbService.getInstance(CollectedQuestionActivity.this);
            KnowCollected knowCollected = CollectedQuestionActivity.this.know.get(position);
            // The questions come from the local database, selected by the row's knowledge name
            // plus the big-question ID at the same position in questionList.
            final List<Question> questionByKnow = dbService.getQuestionByKnow(knowCollected.name,CollectedQuestionActivity.this.questionList.get(position).getBigQuesID());
            // This loop only logs each question's id and text.
            for (int i = 0; i < questionByKnow.size(); i++) {
                DebugUtils.logMsg(questionByKnow.get(i).getId());
                DebugUtils.logMsg(questionByKnow.get(i).getQuestion());
            }
            // The questions and the collected-question flag are stored on the shared controller
            // before the answer screen starts.
            MyApplication.getmInstance().getAnswerQuestionController().setQuestions(questionByKnow);
            MyApplication.getmInstance().getAnswerQuestionController().setQuestionFlag(QuestionConfig.FLAG_COLLECTED_QUESTION);
            ActivityUtils.startActivity(CollectedQuestionActivity.this, AnswerQuestionActivity.class);
        }
    };

    private void getCollectedFromService() {
        HttpUtil httpUtil = HttpUtil.getInstance(CollectedQuestionActivity.this);
        if (!httpUtil.checkNetwork()) {
            ToastUtils.toastMsg(this, "请检查网络连接");
        } else {
            showProgressDialog();
            httpUtil.get(com.pelredor.dsexamination.config.HttpConfig.ACTION_GET_COLLECTION_QUESTION + "?userId=" + MyApplication.getmInstance().getCurrentUser().getUserId(), new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    dismissProgressDialog();
                    DebugUtils.logMsg("收藏的试题\n"+responseInfo.result);
                    Return<Object> ret = BaseParserJson.parserJsonByT(responseInfo.result);
                    if (ret.isCheckedOk()) {
                        know.clear();
                        // Questions are read from the response's "question" array.
                        List<Question> parseArray = JSON.parseArray(JSON.parseObject(responseInfo.result).getJSONArray("question").toString(), Question.class);
                        for (int i = 0; i < parseArray.size(); i++) {
                            DbService dbService = DbService.getInstance(CollectedQuestionActivity.this);
                            Question question = parseArray.get(i);
                            // A question is inserted only if it is not already collected locally,
                            // so repeat visits do not duplicate local entries.
                            if (!dbService.isQuestionCollected(question.getId())) {//如果本地还没有收藏该习题
                                logMsg("把网络上收藏的习题同步到本地 = "+question.getKnowName()+question.getBigQuesID());
                                dbService.insertQuestion(question);
                            }
                        }
                        // 每个大类的知识点一行，显示本地收藏的数量
                        for (Question question : parseArray) {
                            if (!bigQuesIds.contains(question.getBigQuesID())) {
                                bigQuesIds.add(question.getBigQuesID());
                                for (KnowCollected knowCollected : DbService.getInstance(CollectedQuestionActivity.this).getKnow(question.getBigQuesID())) {
                                    questionList.add(question);
                                    know.add(knowCollected);
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.toastMsg(CollectedQuestionActivity.this, ret.getRetMsg());
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    dismissProgressDialog();
                }
            });
        }

    }
}

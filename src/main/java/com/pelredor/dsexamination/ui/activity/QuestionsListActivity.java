/*
 * Shows a list of question papers for the current user and, on a tap, fetches that paper's
 * questions and opens the answering screen. onCreate reads the question flag held by the
 * application's answer controller to choose the title, and to choose between loading a typed paper
 * list and loading the user's finished papers. Both loads refill the shared questionLists in place
 * and notify the adapter, which reads that same list. A tap records the paper name in the
 * controller, in a static field and in qustionListName. getQuestionBySetQustion then requests the
 * questions, stores them in the controller and starts AnswerQuestionActivity. Each request checks
 * the network first and shows a progress dialog until a callback dismisses it.
 */
package com.pelredor.dsexamination.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pelredor.dsexamination.application.MyApplication;
import com.pelredor.dsexamination.config.QuestionConfig;
import com.pelredor.dsexamination.control.domin.Question;
import com.pelredor.dsexamination.control.domin.QuestionList;
import com.pelredor.dsexamination.control.domin.Return;
import com.pelredor.dsexamination.control.interfaces.QuestionHttpDao;
import com.pelredor.dsexamination.control.parserjson.BaseParserJson;
import com.pelredor.dsexamination.ui.activity.adapter.NewBaseAdapter;
import com.pelredor.dsexaminationyao.R;
import com.pelredor.frame.util.ActivityUtils;
import com.pelredor.frame.util.DebugUtils;
import com.pelredor.frame.util.HttpUtil;
import com.pelredor.frame.util.StringUtils;
import com.pelredor.frame.util.ToastUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class QuestionsListActivity extends BaseTitleBarActivity implements AdapterView.OnItemClickListener {
    /**
     * Backing list handed to the adapter at creation; each load clears and refills this same
     * instance rather than replacing it, so the adapter keeps seeing current data.
     */
    private List<QuestionList> questionLists;
    @ViewInject(R.id.lvInformation)
    private ListView lv;
    private BaseAdapter adapter;

    private QuestionHttpDao questionHttpDao;
    /**
     * Name of the most recently tapped paper; it is set in onItemClick and read later inside the
     * question callback, so it reflects whatever was tapped last when the response arrives.
     */
    private String qustionListName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_information);

        setLeftIcon(R.drawable.icon_back);
        setLeftAsBack();

        questionHttpDao = QuestionHttpDao.getInstance(this);

        questionLists = new ArrayList<QuestionList>();
        adapter = new QuestionListAdapter(questionLists, this);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);

        lv.setDividerHeight(2);
        // The controller's flag decides both the title and which request runs; a value matching
        // none of the three branches leaves the title unset and nothing loaded, so the list stays
        // empty.
        lv.setDivider(getResources().getDrawable(R.drawable.line));
        // 获取QuestionType ,判断是跳转哪个页面
        if (MyApplication.getmInstance().getAnswerQuestionController().getQuestionFlag() == QuestionConfig.FLAG_ZHENTI_QUESTION) {
            // Typed papers and pre-exam papers share getQuestionList, which sends the flag itself
            // as its type parameter; only the finished branch uses a separate request.
            setCenterText("真题训练");
            // 获取真题列表
            getQuestionList();
        } else if (MyApplication.getmInstance().getAnswerQuestionController().getQuestionFlag() == QuestionConfig.FLAG_KAOQIAN_QUESTION) {
            setCenterText("考前密题");
            // 获取考前密题
            getQuestionList();
        } else if (MyApplication.getmInstance().getAnswerQuestionController().getQuestionFlag() == QuestionConfig.FLAG_FINISHED_QUESTION) {
            setCenterText("已完成试题");
            getFinishedQuestionList();
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        // Paired with the call in onPause so the analytics library can bound this activity's
        // visible period.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps do nothing when not logged in. With flag 102 a tap opens the done paper again.
        if (MyApplication.getmInstance().hasLogin(this)) {// 已登录
            // position indexes questionLists directly, which lines up with the rows because the
            // adapter holds this same list instance.
            qustionListName = questionLists.get(position).getTopicName();
            MyApplication.getmInstance().getAnswerQuestionController().setTopicName(qustionListName);
            MyApplication.Big_Ques_Name = qustionListName;
            if (MyApplication.getmInstance().getAnswerQuestionController().getQuestionFlag() == QuestionConfig.FLAG_ZHENTI_QUESTION) {// 真题训练
                // The literal questionType codes here and below are sent as they are; bigTypeID
                // and KnowTypeID are passed as null so those filters are left off.
                getQuestionBySetQustion("3", questionLists.get(position).getTopicId(), MyApplication.getmInstance().getCurrentUser().getSubject(), null, null);
            } else if (MyApplication.getmInstance().getAnswerQuestionController().getQuestionFlag() == QuestionConfig.FLAG_KAOQIAN_QUESTION) {// 考前密题
                // A tap on a pre-exam paper by a non-member falls through with no request and no
                // message.
                if (MyApplication.getmInstance().isMember(this)) {// 已是vip用户
                    getQuestionBySetQustion("4", questionLists.get(position).getTopicId(), MyApplication.getmInstance().getCurrentUser().getSubject(), null, null);
                }
            } else if (MyApplication.getmInstance().getAnswerQuestionController().getQuestionFlag() == QuestionConfig.FLAG_FINISHED_QUESTION) {// 已完成试题
                // With no questionType, finished papers are requested by topicId, course and user
                // only.
                getQuestionBySetQustion(null, questionLists.get(position).getTopicId(), MyApplication.getmInstance().getCurrentUser().getSubject(), null, null);
            }

        }
    }


    /**
     * 获取已完成试题
     */
    private void getFinishedQuestionList() {
        // Without a network only a toast is shown and no request is made.
        if (!HttpUtil.getInstance(this).checkNetwork()) {
            ToastUtils.toastMsg(this, "请检查网络连接");
        } else {
            RequestParams params = new RequestParams();
            // Only userId is sent here; unlike getQuestionList there is no type or course filter.
            params.addQueryStringParameter("userId", MyApplication.getmInstance().getCurrentUser().getUserId());

            showProgressDialog();
            questionHttpDao.getFinishedQuestionList(params, new RequestCallBack<String>() {

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    dismissProgressDialog();
                    // The body is parsed twice: first into a Return to check its status, then
                    // again with fastjson to pull the questionList array into QuestionList
                    // objects.
                    Return<Object> ret = BaseParserJson.parserJsonByT(responseInfo.result);

                    if (ret.isCheckedOk()) {
                        if (questionLists != null) {
                            // Clearing before adding replaces rather than appends, so repeated
                            // loads do not duplicate rows.
                            questionLists.clear();
                        }

                        if (questionLists != null) {
                            questionLists.addAll(JSON.parseArray(
                                    JSON.parseObject(responseInfo.result).getJSONArray("questionList").toJSONString(),
                                    QuestionList.class));
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        // On a failed status the list is left untouched and the server's message
                        // is shown.
                        ToastUtils.toastMsg(QuestionsListActivity.this, ret.getRetMsg());
                    }
                }

                // On failure the dialog is closed and the previous list contents are kept, with a
                // message shown.
                @Override
                public void onFailure(HttpException error, String msg) {
                    dismissProgressDialog();
                    ToastUtils.toastMsg(QuestionsListActivity.this, "访问服务器失败，请稍后再试");
                }
            });
        }
    }

    /**
     * 获取试题列表
     */
    private void getQuestionList() {
        if (!HttpUtil.getInstance(this).checkNetwork()) {
            ToastUtils.toastMsg(this, "请检查网络连接");
        } else {
            RequestParams params = new RequestParams();
            params.addQueryStringParameter("userId", MyApplication.getmInstance().getCurrentUser().getUserId());
            // The integer flag becomes a string by concatenation with an empty string, so the type
            // sent follows whichever onCreate branch called this method.
            params.addQueryStringParameter("type", MyApplication.getmInstance().getAnswerQuestionController().getQuestionFlag() + "");// 试题类型
            params.addQueryStringParameter("courseID", MyApplication.getmInstance().getCurrentUser().getSubject());
            logMsg("type = " + MyApplication.getmInstance().getAnswerQuestionController().getQuestionFlag());
            showProgressDialog();
            questionHttpDao.getQuestionList(params, new RequestCallBack<String>() {

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    dismissProgressDialog();
                    Return<Object> ret = BaseParserJson.parserJsonByT(responseInfo.result);

                    if (ret.isCheckedOk()) {
                        if (questionLists != null) {
                            questionLists.clear();
                        }

                        if (questionLists != null) {
                            // Same status check and second parse as the finished list; the rows
                            // come from the questionList array of the same response body.
                            questionLists.addAll(JSON.parseArray(
                                    JSON.parseObject(responseInfo.result).getJSONArray("questionList").toJSONString(),
                                    QuestionList.class));
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.toastMsg(QuestionsListActivity.this, ret.getRetMsg());
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    dismissProgressDialog();
                    ToastUtils.toastMsg(QuestionsListActivity.this, "访问服务器失败，请稍后再试");
                }
            });
        }
    }

    /**
     * 根据试题类型获取试题
     */
    private void getQuestionBySetQustion(String questionType, String topicId, String courseID, String bigTypeID,
                                         String KnowTypeID) {
        // Unlike the two list loaders, a missing network returns here with no toast, so the tap
        // appears to do nothing.
        if (!HttpUtil.getInstance(this).checkNetwork()) {
            return;
        } else {
            // onCreate normally sets the DAO before any tap can reach here; this fetches it again
            // if it is still null.
            if (questionHttpDao == null) {
                questionHttpDao = QuestionHttpDao.getInstance(this);
            }
            RequestParams params = new RequestParams();
            // Each filter is added only when StringUtils.isEmpty reports it non-empty, so a
            // skipped argument produces no parameter at all.
            if (!StringUtils.isEmpty(questionType)) {
                params.addQueryStringParameter("questionType", questionType);// 试题类型
            }
            if (!StringUtils.isEmpty(topicId)) {
                params.addQueryStringParameter("topicId", topicId);
            }
            if (!StringUtils.isEmpty(courseID)) {
                params.addQueryStringParameter("courseID", courseID);
            }
            if (!StringUtils.isEmpty(bigTypeID)) {
                params.addQueryStringParameter("bigTypeID", bigTypeID);
            }
            if (!StringUtils.isEmpty(KnowTypeID)) {
                params.addQueryStringParameter("KnowTypeID", KnowTypeID);
            }
            // userId is added on every call, whatever filters were given.
            params.addQueryStringParameter("userId", MyApplication.getmInstance().getCurrentUser().getUserId());

            showProgressDialog();

            RequestCallBack<String> callBack = new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    // Logs the raw response body before any parsing.
                    DebugUtils.logMsg("返回的试题" + "\n" + responseInfo.result);
                    Return<Object> ret = BaseParserJson.parserJsonByT(responseInfo.result);

                    if (ret.isCheckedOk()) {
                        // Questions are read from the question array, not questionList, and stored
                        // in the shared controller before the next activity starts.
                        MyApplication.getmInstance().getAnswerQuestionController().setQuestions(
                                JSON.parseArray(JSON.parseObject(responseInfo.result).getJSONArray("question").toString(),
                                        Question.class));

                        // Uses the field at response time, so a second tap before this response
                        // arrives changes the name stored with these questions.
                        MyApplication.getmInstance().getAnswerQuestionController().setQuestionListName(qustionListName);
                        ActivityUtils.startActivity(QuestionsListActivity.this, AnswerQuestionActivity.class);
                    } else {
                        // A failed status shows a modal alert with the server's message instead of
                        // a toast, and the user stays on this screen.
                        AlertDialog.Builder builder = new AlertDialog.Builder(QuestionsListActivity.this);
                        builder.setTitle("提示");
                        builder.setMessage(ret.getRetMsg());
                        builder.setPositiveButton("确定", null);
                        builder.show();
                    }
                    // The progress dialog is closed only after the next activity has been started
                    // or the alert shown.
                    dismissProgressDialog();
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    dismissProgressDialog();
                    ToastUtils.toastMsg(QuestionsListActivity.this, "访问服务器失败，请稍后再试");
                }
            };

            questionHttpDao.getQuestion(params, callBack);

        }

    }

    /**
     * Renders each QuestionList as a name and a description line; list and inflater come from
     * NewBaseAdapter.
     */
    class QuestionListAdapter extends NewBaseAdapter<QuestionList> {

        public QuestionListAdapter(List<QuestionList> list, Context context) {
            super(list, context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and any recycled convertView is ignored.
            convertView = inflater.inflate(R.layout.item_question_list, null);
            TextView topicName = (TextView) convertView.findViewById(R.id.topicName);
            TextView topicDec = (TextView) convertView.findViewById(R.id.topicDec);
            topicName.setText(list.get(position).getTopicName());
            topicDec.setText(list.get(position).getTopicDec());// 试题来源说明

            return convertView;
        }

    }
}

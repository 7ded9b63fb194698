/*
 * Offers four buttons, one for each exam category, to review the user's wrong questions. A tap
 * stores that category's flag in the shared answer-question controller, and getWrongQuestions
 * reads it back as the "type" request parameter, so the flag must be set before the request. On a
 * successful response the questions replace the controller's list and the flag is switched to the
 * wrong-examination flag. AnswerQuestionActivity is then opened.
 */
package com.pelredor.dsexamination.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.pelredor.dsexamination.application.MyApplication;
import com.pelredor.dsexamination.config.QuestionConfig;
import com.pelredor.dsexamination.control.domin.Question;
import com.pelredor.dsexamination.control.domin.Return;
import com.pelredor.dsexamination.control.parserjson.BaseParserJson;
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
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

/**
 * @Title: WrongQuestionActivity
 * @Description: 错题库界面
 */
public class WrongQuestionActivity extends BaseTitleBarActivity {

    @ViewInject(R.id.unitExamination) // 单元练习
    private View unitExamination;

    @ViewInject(R.id.modelExamination) // 模拟测试
    private View modelExamination;

    @ViewInject(R.id.zhentiExamination) // 真题测试
    private View zhentiExamination;

    @ViewInject(R.id.kaoqianExamination) // 考前直通车
    private View kaoqianExamination;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wrong_question);
        setLeftIcon(R.drawable.icon_back);
        setLeftAsBack();
        setCenterText("错题库");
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

    /**
     * One handler serves all four ids. The default branch leaves the flag unchanged, so the
     * request would use whatever flag the controller already held.
     */
    @OnClick({R.id.unitExamination, R.id.modelExamination, R.id.zhentiExamination, R.id.kaoqianExamination})
    public void onClicker(View source) {

        switch (source.getId()) {
            case R.id.unitExamination:
                MyApplication.getmInstance().getAnswerQuestionController().setQuestionFlag(QuestionConfig.FLAG_UNIT_QUESTION);
                break;
            case R.id.modelExamination:
                MyApplication.getmInstance().getAnswerQuestionController().setQuestionFlag(QuestionConfig.FLAG_MODEL_QUESTION);
                break;
            case R.id.zhentiExamination:
                MyApplication.getmInstance().getAnswerQuestionController().setQuestionFlag(QuestionConfig.FLAG_ZHENTI_QUESTION);
                break;
            case R.id.kaoqianExamination:
                MyApplication.getmInstance().getAnswerQuestionController().setQuestionFlag(QuestionConfig.FLAG_KAOQIAN_QUESTION);
                break;

            default:
                break;
        }
        getWrongQuestions();
    }

    /**
     * 获取错题
     */
    @SuppressWarnings("unchecked")
    private void getWrongQuestions() {
        // Without a network a toast is shown and nothing is fetched. The category flag set by the
        // click stays in the controller.
        if (!HttpUtil.getInstance(this).checkNetwork()) {
            ToastUtils.toastMsg(this, "请检查网络连接");
            return;
        }
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userid", MyApplication.getmInstance().getCurrentUser().getUserId());
        // The category flag is sent as its number, concatenated to a string.
        params.addQueryStringParameter("type", MyApplication.getmInstance().getAnswerQuestionController().getQuestionFlag() + "");// 1:单元练习，2：模拟测试，3：真题测试，4：考前直通车
        params.addQueryStringParameter("courseID", MyApplication.getmInstance().getCurrentUser().getSubject());
        showProgressDialog();
        // Posted through HttpUtil directly to ACTION_GET_WRONG_QUESTION, with the callback running
        // once the response arrives.
        HttpUtil.getInstance(this).post(com.pelredor.dsexamination.config.HttpConfig.ACTION_GET_WRONG_QUESTION, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                dismissProgressDialog();
                DebugUtils.logMsg("返回的试题\n" + arg0.result);
                Return serverReturn = BaseParserJson.parserJsonByT(arg0.result);
                // The category flag is overwritten here, so AnswerQuestionActivity starts with
                // FLAG_WRONG_EXAMINATION rather than the category that was tapped.
                if (serverReturn.isCheckedOk()) {//把获取的试题数据添加到存储题目的列表中
                    MyApplication.getmInstance().getAnswerQuestionController().setQuestions(
                            JSON.parseArray(JSON.parseObject(arg0.result).getJSONArray("question").toString(), Question.class));
                    MyApplication.getmInstance().getAnswerQuestionController().setQuestionFlag(QuestionConfig.FLAG_WRONG_EXAMINATION);
                    ActivityUtils.startActivity(WrongQuestionActivity.this, AnswerQuestionActivity.class);
                } else {
                    // The server's own message is shown and the current screen stays open.
                    ToastUtils.toastMsg(WrongQuestionActivity.this, serverReturn.getRetMsg());
                }
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // A transport failure closes the dialog and shows a generic server-error toast.
                dismissProgressDialog();
                ToastUtils.toastMsg(WrongQuestionActivity.this, "服务器访问异常");
            }
        });
    }
}

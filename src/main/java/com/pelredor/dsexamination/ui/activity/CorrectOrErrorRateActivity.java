/*
 * Draws a bar per knowledge point showing the current user's correctness rate, either highest or
 * lowest depending on the "flag" extra, and starts practice on a tapped point. onCreate reads the
 * flag, sets the title and calls getRateFromService. That request sends the flag as the type
 * parameter, stores the parsed StuKnow list in parseArray, clears contentView and has addRate
 * build one row per entry. Each bar's width is scaled from the screen width minus room for the
 * percent label. A tap runs getUnitExercises, which loads ten questions, a unit flag and a chapter
 * position into the application's answer controller before starting AnswerQuestionActivity.
 */
package com.pelredor.dsexamination.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pelredor.dsexamination.application.MyApplication;
import com.pelredor.dsexamination.config.QuestionConfig;
import com.pelredor.dsexamination.control.domin.Question;
import com.pelredor.dsexamination.control.domin.Return;
import com.pelredor.dsexamination.control.domin.StuKnow;
import com.pelredor.dsexamination.control.interfaces.QuestionHttpDao;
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
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 正确率最高，正确率最低
 */
public class CorrectOrErrorRateActivity extends BaseTitleBarActivity {

    /**
     * These values are sent as the type query parameter and select the title and bar colour: 1 for
     * highest rate, 2 for lowest.
     */
    public static final int FLAG_RIGHT = 1;
    public static final int FLAG_WRONG = 2;

    /**
     * Stays 0 when the intent has no extras. In that case the title reads lowest, no colour is
     * applied, and type=0 is sent.
     */
    private int mFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_correct_or_error_rate);
        setLeftIcon(R.drawable.icon_back);
        setLeftAsBack();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            mFlag = bundle.getInt("flag");
        }

        questionDao = QuestionHttpDao.getInstance(CorrectOrErrorRateActivity.this);
        // Any flag other than FLAG_RIGHT, including 0, gets the lowest-rate title.
        if (mFlag == FLAG_RIGHT) {
            setCenterText("正确率最高");
        } else {
            setCenterText("正确率最低");
        }
        getRateFromService();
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

    private void getRateFromService() {
        // The dialog opens before the request, and both callbacks dismiss it.
        showProgressDialog();
        HttpUtil httpUtil = HttpUtil.getInstance(CorrectOrErrorRateActivity.this);
        // The URL is built by concatenation, e.g. user u, subject c and flag 2 give
        // ...?userId=u&courseID=c&type=2. This code does not URL-encode the values.
        httpUtil.get(com.pelredor.dsexamination.config.HttpConfig.ACTION_GET_STU_KNOW + "?userId=" + MyApplication.getmInstance().getCurrentUser().getUserId()
                + "&courseID=" + MyApplication.getmInstance().getCurrentUser().getSubject() + "&type=" + mFlag, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dismissProgressDialog();
                Return<Object> ret = BaseParserJson.parserJsonByT(responseInfo.result);
                if (ret.isCheckedOk()) {
                    // Old rows are removed before adding new ones, so a reload does not duplicate
                    // bars.
                    contentView.removeAllViews();
                    parseArray = JSON.parseArray(JSON.parseObject(responseInfo.result).getJSONArray("stuKnow").toJSONString(), StuKnow.class);
                    addRate();
                } else {
                    ToastUtils.toastMsg(CorrectOrErrorRateActivity.this,ret.getRetMsg());
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dismissProgressDialog();
            }
        });

    }

    /**
     * Holds the last parsed response; only addRate() reads it.
     */
    private List<StuKnow> parseArray;

    private void addRate() {
        if (parseArray != null) {
            for (int i = 0; i < parseArray.size(); i++) {
                StuKnow stuKnow = parseArray.get(i);
                int rate = 0;
                try {
                    // knowRate is read as a fraction and truncated to a whole percent, e.g.
                    // "0.857" becomes 85. A null or non-numeric value throws, the exception is
                    // swallowed, and rate stays 0.
                    rate = (int) (Double.parseDouble(stuKnow.getKnowRate()) * 100);
                } catch (Exception e) {
                }
                // max is 100 because rate is already a percent.
                addRate(stuKnow.getKnowName(), rate, 100, stuKnow.getKnowId());
            }
        }

    }

    /**
     * Builds one row: a coloured bar, a percent label and the knowledge-point name. Tapping the
     * row starts practice on knowId.
     */
    public void addRate(String dec, int rate, int max, String knowId) {
        View view = getLayoutInflater().inflate(R.layout.layout_rate, null);
        View ivRate = view.findViewById(R.id.ivRate);
        TextView tvRate = (TextView) view.findViewById(R.id.tvRate);
        TextView tvDec = (TextView) view.findViewById(R.id.tvDec);
        // Colours come from the flag; any other flag keeps the layout's defaults.
        if (mFlag == FLAG_RIGHT) {
            ivRate.setBackgroundColor(getResources().getColor(R.color.color_titlebar));
            tvRate.setTextColor(getResources().getColor(R.color.color_titlebar));
        } else if (mFlag == FLAG_WRONG) {
            ivRate.setBackgroundColor(getResources().getColor(R.color.red));
            tvRate.setTextColor(getResources().getColor(R.color.red));
        }
        int width = getResources().getDisplayMetrics().widthPixels;
        // Five text-size widths are reserved for the percent label, and the bar scales within the
        // remaining width.
        int widthTvRate = 5 * getResources().getDimensionPixelSize(R.dimen.text_middle_size);

        width = width - widthTvRate;

        tvDec.setText(dec);

        // Multiplying before dividing keeps integer precision. Example: 1080 px screen and 40 px
        // text size leave 1080 − 200 = 880, and rate 85 of 100 gives 880*85/100 = 748 px.
        ivRate.setLayoutParams(new LinearLayout.LayoutParams(width * rate / max, LinearLayout.LayoutParams.MATCH_PARENT));
        // With max 100 the label equals rate, e.g. "85%".
        tvRate.setText(100 * rate / max + "%");

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The knowledge-point id is sent as chapterID in a request for ten questions.
                getUnitExercises(10, knowId);
            }
        });
        contentView.addView(view);
    }

    private void getUnitExercises(int numberOfQuestions, String unitId) {
        // Without a network connection the tap does nothing.
        if (!HttpUtil.getInstance(CorrectOrErrorRateActivity.this).checkNetwork()) {
            return;
        } else {
            RequestParams params = new RequestParams();
            // A null id leaves chapterID out of the request.
            if (unitId != null) {
                params.addQueryStringParameter("chapterID", unitId);
            }
            params.addQueryStringParameter("pageSize", "" + numberOfQuestions);
            params.addQueryStringParameter("courseID", MyApplication.getmInstance().getCurrentUser().getSubject());
            params.addQueryStringParameter("userId", MyApplication.getmInstance().getCurrentUser().getUserId());
            questionDao.getUnitExercises(params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    Return<Object> ret = BaseParserJson.parserJsonByT(responseInfo.result);
                    DebugUtils.logMsg(responseInfo.result);
                    if (ret.isCheckedOk()) {
                        MyApplication.getmInstance().getAnswerQuestionController().
                                setQuestions(JSON.parseArray(JSON.parseObject(responseInfo.result).getJSONArray("question").toString(), Question.class));
                        MyApplication.getmInstance().getAnswerQuestionController().setQuestionFlag(QuestionConfig.FLAG_UNIT_QUESTION);
                        // The questions, the unit flag and the chapter position are all set on the
                        // shared controller before the answer screen starts.
                        MyApplication.getmInstance().getAnswerQuestionController().setChapterPosition(unitId, 1);
                        ActivityUtils.startActivity(CorrectOrErrorRateActivity.this, AnswerQuestionActivity.class);
                    }else{
                        ToastUtils.toastMsg(CorrectOrErrorRateActivity.this,ret.getRetMsg());
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {

                }
            });
        }
    }

    /**
     * Assigned in onCreate before any request can use it.
     */
    private QuestionHttpDao questionDao;
}

/*
 * Registration screen that collects a user name, password and phone number, verifies the phone by
 * SMS and makes the user pick a course before submitting. Tapping the send-code view fetches an
 * SMS template from the server, then sendMsm appends a locally generated number to it and sends it
 * to the phone. On success the 120-second TimeCount starts, and isSendSuccess, phone and
 * validateCode hold the state that register checks later. Tapping the course view loads subjects,
 * keeps those matching the app type and stores the confirmed pick in subject. register runs its
 * local checks in order, submits, and on success opens RegisterSuccessActivity and finishes.
 */
package com.pelredor.dsexamination.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pelredor.dsexamination.application.MyApplication;
import com.pelredor.dsexamination.control.domin.Return;
import com.pelredor.dsexamination.control.domin.Subject;
import com.pelredor.dsexamination.control.interfaces.AdministratorHttpDao;
import com.pelredor.dsexamination.control.interfaces.InputCheckInterface;
import com.pelredor.dsexamination.control.interfaces.QuestionHttpDao;
import com.pelredor.dsexamination.control.parserjson.BaseParserJson;
import com.pelredor.dsexamination.util.ParserJsonUtils;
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
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galvivia.dsexamination.other.AppConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 注册
 *
 */
public class RegisterActivity extends BaseTitleBarActivity {
    public static int REQUEST_CODE = 199;
    @ViewInject(R.id.etUserName)
    private EditText etUserName;//用户名
    @ViewInject(R.id.etPwd)
    private EditText etPwd;//密码
    @ViewInject(R.id.etPhone)
    private EditText etPhone;
    @ViewInject(R.id.etVerificationCode)
    private EditText etVerificationCode;//验证码
    @ViewInject(R.id.btnRegister)
    private Button btnRegister;//注册

    @ViewInject(R.id.sendVerificationCode)
    private TextView sendVerificationCode;//发送验证码
    @ViewInject(R.id.subjectType)
    private TextView subjectType;//选择课程

    /**
     * Set true only when the SMS reply passes isSmsSuccess, and set false when that reply fails or
     * either request errors; register refuses to go on while it is false.
     */
    private boolean isSendSuccess;
    /**
     * Phone number the code was sent to; register compares it with the field's current text so a
     * code cannot be used after the number is edited.
     */
    private String phone;
    /**
     * Code produced on the device and placed in the SMS text; register compares its decimal string
     * with what the user typed. It stays 0 until a code is generated.
     */
    private int validateCode;


    private TimeCount time; // 倒时器
    private AdministratorHttpDao administratorDao;
    private List<Subject> subjects;
    /**
     * Index tapped in the course dialog, with -1 meaning nothing tapped; it is not reset when the
     * dialog is opened again.
     */
    private int positionChoicedSubject = -1;
    /**
     * Confirmed course; register requires it to be non-null and sends its id.
     */
    private Subject subject = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        setLeftIcon(R.drawable.icon_back);
        setLeftAsBack();
        setCenterText("注册");
        subjects = new ArrayList<Subject>();
        administratorDao = AdministratorHttpDao.getInstance(this);
        // Counts down 120 000 ms in 1 000 ms steps, so the resend view shows 119 down to 0
        // seconds; it is started only after a successful send.
        time = new TimeCount(1000 * 120, 1000);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Cancelled before teardown so onTick and onFinish no longer update views of a destroyed
        // activity.
        time.cancel();
        super.onDestroy();
    }

    /**
     * 监听点击事件
     *
     * @param v
     */
    @OnClick({R.id.sendVerificationCode, R.id.btnRegister, R.id.subjectType})
    public void onClicker(View v) {
        switch (v.getId()) {
            case R.id.sendVerificationCode:
                // 发送验证码
                if (!HttpUtil.getInstance(RegisterActivity.this).checkNetwork()) {//检查网络
                    ToastUtils.toastMsg(this, "请检查网络连接");
                    return;
                }
                // Stored so the empty and format checks below test the same text; sendMsm reads
                // the field again when it sends.
                phone = etPhone.getText().toString();
                if (StringUtils.isEmpty(phone)) {
                    ToastUtils.toastMsg(this, "请输入您的手机号码");
                    return;
                }
                if (!StringUtils.isPhone(phone)) {
                    ToastUtils.toastMsg(this, "请输入正确的手机号码");
                    return;
                }
                showProgressDialog();
                // This first request only fetches the message template; no code is generated or
                // sent until its reply passes isCheckedOk.
                administratorDao.getVerifyCode(etPhone.getText().toString(),
                        AppConfig.getAppType(this), 1, new RequestCallBack<String>() {
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                logMsg("获取验证信息 = " + responseInfo.result);
                                dismissProgressDialog();
                                Return<Object> object = BaseParserJson
                                        .parserJsonByT(responseInfo.result);
                                if (object.isCheckedOk()) {
                                    // The template is the content of the first entry in the
                                    // reply's phoneType array, so that array must hold at least
                                    // one element.
                                    String codeModel = JSON.parseObject(
                                            responseInfo.result)
                                            .getJSONArray("phoneType")
                                            .getJSONObject(0)
                                            .getString("content");
                                    // The progress dialog was just dismissed, and sendMsm shows it
                                    // again for the second request.
                                    sendMsm(codeModel);
                                } else {
                                    // A rejected template request shows the server's message and
                                    // leaves isSendSuccess unchanged.
                                    ToastUtils.toastMsg(RegisterActivity.this, object.getRetMsg());
                                }
                            }

                            ;

                            public void onFailure(HttpException error, String msg) {
                                dismissProgressDialog();
                                ToastUtils.toastMsg(RegisterActivity.this, "服务器异常，请稍后再试");
                                isSendSuccess = false;
                            }

                            ;
                        });


                break;
            case R.id.subjectType:
                // 注册课程
                getSubject();
                break;
            case R.id.btnRegister:
                // 注册按钮
                register();
                break;

            default:
                break;
        }
    }

    /**
     * 获取课程
     */
    private void getSubject() {
        if (!HttpUtil.getInstance(RegisterActivity.this).checkNetwork()) {//检查网络
            ToastUtils.toastMsg(this, "请检查网络连接");
            return;
        }
        QuestionHttpDao dao = QuestionHttpDao.getInstance(this);
        showProgressDialog();
        dao.getSubject(new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dismissProgressDialog();
                Return<Object> object = BaseParserJson.parserJsonByT(responseInfo.result);
                if (object.isCheckedOk()) {
                    // All subjects are parsed from the reply's subjects array, then only those
                    // whose subjectType equals the app type are kept.
                    List<Subject> arryList = JSON
                            .parseArray(JSON.parseObject(responseInfo.result)
                                            .getJSONArray("subjects").toString(),
                                    Subject.class);
                    // A new list replaces the previous one each time the dialog is built, so
                    // dialog indexes refer to this latest filtered list.
                    subjects = new ArrayList<Subject>();
                    for (int i = 0; i < arryList.size(); i++) {
                        if (arryList.get(i).getSubjectType().equals(AppConfig.getAppType(RegisterActivity.this))) {
                            subjects.add(arryList.get(i));
                        }
                    }
                    // Names run parallel to subjects, so row i maps to subjects.get(i): with
                    // filtered subjects A and B, tapping the second row gives which = 1 and then
                    // B.
                    String[] choicedSubject = new String[subjects.size()];
                    for (int i = 0; i < subjects.size(); i++) {
                        choicedSubject[i] = subjects.get(i).getSubjectName();
                    }

                    // 对话框式添加列表选项
                    new AlertDialog.Builder(RegisterActivity.this)
                            .setTitle("请选择课程，注册后将无法更改")
                            .setSingleChoiceItems(
                                    choicedSubject,
                                    -1,// 参数int checkedItem
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog, final int which) {
                                            // A tap only records the row; nothing is stored until
                                            // OK is pressed.
                                            positionChoicedSubject = which;
                                        }
                                    })
                            .setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                            // If no row was ever tapped the index is still -1, so
                                            // OK leaves subject and its label unchanged.
                                            if (positionChoicedSubject >= 0
                                                    && subjects != null) {
                                                subject = subjects.get(positionChoicedSubject);
                                                subjectType.setText("注册课程"
                                                        + "\t" + subject.getSubjectName());

                                            }
                                        }
                                    }).show();
                } else {
                    ToastUtils.toastMsg(RegisterActivity.this, object.getRetMsg());
                }
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                dismissProgressDialog();
                ToastUtils.toastMsg(RegisterActivity.this, "服务器无响应");
            }
        });
    }

    // 发送验证码
    private void sendMsm(String codeModel) {
        showProgressDialog();
        RequestParams params = new RequestParams();
        // A fresh code is generated on every send, so after a resend the code from an earlier SMS
        // no longer matches.
        validateCode = StringUtils.produceRandomVerificationCode();
        // Refreshed here so phone holds the number as it was at send time.
        phone = etPhone.getText().toString();
        params.addQueryStringParameter("mobile", phone);
        // The SMS body is the server template followed directly by the digits, e.g. code 4821
        // makes the text end in 4821.
        params.addQueryStringParameter("content", codeModel + validateCode);
        administratorDao.sendValidateCode(params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dismissProgressDialog();
                // Success is judged by ParserJsonUtils.isSmsSuccess on the raw reply, and only
                // then does the resend countdown start.
                if (ParserJsonUtils.isSmsSuccess(responseInfo.result)) {
                    isSendSuccess = true;
                    ToastUtils.toastMsg(RegisterActivity.this, "发送成功");
                    time.start();
                } else {
                    isSendSuccess = false;
                    ToastUtils.toastMsg(RegisterActivity.this, "发送失败");
                }

            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                dismissProgressDialog();
                ToastUtils.toastMsg(RegisterActivity.this, "服务器异常，请稍后再试");
                isSendSuccess = false;
            }
        });


    }


    /**
     * 注册
     */
    private void register() {
        // Checks run in this order and stop at the first failure: code sent, code entered, code
        // matches, phone unchanged, course chosen.
        if (!isSendSuccess) {//尚未成功发送验证码
            ToastUtils.toastMsg(this, "请先获取验证码");
            return;

        }

        if (StringUtils.isEmpty(etVerificationCode.getText().toString().trim())) {
            ToastUtils.toastMsg(this, "请输入验证码");
            return;
        }
        // validateCode becomes its plain decimal string, so 4821 matches a typed "4821" but not
        // "04821".
        if (!(validateCode + "").equals(etVerificationCode.getText().toString()
                .trim())) {
            ToastUtils.toastMsg(this, "验证码错误");
            return;
        }
        // Unlike the code, the phone text is compared without trimming, so an added space counts
        // as a different number.
        if (!phone.equals(etPhone.getText().toString())) {
            ToastUtils.toastMsg(this, "手机号与验证码不匹配");
            return;
        }
        if (subject == null) {
            ToastUtils.toastMsg(this, "请选择课程");
            return;
        }

        DebugUtils.logMsg("课程id = " + subject.getSubjectId());
        // Sends the user name as typed, the password and phone trimmed, and the chosen subject's
        // id.
        administratorDao.register(etUserName.getText().toString(),
                etPwd.getText().toString().trim(), etPhone.getText()
                        .toString().trim(), subject.getSubjectId(),
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        // A network failure only restores the button; no message is shown.
                        btnRegister.setText("注册");
                        btnRegister.setEnabled(true);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        btnRegister.setText("注册");
                        btnRegister.setEnabled(true);
                        DebugUtils.logMsg(arg0.result);
                        Return<Object> object = BaseParserJson
                                .parserJsonByT(arg0.result);
                        // On success the reply's userId is stored on the current user held by
                        // MyApplication before moving on.
                        if (object.isCheckedOk()) {
                            ToastUtils.toastMsg(RegisterActivity.this, "注册成功");
                            MyApplication
                                    .getmInstance()
                                    .getCurrentUser()
                                    .setUserId(
                                            JSON.parseObject(arg0.result)
                                                    .getString("userId"));// 保存用户id
                            Bundle bundle = new Bundle();
                            ActivityUtils.startActivity(RegisterActivity.this,
                                    RegisterSuccessActivity.class, bundle);
                            // Finishing keeps this form out of the back stack once registration
                            // succeeds.
                            finish();
                        } else {
                            ToastUtils.toastMsg(RegisterActivity.this, object.getRetMsg());
                        }
                    }
                }, new InputCheckInterface() {

                    @Override
                    public void aftreCheckRight() {

                        super.aftreCheckRight();
                        // Disables the button and shows a busy label; both request callbacks above
                        // restore it.
                        btnRegister.setText("注册中。。。");
                        btnRegister.setEnabled(false);

                    }
                });
    }


    /**
     * Countdown for the resend view that keeps it unclickable while running and offers a resend
     * when time runs out.
     */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Makes the view clickable again and labels it for a resend once the countdown ends.
            sendVerificationCode.setText("重新发送");
            sendVerificationCode.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Clicks are blocked again on every tick, and whole seconds are shown by integer
            // division, e.g. 119 500 ms shows 119秒.
            sendVerificationCode.setClickable(false);
            sendVerificationCode.setText(millisUntilFinished / 1000 + "秒");
        }
    }
}

/*
 * Resets a forgotten password with an SMS code generated on the device. The send button checks the
 * network and phone number, asks the server for a message template, and sendMsm then creates a
 * random code, appends it to the template and has the server text it to the phone. When the SMS
 * succeeds, isSendSuccess is set and a 120-second countdown locks the send button. The
 * change-password button needs that flag, a typed code equal to validateCode and the same phone
 * number the code was sent to; it then opens ChangePwdActivity with type 0 and that phone. The
 * fields validateCode, phone and isSendSuccess are written by the send path and read by the
 * change-password path.
 */
package com.pelredor.dsexamination.ui.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pelredor.dsexamination.control.domin.Return;
import com.pelredor.dsexamination.control.interfaces.AdministratorHttpDao;
import com.pelredor.dsexamination.control.parserjson.BaseParserJson;
import com.pelredor.dsexamination.util.ParserJsonUtils;
import com.pelredor.dsexaminationyao.R;
import com.pelredor.frame.util.ActivityUtils;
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

public class ForgotPasswordActivity extends BaseTitleBarActivity {
	@ViewInject(R.id.fillinPhone)
	private EditText etPhone;//手机号码
	@ViewInject(R.id.fillInvitationCode)
	private EditText etVerificationCode;//验证码
	@ViewInject(R.id.sendVerificationCode)
	private TextView sendVerificationCode;//发送验证码按钮
	@ViewInject(R.id.btnChangePwd)
	private Button btnChangePwd;//修改密码
	
	/**
	 * Last code made by sendMsm; compared with the typed text as its decimal string, so 4821
	 * matches "4821".
	 */
	private int validateCode;
	/**
	 * Set only by a successful SMS and cleared by any failed request, so a failure also blocks an
	 * earlier good code.
	 */
	private boolean isSendSuccess;
	
	/**
	 * 获取验证码（120秒）
	 */
	private TimeCount time;
	/**
	 * 验证码对应的手机号
	 */
	private String phone;
	private AdministratorHttpDao administratorDao;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_password);
		setLeftIcon(R.drawable.icon_back);
		setLeftAsBack();
		setCenterText("找回密码");
		administratorDao = AdministratorHttpDao.getInstance(this);
		// Runs for 120000 ms with a tick each 1000 ms; it is started only after the SMS succeeds.
		time=new TimeCount(120000, 1000);	
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// 友盟统计
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops ticks from updating the button text after the activity is gone.
		time.cancel();
		super.onDestroy();
	}
	
	@OnClick({R.id.sendVerificationCode,
		R.id.btnChangePwd})
	public void onClicker(View v) {
		switch (v.getId()) {
			case R.id.sendVerificationCode:
				// The network is checked before the phone number, so an offline user sees only the
				// network toast.
				if (!HttpUtil.getInstance(this).checkNetwork()) {
					ToastUtils.toastMsg(ForgotPasswordActivity.this, "请检查网络连接");
					break;
				}
				if(StringUtils.isEmpty(etPhone.getText().toString())){
					ToastUtils.toastMsg(ForgotPasswordActivity.this, "请输入您的手机号码");
					break;
				}else if(!StringUtils.isPhone(etPhone.getText().toString())){
					ToastUtils.toastMsg(ForgotPasswordActivity.this, "请输入正确的手机号码");
					break;
				}
				showProgressDialog();
				administratorDao.getVerifyCode(etPhone.getText().toString(), AppConfig.getAppType(this), 2, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// 验证码
						logMsg("获取验证信息 = " + arg0.result);
						dismissProgressDialog();
						Return<Object> ret = BaseParserJson.parserJsonByT(arg0.result);
						if (ret.isCheckedOk()) {
							/* 发送短信 */
							String content = JSON.parseObject(arg0.result).getJSONArray("phoneType").getJSONObject(0).getString("content");
							sendMsm(content);
						}else {
							ToastUtils.toastMsg(ForgotPasswordActivity.this, ret.getRetMsg());
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						dismissProgressDialog();
						ToastUtils.toastMsg(ForgotPasswordActivity.this, "服务器异常，请稍后再试");
						isSendSuccess = false;
					}
				});
				break;
			case R.id.btnChangePwd:
				if(StringUtils.isEmpty(etPhone.getText().toString())){
					ToastUtils.toastMsg(ForgotPasswordActivity.this, "请输入您的手机号码");
					break;
				}else if(!StringUtils.isPhone(etPhone.getText().toString())){
					ToastUtils.toastMsg(ForgotPasswordActivity.this, "请输入正确的手机号码");
					break;
				}
				// Checks run in order: a code was sent, one was typed, it matches, and the phone
				// is unchanged since sending.
				if(!isSendSuccess){
					ToastUtils.toastMsg(ForgotPasswordActivity.this, "请先获取验证码");
					break;
				}else if(StringUtils.isEmpty(etVerificationCode.getText().toString().trim())){
					ToastUtils.toastMsg(ForgotPasswordActivity.this, "请输入验证码");
					break;
				}else if(!(validateCode+"").equals(etVerificationCode.getText().toString().trim())){
					ToastUtils.toastMsg(ForgotPasswordActivity.this, "验证码错误");
					break;
				}else if(!phone.equals(etPhone.getText().toString())){
					ToastUtils.toastMsg(ForgotPasswordActivity.this, "手机号与验证码不匹配");
					break;
				}
				
				Bundle bundle = new Bundle();
				// Passes type 0 and the verified phone to ChangePwdActivity, then closes this
				// screen so back does not return here.
				bundle.putInt(ChangePwdActivity.FLAG_CHANGE_PWD_TYPE, 0);
				bundle.putString(ChangePwdActivity.FLAG_PHONE, phone);
				ActivityUtils.startActivity(this, ChangePwdActivity.class, bundle);
				finish();
				break;
				
		}
	}
	
	private void sendMsm(String content) {
		showProgressDialog();
		RequestParams params = new RequestParams();
		// Each send replaces the stored code and phone, so only the newest SMS code is accepted.
		validateCode = StringUtils.produceRandomVerificationCode();
		phone = etPhone.getText().toString();
		params.addQueryStringParameter("mobile", phone);
		// The message is the template followed by the code, e.g. template "T" and code 4821 give
		// "T4821".
		params.addQueryStringParameter("content", content + validateCode);
		administratorDao.sendValidateCode(params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				dismissProgressDialog();
				/* 发送 */
				if(ParserJsonUtils.isSmsSuccess(arg0.result)){
					//短信发送成功
					isSendSuccess=true;
					ToastUtils.toastMsg(ForgotPasswordActivity.this, "发送成功");
					time.start();
				}else{
					isSendSuccess=false;
					ToastUtils.toastMsg(ForgotPasswordActivity.this, "发送失败");
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dismissProgressDialog();
				ToastUtils.toastMsg(ForgotPasswordActivity.this, "服务器异常，请稍后再试");
				isSendSuccess = false;
			}
		});
	}
	
	/**
	 * Counts down on the send button, keeping it unclickable while ticking and making it clickable
	 * again with a resend label at the end.
	 */
	class TimeCount extends CountDownTimer{

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			sendVerificationCode.setText("重新发送");
			sendVerificationCode.setClickable(true);	
		}

		@Override
		public void onTick(long millisUntilFinished) {
			sendVerificationCode.setClickable(false);
			// Integer division shows whole seconds, e.g. 119500 ms remaining shows as "119秒".
			sendVerificationCode.setText(millisUntilFinished / 1000+"秒");
		}
	}
}

/*
 * Shows a form for editing the current user's sex, session and email, prefilled from the
 * application's current-user object, and sends the changes to the server. onCreate fills the email
 * and phone fields and checks one radio button in each pair from the stored "0"/"1" codes.
 * Clicking the changeUserInfo view sends the same encoding through
 * administratorHttpDao.changeUserInfo. Only after the response parses as OK are the values copied
 * back into the in-memory user and the screen closed. The progress dialog is opened from the
 * input-check callback and dismissed in both HTTP outcomes.
 */
package com.pelredor.dsexamination.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelredor.dsexamination.application.MyApplication;
import com.pelredor.dsexamination.control.domin.Return;
import com.pelredor.dsexamination.control.interfaces.AdministratorHttpDao;
import com.pelredor.dsexamination.control.interfaces.InputCheckInterface;
import com.pelredor.dsexamination.control.parserjson.BaseParserJson;
import com.pelredor.dsexaminationyao.R;
import com.pelredor.frame.util.ToastUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

/**
 * 修改资料界面
 */
public class ChangeUserInfoActivity extends BaseTitleBarActivity {


	@ViewInject(R.id.man)
	private RadioButton man;
	@ViewInject(R.id.woman)
	private RadioButton woman;
	@ViewInject(R.id.fresh)
	private RadioButton fresh;
	@ViewInject(R.id.past)
	private RadioButton past;
	@ViewInject(R.id.email)
	private EditText email;
	@ViewInject(R.id.phone)
	private TextView phone;
	private AdministratorHttpDao administratorHttpDao;




	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_user_info);
		setLeftIcon(R.drawable.icon_back);
		setLeftAsBack();
		setCenterText("资料修改");
		administratorHttpDao = AdministratorHttpDao.getInstance(this);
		email.setText(MyApplication.getmInstance().getCurrentUser().getEmail());
		phone.setText(MyApplication.getmInstance().getCurrentUser().getPhone());
		// The stored sex must be non-null; "0" checks man and any other value checks woman, the
		// same mapping used when the value is sent back.
		if(MyApplication.getmInstance().getCurrentUser().getSex().equals("0")){
			man.setChecked(true);
		}else{
			woman.setChecked(true);
		}

		// Session uses the same encoding: "0" checks fresh, anything else checks past.
		if(MyApplication.getmInstance().getCurrentUser().getSession().equals("0")){
			fresh.setChecked(true);
		}else{
			past.setChecked(true);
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

	@OnClick({R.id.changeUserInfo})
	public void onClicker(View view) {
		switch (view.getId()) {
			case R.id.changeUserInfo:
				// The radio state is re-encoded with the mapping onCreate reads, so man checked
				// sends "0" and woman checked sends "1"; the same applies to fresh and past. The
				// email is sent as typed, and the phone is not sent.
				administratorHttpDao.changeUserInfo(MyApplication.getmInstance().getCurrentUser().getUserId(), null, man.isChecked() ? "0" : "1", null, null, fresh.isChecked() ? "0" : "1", null, email.getText().toString(), new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dismissProgressDialog();
						Return<Object> ret = BaseParserJson.parserJsonByT(responseInfo.result);
						if(ret.isCheckedOk()){
							ToastUtils.toastMsg(ChangeUserInfoActivity.this,"修改成功");
							// The local user changes only after the server confirms. The values
							// are read again from the widgets at callback time, so the next
							// opening of this screen shows what was saved.
							MyApplication.getmInstance().getCurrentUser().setSex(man.isChecked() ? "0" : "1");
							MyApplication.getmInstance().getCurrentUser().setSession(fresh.isChecked() ? "0" : "1");
							MyApplication.getmInstance().getCurrentUser().setEmail(email.getText().toString());
							finish();
						}else{
							ToastUtils.toastMsg(ChangeUserInfoActivity.this,ret.getRetMsg());
						}
					}

					@Override
					public void onFailure(HttpException e, String s) {
						dismissProgressDialog();
						ToastUtils.toastMsg(ChangeUserInfoActivity.this,"服务器访问失败");
					}
				}, new InputCheckInterface() {
					@Override
					public void aftreCheckRight() {
						super.aftreCheckRight();
						showProgressDialog();
					}
				});
				break;
		}
	}
}

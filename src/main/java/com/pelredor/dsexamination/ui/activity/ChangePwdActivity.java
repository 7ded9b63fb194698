/*
 * Lets the user set a new password. It reads a phone number and a change type from the intent
 * extras, checks the two entries when the button is pressed and sends the change through
 * AdministratorHttpDao. The checks run in order: both fields filled, both pass StringUtils.isPwd,
 * then both equal; each failure shows a toast, and the last two also clear both fields. On a
 * response the Return envelope decides: on success it toasts and closes, otherwise it shows the
 * server's retMsg.
 */
package com.pelredor.dsexamination.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.pelredor.dsexamination.control.domin.Return;
import com.pelredor.dsexamination.control.interfaces.AdministratorHttpDao;
import com.pelredor.dsexamination.control.parserjson.BaseParserJson;
import com.pelredor.dsexaminationyao.R;
import com.pelredor.frame.util.StringUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

public class ChangePwdActivity extends BaseTitleBarActivity {

	private AdministratorHttpDao administratorHttpDao;
	/**
	 * Extras keys; onCreate reads both without checking, so the caller must supply them.
	 */
	public static final String FLAG_CHANGE_PWD_TYPE = "flagChangePwdType";
	public int type;
	@ViewInject(R.id.newPwd)
	private EditText newPwd;
	@ViewInject(R.id.repeatPwd)
	private EditText repeatPwd;
	public static final String FLAG_PHONE = "flagPhone";
	private String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pwd);
		setLeftIcon(R.drawable.icon_back);
		setLeftAsBack();
		setCenterText("修改密码");
		administratorHttpDao = AdministratorHttpDao.getInstance(this);
		// Bundle.getInt returns 0 when the key is absent.
		type = this.getIntent().getExtras().getInt(FLAG_CHANGE_PWD_TYPE);
		phone = this.getIntent().getExtras().getString(FLAG_PHONE);

	}

	/**
	 * 友盟统计
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * 友盟统计
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@OnClick(value = { R.id.btnSurePwd })
	public void onClicker(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.btnSurePwd:
			// For example, an empty new password with "abc" repeated stops here with the
			// incomplete-input toast.
			if (StringUtils.isEmpty(newPwd.getText().toString())
					|| StringUtils.isEmpty(repeatPwd.getText().toString())) {
				toastMsg("输入不完整");
				break;
			}
			if (StringUtils.isPwd(newPwd.getText().toString())
					&& StringUtils.isPwd(repeatPwd.getText().toString())) {
				// Equality is checked only after both entries pass the format check.
				if (!newPwd.getText().toString()
						.equals(repeatPwd.getText().toString())) {
					toastMsg("重复密码错误");
					newPwd.setText("");
					repeatPwd.setText("");
					break;
				}
				// The dialog is shown only after every check passes and is dismissed in both
				// callbacks.
				showProgressDialog();
				administratorHttpDao.changPwd(phone, newPwd.getText()
						.toString(), type, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						dismissProgressDialog();
						toastMsg("服务器访问异常");

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dismissProgressDialog();
						Return<Object> base = BaseParserJson
								.parserJsonByT(responseInfo.result);
						if (base.isCheckedOk()) {
							toastMsg("修改成功");
							// This finish also plays the base class's exit animation.
							finish();
						} else {
							toastMsg(base.getRetMsg());
						}

					}
				});
			} else {
				toastMsg("请输入正确的密码");
				newPwd.setText("");
				repeatPwd.setText("");
				break;
			}

			// Reached after the request has been sent; the reply arrives later in the callback.
			break;
		default:
			break;
		}

	}

}

/*
 * Shows a paid video's name and price from the local VIDEO_ITEM table and lets the user buy it or
 * redeem an activation code for it. Both buttons build the same userId, videoId and stageId query
 * parameters, and send posts them to the matching action URL together with a pay type. The
 * server's message is toasted on every reply. Only a successful reply sets RESULT_OK with the pay
 * type and video id and closes the screen.
 */
package com.galvivia.dsexamination.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelredor.dsexamination.application.MyApplication;
import com.pelredor.dsexamination.config.HttpConfig;
import com.pelredor.dsexamination.control.domin.Return;
import com.pelredor.dsexamination.control.parserjson.BaseParserJson;
import com.pelredor.dsexamination.ui.activity.BaseTitleBarActivity;
import com.pelredor.dsexaminationyao.R;
import com.pelredor.frame.util.HttpUtil;
import com.pelredor.frame.util.StringUtils;
import com.pelredor.frame.util.ToastUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galvivia.dsexamination.db.MyDatabase;
import com.galvivia.dsexamination.db.VideoItem;

/**
 * 购买或激活收费视频；成功时以 payType（2 激活，3 购买本视频）和 videoId 返回 VideoListActivity
 */
public class VideoPurchaseActivity extends BaseTitleBarActivity {

	@ViewInject(R.id.purchase_name)
	private TextView tvName;

	@ViewInject(R.id.purchase_price)
	private TextView tvPrice;

	@ViewInject(R.id.purchase_code)
	private EditText etCode;

	/**
	 * Read once from the launching intent and sent with every request; videoId also keys the local
	 * lookup and goes back in the result.
	 */
	private long stageId;
	private long videoId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_purchase);
		setLeftIcon(R.drawable.icon_back);
		setLeftAsBack();
		setCenterText("购买视频");

		// The intent must carry extras; a missing id key reads as 0.
		Bundle bundle = getIntent().getExtras();
		stageId = bundle.getLong("stageId");
		videoId = bundle.getLong("videoId");
		// Loads by primary key. When there is no local row, the name line shows only the id and
		// the price stays empty.
		VideoItem item = MyDatabase.getDaoSession(this).getVideoItemDao().load(videoId);
		if (item != null) {
			tvName.setText(item.getVideoName());
			tvPrice.setText("价格：" + item.getPrice());
		} else {
			tvName.setText("视频编号：" + videoId);
		}
	}

	@OnClick({R.id.purchase_buy, R.id.purchase_activate})
	public void onClicker(View view) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId", MyApplication.getmInstance().getCurrentUser().getUserId());
		params.addQueryStringParameter("videoId", "" + videoId);
		params.addQueryStringParameter("stageId", "" + stageId);
		switch (view.getId()) {
		case R.id.purchase_buy://购买
			send(HttpConfig.ACTION_BUY_COURSE_VIDEO, params, 3);
			break;
		case R.id.purchase_activate://激活码激活
			// Trimmed, so a code of only spaces counts as empty and no request is sent.
			String code = etCode.getText().toString().trim();
			if (StringUtils.isEmpty(code)) {
				ToastUtils.toastMsg(this, "请输入激活码");
				return;
			}
			params.addQueryStringParameter("code", code);
			send(HttpConfig.ACTION_VIDEO_ATIVATION, params, 2);
			break;
		}
	}

	private void send(String url, RequestParams params, final int payType) {
		if (!HttpUtil.getInstance(this).checkNetwork()) {
			return;
		}
		// The dialog is shown only after the network check passes, so each shown dialog is
		// dismissed in one of the two callbacks.
		showProgressDialog();
		HttpUtil.getInstance(this).post(url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dismissProgressDialog();
				Return<Object> ret = BaseParserJson.parserJsonByT(responseInfo.result);
				ToastUtils.toastMsg(VideoPurchaseActivity.this, ret.getRetMsg());
				// On a rejected reply the screen stays open with the entered code still in place,
				// so the user can try again.
				if (ret.isCheckedOk()) {
					Intent data = new Intent();
					data.putExtra("payType", payType);
					data.putExtra("videoId", videoId);
					setResult(RESULT_OK, data);
					finish();
				}
			}

			@Override
			public void onFailure(HttpException e, String msg) {
				// No result is set here, so the screen stays open for another try.
				dismissProgressDialog();
				ToastUtils.toastMsg(VideoPurchaseActivity.this, "服务器无响应");
			}
		});
	}
}

/*
 * Lists the "about the exam" topics for the current user's subject and opens a detail screen for a
 * tapped topic. onCreate binds an empty list to the adapter and starts an HTTP GET; the success
 * callback clears that same list and refills it in place before notifying the adapter. The click
 * handler reads the title and description from that list by position and passes them in a Bundle
 * to the detail activity.
 */
package com.pelredor.dsexamination.ui.activity;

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
import com.pelredor.dsexamination.control.domin.AboutExamination;
import com.pelredor.dsexamination.control.domin.Return;
import com.pelredor.dsexamination.control.parserjson.BaseParserJson;
import com.pelredor.dsexamination.ui.activity.adapter.NewBaseAdapter;
import com.pelredor.dsexaminationyao.R;
import com.pelredor.frame.util.ActivityUtils;
import com.pelredor.frame.util.HttpUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class AboutExaminationActivity extends BaseTitleBarActivity implements AdapterView.OnItemClickListener {
	/**
	 * Filled by the injection inside the base setContentView, so it is null until setContentView
	 * has run.
	 */
	@ViewInject(R.id.lvInformation)
	private ListView lv;
	/**
	 * Shared by the adapter, the network callback and the click handler.
	 */
	private List<AboutExamination> aboutExaminations;
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_information);
		setLeftIcon(R.drawable.icon_back);
		setLeftAsBack();
		setCenterText("关于" + getResources().getString(R.string.app_name_short));
		aboutExaminations = new ArrayList<AboutExamination>();
		adapter = new AboutExaminationAdapter(aboutExaminations, this);
		lv.setAdapter(adapter);
		// The list stays empty until the response arrives.
		getAboutExamination();
		lv.setOnItemClickListener(this);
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

	class AboutExaminationAdapter extends NewBaseAdapter<AboutExamination> {

		public AboutExaminationAdapter(List<AboutExamination> list, Context context) {
			super(list, context);

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each row shows only the topic title.
			View view = inflater.inflate(R.layout.item_information, null);
			TextView tv = (TextView) view.findViewById(R.id.tv);
			tv.setText(list.get(position).getTitle());

			return view;
		}

	}

	private void getAboutExamination() {
		final HttpUtil httpUtil = HttpUtil.getInstance(this);
		// Without a network connection it toasts and returns before the progress dialog is shown,
		// so there is nothing to dismiss.
		if (!httpUtil.checkNetwork()) {
			toastMsg("请检查网络连接");
			return;
		}
		showProgressDialog();
		// The logged-in user's subject is sent as the type query parameter, so a current user must
		// be set.
		httpUtil.get(com.pelredor.dsexamination.config.HttpConfig.ACTION_GET_ABOUT_EXAMFIRSTMENU + "?type=" + MyApplication.getmInstance().getCurrentUser().getSubject(),
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dismissProgressDialog();
						logMsg(responseInfo.result);
						// Only the envelope is used here, to check the status; the topics are read
						// separately from the raw JSON.
						Return<Object> parserJsonByT = BaseParserJson.parserJsonByT(responseInfo.result);

						if (parserJsonByT.isCheckedOk()) {
							if (aboutExaminations != null) {
								aboutExaminations.clear();
							}
							// Parses the response again, takes its firstMenu array, serializes it
							// back to text and maps each element to AboutExamination.
							aboutExaminations.addAll(JSON.parseArray(JSON.parseObject(responseInfo.result).getJSONArray("firstMenu").toJSONString(),
									AboutExamination.class));
							adapter.notifyDataSetChanged();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On failure only the dialog is closed, and the list keeps its previous
						// contents.
						dismissProgressDialog();

					}
				});

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Both keys are read back by the detail screen's onCreate.
		Bundle bundle = new Bundle();
		bundle.putString(AboutExaminationDetailActivity.FLAG_TITLE, aboutExaminations.get(position).getTitle());
		bundle.putString(AboutExaminationDetailActivity.FLAG_DETAIL, aboutExaminations.get(position).getDescription());
		ActivityUtils.startActivity(this, AboutExaminationDetailActivity.class, bundle);
	}

}

/*
 * Shows a paged list of news items fetched from the server for the current user and subject, in a
 * pull-to-refresh WaterDropListView backed by the informations list through InformationAdapter.
 * getInformation posts userId, kcid, page and row, and its callback either replaces the list (page
 * 1) or appends to it, then notifies the adapter. onRefresh resets page to 1 and onLoadMore
 * increments it. Each waits two seconds on a worker thread, then calls getInformation on the UI
 * thread and messages the handler to stop the list's refresh or load-more indicator. Tapping an
 * item opens InformationDetailActivity with that item's fields.
 */
package com.pelredor.dsexamination.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;

import com.pelredor.dsexamination.application.MyApplication;
import com.pelredor.dsexamination.control.domin.Information;
import com.pelredor.dsexamination.control.domin.Return;
import com.pelredor.dsexamination.control.parserjson.BaseParserJson;
import com.pelredor.dsexamination.ui.activity.adapter.InformationAdapter;
import com.pelredor.dsexamination.util.DataProducer;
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
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import medusa.theone.waterdroplistview.view.WaterDropListView;
import medusa.theone.waterdroplistview.view.WaterDropListView.IWaterDropListViewListener;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 信息快讯
 * 
 */
public class InformationActivity extends BaseTitleBarActivity implements OnItemClickListener,IWaterDropListViewListener {

	@ViewInject(R.id.lvInformation)
	private BaseAdapter adapter;
	@ViewInject(R.id.waterdrop_listview)private WaterDropListView waterDropListView;
	/**
	 * Shared by the adapter, the response callback and the click listeners; it is cleared and
	 * refilled in place so the adapter keeps working on the same list object.
	 */
	private List<Information> informations;
	private HttpUtil httpUtil;
	/**
	 * Current page requested from the server, starting at 1; page 1 replaces the list and any
	 * higher page appends. row is the page size sent with each request.
	 */
	private int page=1;
	private int row=10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_information_listview);
		setLeftIcon(R.drawable.icon_back);
		setLeftAsBack();
		setCenterText("信息快讯");
		
		waterDropListView = (WaterDropListView) findViewById(R.id.waterdrop_listview);
		
		informations = new ArrayList<Information>();

		adapter = new InformationAdapter(informations, this);
		

		waterDropListView.setAdapter(adapter);
		
		waterDropListView.setWaterDropListViewListener(this);
		// Enables the footer so scrolling to the bottom triggers onLoadMore.
		waterDropListView.setPullLoadEnable(true);

		httpUtil = HttpUtil.getInstance(this);
		waterDropListView.setOnItemClickListener(this);
		// 覆盖上面的监听，点击进入信息详情
		waterDropListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Click positions count the list's header views, so the header count is subtracted
				// to index informations; with one header, position 1 maps to item 0.
				int headerCount = waterDropListView.getHeaderViewsCount();
				Bundle bundle = new Bundle();
				bundle.putString(InformationDetailActivity.FLAG_IMAGEVIE, informations.get(position-headerCount).getImageview());
				bundle.putString(InformationDetailActivity.FLAG_DETAIL, informations.get(position-headerCount).getContent());
				bundle.putString(InformationDetailActivity.FLAG_TITLE, informations.get(position-headerCount).getTitle());
				bundle.putString(InformationDetailActivity.FLAG_URL, informations.get(position-headerCount).getUrl());
				ActivityUtils.startActivity(InformationActivity.this, InformationDetailActivity.class, bundle);			
			}
		});
		// The first page is only requested when a network is available; otherwise the list stays
		// empty until a later refresh.
		if (!httpUtil.checkNetwork()) {
			ToastUtils.toastMsg(this, "请检查网络连接");
		} else {
			showProgressDialog();
			getInformation();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics session tracking is paired: this resume report is matched by the pause report
		// in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void loadSampleInformation() {
		// Replaces the list contents with locally produced sample items and redraws, without any
		// network call.
		informations.clear();
		informations.addAll(DataProducer.newInformation());
		DebugUtils.logMsg("信息长度"+informations.size());
		adapter.notifyDataSetChanged();
	}

	private void getInformation() {
		if (!httpUtil.checkNetwork()) {
			ToastUtils.toastMsg(this, "请检查网络连接");
		} else {
			RequestParams params = new RequestParams();
			// The user id and subject come from the application's current user; page and row are
			// sent as strings.
			params.addQueryStringParameter("userId", MyApplication.getmInstance().getCurrentUser().getUserId());
			params.addQueryStringParameter("kcid", MyApplication.getmInstance().getCurrentUser().getSubject());
			params.addQueryStringParameter("page", page+"");
			params.addQueryStringParameter("row", row+"");
			httpUtil.post(com.pelredor.dsexamination.config.HttpConfig.ACTION_GET_INFO,params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					dismissProgressDialog();
					DebugUtils.logMsg("arg0.result");
					try {
						// The body is first parsed into a Return to check its status; only when
						// that check passes is the same text parsed again for its info array.
						Return<Object> retBase = BaseParserJson.parserJsonByT(responseInfo.result);
						if (retBase.isCheckedOk()) {
							if (informations!=null) {
								// Page 1 means a first load or a refresh, so old items are dropped
								// before the new page is added.
								if (page==1) {
									informations.clear();
								}
								JSONObject jsonObject = new JSONObject(responseInfo.result);
								JSONArray jsonArray = jsonObject.getJSONArray("info");
								
						for(int i=0;i<jsonArray.length();i++){
							Information information =new Information();
							JSONObject objectInfo = jsonArray.getJSONObject(i);
							// Each item must carry id, content, imageview, title and url;
							// getString throws if one is missing, and the catch below shows an
							// error toast while any items already added stay in the list.
							information.setId(objectInfo.getString("id"));
							information.setContent(objectInfo.getString("content"));
							information.setImageview(objectInfo.getString("imageview"));
							information.setTitle(objectInfo.getString("title"));
							information.setUrl(objectInfo.getString("url"));
							informations.add(information);
						}
						adapter.notifyDataSetChanged();
							}

				} else {
					// A failed status check shows the server's own message and leaves the list
					// unchanged.
					ToastUtils.toastMsg(InformationActivity.this, retBase.getRetMsg());

				}
			} catch (Exception e) {
				ToastUtils.toastMsg(InformationActivity.this, "服务器访问异常");
			}
			
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			dismissProgressDialog();
			ToastUtils.toastMsg(InformationActivity.this, "服务器访问异常");
		}
		});
		}
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Uses the same header offset; this handler passes only title and content to
		// AboutExaminationDetailActivity.
		int headerCount = waterDropListView.getHeaderViewsCount();
		Bundle bundle = new Bundle();

		bundle.putString("flagTitle", informations.get(position
		- headerCount).getTitle());
		bundle.putString("flagDetail", informations.get(position
		- headerCount).getContent());
		ActivityUtils.startActivity(this, AboutExaminationDetailActivity.class, bundle);
		}
		
		
		/**
		 * Runs on the main thread and ends the list's indicator: what 1 stops the pull-to-refresh
		 * header, what 2 stops the load-more footer.
		 */
		private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				waterDropListView.stopRefresh();
				break;
			case 2:
				
				waterDropListView.stopLoadMore();
				break;
			default:
				break;
			}
		}
		};
		@Override
		public void onRefresh() {
		
			// A new single-thread executor per pull runs the two-second wait off the UI thread;
			// shutdown lets it end once that one task finishes.
			ExecutorService executorService = Executors.newSingleThreadExecutor();
			executorService.execute(new Runnable() {
			public void run() {
			try {
				// The page is reset before the wait so the later getInformation call requests page
				// 1 and clears the list.
				page=1;
			Thread.sleep(2000);
				runOnUiThread(new Runnable() {
				public void run() {
					getInformation();
				}
				});
			// This message is sent right after the fetch is posted to the UI thread, so the
			// refresh indicator stops without waiting for the server's reply.
			handler.sendEmptyMessage(1);
			} catch (InterruptedException e) {
			e.printStackTrace();
			}
			}
			});
			executorService.shutdown();
			}
		@Override
		public void onLoadMore() {
		ExecutorService executorService = Executors.newSingleThreadExecutor();
		executorService.execute(new Runnable() {
		public void run() {
		try {
			// Each load-more advances one page, so after two pulls page is 3 and that page's rows
			// are appended to the list.
			page++;
		Thread.sleep(2000);
		runOnUiThread(new Runnable() {
		public void run() {
			getInformation();
		}
		});
		// Stops the footer indicator in the same way as the refresh path.
		handler.sendEmptyMessage(2);
		} catch (InterruptedException e) {
		e.printStackTrace();
		}
		}
		});
		executorService.shutdown();
}
}

/*
 * Sends the app's course requests over HTTP through one shared instance: the stage list, purchased
 * videos, a video list built from the caller's parameters, and a device check. Each request first
 * asks HttpUtil whether the network is up. When it is not, a toast is shown and the caller's
 * callback is never invoked. User id and course fields come from the current user in
 * MyApplication, so a user must be set before any request. checkUserMachine handles its own reply
 * and writes the result back into MyApplication instead of taking a callback.
 */
package com.galvivia.dsexamination.net;

import android.app.Activity;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelredor.dsexamination.application.MyApplication;
import com.pelredor.dsexamination.control.domin.Return;
import com.pelredor.dsexamination.control.parserjson.BaseParserJson;
import com.pelredor.frame.util.HttpUtil;
import com.pelredor.frame.util.ToastUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.galvivia.dsexamination.other.UserMachine;

import java.util.List;

public class CommonHttpDao {

	/**
	 * Created lazily by getInstance and never cleared afterwards.
	 */
	private static CommonHttpDao commonDao;
	private Activity activity;
	/**
	 * Application context taken from the first getInstance call, used for the device id and for
	 * the failure toast inside the check callback.
	 */
	private Context context;
	private CommonHttpDao(Context ct) {
		context = ct;
	}
	public static CommonHttpDao getInstance(Activity activity) {
		if (commonDao == null) {
			commonDao = new CommonHttpDao(activity.getApplicationContext());
		}
		// Rebound on every call, so HttpUtil and the toasts use whichever activity asked last.
		commonDao.activity = activity;
		return commonDao;
	}

	public void getCourseStage(final RequestCallBack<String> callBack) {
		HttpUtil httpUtil = HttpUtil.getInstance(activity);
		if (httpUtil.checkNetwork()) {
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("userCode", MyApplication.getmInstance().getCurrentUser().getUserId());
			// The subject is sent as kcid here but as courseID in getPurchasedVideos.
			params.addQueryStringParameter("kcid", MyApplication.getmInstance().getCurrentUser().getSubject());
			httpUtil.post(com.pelredor.dsexamination.config.HttpConfig.ACTION_COURSE_STAGE, params, callBack);
		}else{
			ToastUtils.toastMsg(activity, "请检查网络连接");
		}
	}

	public void getPurchasedVideos(final RequestCallBack<String> callBack) {
		HttpUtil httpUtil = HttpUtil.getInstance(activity);
		if (httpUtil.checkNetwork()) {
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("userCode", MyApplication.getmInstance().getCurrentUser().getUserId());
			params.addQueryStringParameter("courseID", MyApplication.getmInstance().getCurrentUser().getSubject());
			httpUtil.post(com.pelredor.dsexamination.config.HttpConfig.ACTION_PURCHASED_VIDEO, params, callBack);
		}else{
			ToastUtils.toastMsg(activity, "请检查网络连接");
		}
	}
	
	/**
	 * Unlike the other requests, the caller supplies every parameter and nothing from the current
	 * user is added.
	 */
	public void getVideoList(RequestParams params, final RequestCallBack<String> callBack) {
		HttpUtil httpUtil = HttpUtil.getInstance(activity);
		if (httpUtil.checkNetwork()) {
			httpUtil.post(com.pelredor.dsexamination.config.HttpConfig.ACTION_VIDEO_LIST, params, callBack);
		} else {
			ToastUtils.toastMsg(activity, "请检查网络连接");
		}
	}
	
	public void checkUserMachine() {
		// No request is made when nobody is logged in or when the device flag in MyApplication is
		// already set.
		if (!MyApplication.getmInstance().hasLogin() || MyApplication.getmInstance().getDeviceVerified()) {
			return;
		}
		HttpUtil httpUtil = HttpUtil.getInstance(activity);
		if (!httpUtil.checkNetwork()) {
			ToastUtils.toastMsg(activity, "请检查网络连接");
			return;
		}
		final String deviceId = MyApplication.getmInstance().getDeviceId(context);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId", MyApplication.getmInstance().getCurrentUser().getUserId());
		// This check sends the big type id as courseID, not the subject the other requests use.
		params.addQueryStringParameter("courseID", MyApplication.getmInstance().getCurrentUser().getBigTypeID());
		params.addQueryStringParameter("MachineCode", deviceId);
		httpUtil.post(com.pelredor.dsexamination.config.HttpConfig.ACTION_GET_USER_MACHINE, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ToastUtils.toastMsg(context, "服务器异常，请稍后重试");
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				Return<Object> ret = BaseParserJson.parserJsonByT(arg0.result);
				if(ret.isCheckedOk()){
					JSONObject json = JSON.parseObject(arg0.result);
					JSONArray jsonArry = json.getJSONArray("UserMachine");
					List<UserMachine> listDatas = JSON.parseArray(jsonArry.toString(), UserMachine.class);
					// The count of all listed machines is stored even when this device is not
					// among them. For example, three entries with no match give a count of three
					// and leave the flag unset.
					MyApplication.getmInstance().setActivatedDeviceCount(listDatas.size());
					for (UserMachine map : listDatas) {
						if(deviceId.equals(map.getMachineCode())){
							MyApplication.getmInstance().setDeviceVerified(true);
							break;
						}
					}
				}
			}
		});
	}

}

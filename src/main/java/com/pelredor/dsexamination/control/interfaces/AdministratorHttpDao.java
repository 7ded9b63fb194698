/*
 * Builds xUtils RequestParams for account operations (register, login, password change, profile
 * read and update, member state change, SMS codes) and posts them through the shared HttpUtil to
 * endpoints in HttpConfig. One shared instance is reused, and each getInstance call rebinds it to
 * the calling Activity, which supplies toasts, network checks and the package lookup. register,
 * login and changeUserInfo drive their InputCheckInterface in order: beforeCheck first, then
 * exactly one of aftreCheckRight, just before posting, or aftreCheckError, on bad input or no
 * network. Server replies reach the caller only through the RequestCallBack it passed in.
 */
package com.pelredor.dsexamination.control.interfaces;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.pelredor.frame.util.DebugUtils;
import com.pelredor.frame.util.HttpUtil;
import com.pelredor.frame.util.StringUtils;
import com.pelredor.frame.util.ToastUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.galvivia.dsexamination.other.AppConfig;

import java.io.File;

public class AdministratorHttpDao extends BaseInterfaceDao implements
		AdministratorInterface {
	/**
	 * Toast texts for input validation failures.
	 */
	public static final String IS_EMPTY="请输入完整信息";
	public static final String IS_NOT_PHONE="请输入正确的电话号码";
	public static final String IS_NO_PHONE="请输入电话号码";
	public static final String IS_NOT_EMAIL="请输入正确的邮箱";
	public static final String LOGIN_AGAIN="请重新登录后重试";
	public static final String IS_NOT_PWD="请输入6为数字作为密码";
	public static final String IS_NOT_USER_NAME="请输入正确的用户名";
	public static final int FLAG_REGISTER=1;
	public static final int FLAG_LOGIN=2;
	
	/**
	 * Lazily created shared instance; its context is overwritten on every getInstance call.
	 */
	private static AdministratorHttpDao administratorDao;
	private Activity context;

	public AdministratorHttpDao() {
	}

	/**
	 * Creates the instance on first use, then always rebinds context, so a reference obtained
	 * earlier now toasts and checks the network against the newest Activity.
	 */
	public static AdministratorHttpDao getInstance(Activity context) {
		if (administratorDao == null) {
			administratorDao = new AdministratorHttpDao();
		}
		administratorDao.context = context;
		return administratorDao;
	}

	/**
	 * Validates in a fixed order: all four fields non-empty, then username format, then password
	 * format, then phone format. It stops at the first failure with that step's toast and
	 * aftreCheckError. Each value is added to params only after its own check passes; courseId
	 * gets no format check.
	 */
	@Override
	public void register(String username, String userPwd, String userPhone,String courseId,
			RequestCallBack<String> callBack,InputCheckInterface inputCheckInterface) {
		RequestParams params = new RequestParams();
		inputCheckInterface.beforeCheck();
		if (!StringUtils.isEmpty(username) && !StringUtils.isEmpty(userPwd)
				&& !StringUtils.isEmpty(userPhone)&&!StringUtils.isEmpty(courseId)) {
			if(!StringUtils.isUserName(username)){
				ToastUtils.toastMsg(context, IS_NOT_USER_NAME);
				inputCheckInterface.aftreCheckError();
				return;
			}
			params.addQueryStringParameter("username", username);
			if(!StringUtils.isPwd(userPwd)){
				ToastUtils.toastMsg(context, IS_NOT_PWD);
				inputCheckInterface.aftreCheckError();
				return;
			}
			params.addQueryStringParameter("userPwd", userPwd);
			if(!StringUtils.isPhone(userPhone)){
				ToastUtils.toastMsg(context, IS_NOT_PHONE);
				inputCheckInterface.aftreCheckError();
				return;
			}
			params.addQueryStringParameter("userPhone", userPhone);
			params.addQueryStringParameter("courseId", courseId);
			// With no network only aftreCheckError fires and the request is not sent.
			if (HttpUtil.getInstance(context).checkNetwork()) {
				inputCheckInterface.aftreCheckRight();
				HttpUtil.getInstance(context).post(
						com.pelredor.dsexamination.config.HttpConfig.ACTION_REGISTER, params, callBack);
			} else {
				inputCheckInterface.aftreCheckError();
			}
		} else {
			ToastUtils.toastMsg(context, IS_EMPTY);
			inputCheckInterface.aftreCheckError();
		}
	}

	/**
	 * 登录 - 用户名和密码不能为空
	 */
	@Override
	public void login(String name, String pwd,
			RequestCallBack<String> callBack,InputCheckInterface inputCheckInterface) {
		// beforeCheck runs before any validation, so the hook pairing holds even when both fields
		// are empty.
		inputCheckInterface.beforeCheck();
		RequestParams params = new RequestParams();
		if (!StringUtils.isEmpty(name) && !StringUtils.isEmpty(pwd)) {
			// Reads the app's own versionCode to send with the login; a failed lookup only prints
			// the stack trace and leaves packInfo null.
			PackageManager packageManager=context.getPackageManager();
			PackageInfo packInfo=null;
			try {
				packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		    params.addQueryStringParameter("name", name);
		    params.addQueryStringParameter("pwd", pwd);
		    // courseId comes from AppConfig for this app, not from the caller as in register.
		    params.addQueryStringParameter("courseId", AppConfig.getAppType(context));
		    // Sends "9999" when the package lookup failed; otherwise a versionCode such as 12 is
		    // sent as "12".
		    params.addQueryStringParameter("versionCode", packInfo==null? "9999" : "" + packInfo.versionCode);
			if (HttpUtil.getInstance(context).checkNetwork()) {
				inputCheckInterface.aftreCheckRight();
				HttpUtil.getInstance(context).post(
						com.pelredor.dsexamination.config.HttpConfig.ACTION_LOGIN, params, callBack);
			} else {
				inputCheckInterface.aftreCheckError();
			}
		} else {
			ToastUtils.toastMsg(context, "用户名或者密码为空");
			inputCheckInterface.aftreCheckError();
		}
	}

	/**
	 * 修改密码
	 */
	@Override
	public void changPwd(String name,String newPwd,int type,RequestCallBack<String> callBack) {
		// No validation and no check hooks: the values are posted as given, with type turned into
		// text (1 becomes "1"). When checkNetwork fails nothing is sent and this method never
		// invokes the callback.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("name", name);
	    params.addQueryStringParameter("newPwd", newPwd);
	    params.addQueryStringParameter("type", type+"");
	    params.addQueryStringParameter("courseId", AppConfig.getAppType(context));
	    if (HttpUtil.getInstance(context).checkNetwork()) {
			HttpUtil.getInstance(context).post(
					com.pelredor.dsexamination.config.HttpConfig.ACTION_CHANGE_PWD, params, callBack);
			DebugUtils.logMsg(com.pelredor.dsexamination.config.HttpConfig.ACTION_CHANGE_PWD);
		}
	}
	
	/**
	 * Posts only userId when checkNetwork passes; no input check or hook runs here.
	 */
	@Override
	public void getUserInfo(String userId,RequestCallBack<String> callBack,InputCheckInterface inputCheckInterface) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId", userId);
		if (HttpUtil.getInstance(context).checkNetwork()) {
			HttpUtil.getInstance(context).post(
					com.pelredor.dsexamination.config.HttpConfig.ACTION_GET_USER_INFO, params, callBack);
		}
	}

	/**
	 * 修改用户会员状态
	 */
	@Override
	public void changeUserViplever(String userId,String type,
			RequestCallBack<String> callBack) {
		// Sends userId and type unchecked, with type already a String, unlike the int type in
		// changPwd.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId", userId);
		params.addQueryStringParameter("type", type);
		if (HttpUtil.getInstance(context).checkNetwork()) {
			HttpUtil.getInstance(context).post(com.pelredor.dsexamination.config.HttpConfig.ACTION_CHANGE_USER_VIPLEVER, params, callBack);
		}
	}

	/**
	 * 发送验证码
	 */
	@Override
	public void sendValidateCode(RequestParams params,RequestCallBack<String> callBack) {
		// Adds fixed gateway fields (action, user id, account, password, and empty sendTime and
		// extno) to the caller's params, then posts to HttpConfig.ACTION_SMS without a network
		// check. The caller's RequestParams is changed in place, so reusing it adds the same
		// fields again.
		HttpUtil util = HttpUtil.getInstance(context);
		params.addQueryStringParameter("action", "send");
		params.addQueryStringParameter("userid", "YOUR_SMS_USER_ID");
		params.addQueryStringParameter("account", com.pelredor.dsexamination.config.HttpConfig.SMS_ACCOUNT);
		params.addQueryStringParameter("password", com.pelredor.dsexamination.config.HttpConfig.SMS_PASSWORD);
		params.addQueryStringParameter("sendTime", "");
		params.addQueryStringParameter("extno", "");
		util.post(com.pelredor.dsexamination.config.HttpConfig.ACTION_SMS, params, callBack);
		DebugUtils.logMsg(com.pelredor.dsexamination.config.HttpConfig.ACTION_SMS);
	}

	/**
	 * Each hook call is null-guarded, so inputCheckInterface may be null here, unlike in register
	 * and login.
	 */
	@Override
	public void changeUserInfo(String userId, File head, String sex, String birthday,
			String hearFrom, String session, String address, String email,RequestCallBack<String> requestCallBack,InputCheckInterface inputCheckInterface) {
		RequestParams params=new RequestParams();
		if(inputCheckInterface!=null)
			inputCheckInterface.beforeCheck();
		// userId is the only required field; an empty one asks the user to log in again and stops
		// before anything is sent.
		if(!StringUtils.isEmpty(userId)){
			params.addQueryStringParameter("userId", userId);
		}else{
			ToastUtils.toastMsg(context, LOGIN_AGAIN);
			if(inputCheckInterface!=null)
				inputCheckInterface.aftreCheckError();
			return;
		}
		
		// The head file goes in as a body parameter, so the post carries a file part while the
		// other fields stay in the query string.
		if(head!=null){
			params.addBodyParameter("head", head);
		}
		// Optional fields are sent only when non-empty; omitted ones are simply absent from the
		// request.
		if(!StringUtils.isEmpty(sex)){
			params.addQueryStringParameter("sex", sex);
		}
		if(!StringUtils.isEmpty(birthday)){
			params.addQueryStringParameter("birthday", birthday);
		}
		if(!StringUtils.isEmpty(hearFrom)){
			params.addQueryStringParameter("hearFrom", hearFrom);
		}
		if(!StringUtils.isEmpty(session)){
			params.addQueryStringParameter("session", session);
		}
		if(!StringUtils.isEmpty(address)){
			params.addQueryStringParameter("address", address);
		}
		// An email is optional, but a non-empty one that fails isEmail aborts the whole update,
		// even after head and other fields were added.
		if(!StringUtils.isEmpty(email)){
			if(!StringUtils.isEmail(email)){
				ToastUtils.toastMsg(context, IS_NOT_EMAIL);
				if(inputCheckInterface!=null)
					inputCheckInterface.aftreCheckError();
				return;
			}else{
				params.addQueryStringParameter("email", email);
			}
		}
		if (HttpUtil.getInstance(context).checkNetwork()) {
			if(inputCheckInterface!=null)
				inputCheckInterface.aftreCheckRight();
			HttpUtil.getInstance(context).post(com.pelredor.dsexamination.config.HttpConfig.ACTION_CHANGE_USER_INFO, params, requestCallBack);
			// The logged URL shows only query parameters; the head file does not appear in it.
			DebugUtils.logMsg(com.pelredor.dsexamination.config.HttpConfig.ACTION_CHANGE_USER_INFO + "?" + params.getQueryStringParams().toString());
		} else if(inputCheckInterface!=null) {
			inputCheckInterface.aftreCheckError();
		}
	}

	/**
	 * Not declared in AdministratorInterface, so callers need the concrete class. It posts phone,
	 * course and type (as text) with no validation or network check, then logs the query
	 * parameters.
	 */
	public void getVerifyCode(String userPhone, String courseId, int type,
			RequestCallBack<String> callBack) {
		RequestParams params = new RequestParams();
	    params.addQueryStringParameter("userPhone", userPhone);
	    params.addQueryStringParameter("courseId", courseId);
	    params.addQueryStringParameter("type", type+"");
	    HttpUtil.getInstance(context).post(
				com.pelredor.dsexamination.config.HttpConfig.GET_VERIFY_CODE, params, callBack);
		DebugUtils.logMsg("验证短信消息-?----"+params.getQueryStringParams().toString());
	}
	
	
}

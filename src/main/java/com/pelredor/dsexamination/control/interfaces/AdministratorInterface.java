/*
 * Contract for account operations whose results arrive asynchronously through the RequestCallBack
 * each method takes; every method returns void. register, login, getUserInfo and changeUserInfo
 * also accept an InputCheckInterface for the pre-request hooks, and sendValidateCode takes
 * caller-built RequestParams instead of separate fields.
 */
package com.pelredor.dsexamination.control.interfaces;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

public interface AdministratorInterface {
	public void register(String username, String userPwd, String userPhone,String courseId,
			RequestCallBack<String> callBack,InputCheckInterface inputCheckInterface);

	public void login(String name, String pwd, RequestCallBack<String> callBack,InputCheckInterface inputCheckInterface);
	
	public void getUserInfo(String userId,RequestCallBack<String> callBack,InputCheckInterface inputCheckInterface);
	
	public void changPwd(String name,String newPwd,int type,RequestCallBack<String> callBack);
	
	public void changeUserInfo(String userId,File head,String sex,String birthday,String hearFrom,String session,String address,String email,RequestCallBack<String> requestCallBack,InputCheckInterface inputCheckInterface);
	
	public void changeUserViplever(String userId,String type,RequestCallBack<String> callBack);
	
	/**
	 * 获取验证码
	 */
	public void sendValidateCode(RequestParams params,RequestCallBack<String> callBack);
}

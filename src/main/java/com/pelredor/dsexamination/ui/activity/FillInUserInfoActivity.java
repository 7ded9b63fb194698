/*
 * Collects optional profile details (sex, birthday, how the user heard of the app, a session flag,
 * a province-city-district address and an email) and submits them through
 * AdministratorHttpDao.changeUserInfo. On creation it fills the hear-from spinner from a string
 * array and loads a province, city and district tree from the city.json asset into two lookup
 * maps. Picking a province cascades: the first city and its first district are filled in, and the
 * cities and areas fields are replaced, so the next city and district dialogs list only that
 * chain. The birthday comes back from DateActivity through onActivityResult. A successful
 * submission closes the activity.
 */
package com.pelredor.dsexamination.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pelredor.dsexamination.application.MyApplication;
import com.pelredor.dsexamination.control.db.User;
import com.pelredor.dsexamination.control.domin.Return;
import com.pelredor.dsexamination.control.interfaces.AdministratorHttpDao;
import com.pelredor.dsexamination.control.interfaces.InputCheckInterface;
import com.pelredor.dsexamination.control.parserjson.BaseParserJson;
import com.pelredor.dsexaminationyao.R;
import com.pelredor.frame.dialog.DateActivity;
import com.pelredor.frame.util.ActivityUtils;
import com.pelredor.frame.util.StringUtils;
import com.pelredor.frame.util.ToastUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FillInUserInfoActivity extends BaseTitleBarActivity {
	@ViewInject(R.id.fresh)
	private RadioButton fresh;
	private String date;//出生年月
	@ViewInject(R.id.rbMan)
	private RadioButton rbMan;
	@ViewInject(R.id.email)
	private EditText email;//邮箱
	@ViewInject(R.id.birthday)
	private TextView birthday; //出生日期
	@ViewInject(R.id.spinnerHearFrom)
	private Spinner spinnerHearFrom;//了解途径
	@ViewInject(R.id.province)
	private TextView province;//省
	@ViewInject(R.id.city)
	private TextView city; //市
	@ViewInject(R.id.area)
	private TextView area;//县（区）
	
	/**
	 * Entries of R.array.hear_from; changUserInfo treats index 0 as "not chosen" and sends an
	 * empty string for it.
	 */
	String[] hearForms;
	
	/**
	 * Holds the parsed asset only between initJsonDataCity and initDatasCity, which copies it into
	 * the maps and then drops it.
	 */
	private JSONObject mJsonObj;
	/** 存储所有的省名*/
	private String[] mProvinceDatas;
	/** key - 省对应的所有的市名*/
	private Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
	/** key - 市对应的所有的县名*/
	private Map<String, String[]>  mAreaDatasMap = new HashMap<String, String[]>();
	
	/**
	 * City names of the province on screen, replaced by updateCities; the city dialog uses this
	 * one array both for its items and for the index of the clicked item.
	 */
	private String[] cities;
	private String[] areas;
	
	private AdministratorHttpDao administratorDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fill_in_user_info);
		setLeftIcon(R.drawable.icon_back);
		setLeftAsBack();
		setCenterText("填写完整信息");
		hearForms=getResources().getStringArray(R.array.hear_from);
		ArrayAdapter<String> mSpinnerAdapter=new ArrayAdapter<String>(FillInUserInfoActivity.this, android.R.layout.simple_spinner_item, hearForms);
		// 设置下拉列表下拉时的菜单样式
		mSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 将适配器添加到下拉列表上
		spinnerHearFrom.setAdapter(mSpinnerAdapter);
		//初始化省市区城市信息数据
		initJsonDataCity();
		//初始化省市区城市信息3集合
		initDatasCity();
		
		// The submit button calls changUserInfo directly through this listener.
		findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						changUserInfo();
					}
				});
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
	
	
	@SuppressLint("InflateParams") @OnClick({R.id.birthday,
		R.id.province,
		R.id.city,
		R.id.area,
		R.id.btnSubmit})
	public void onClicker(View v) {
		switch (v.getId()) {
			case R.id.birthday://出身日期
				Intent intent=new Intent(FillInUserInfoActivity.this,DateActivity.class);
				startActivityForResult(intent, 0);
				break;
				
			case R.id.province://省
				showChoiceProvince();
				break;
			case R.id.city://城市
				showChoiceCity();
				break;
			case R.id.area://区县
				showChoiceArea();
				break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a confirmed result for request 0 is used; a cancelled pick leaves both date and the
		// birthday text unchanged.
		if(requestCode==0&&resultCode==RESULT_OK){
			if(data!=null){
				date=data.getStringExtra("date");
				if(date!=null){
					birthday.setText(date);
				}
			}
		}
		
	}
	
	/**
	 * 从asset路径下读取city.json完成初始化省市区的城市信息数据
	 */
	private void initJsonDataCity(){
		try {
			StringBuffer sb = new StringBuffer();
			// On an IOException or JSONException the stack trace is printed and mJsonObj stays
			// null.
			InputStream is = getAssets().open("city.json");
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			int len = -1;
			byte[] buf = new byte[1024];
			while ((len = is.read(buf)) != -1) {
				bytes.write(buf, 0, len);
			}
			is.close();
			// 整个文件读完再解码，一个汉字的两个字节不会被拆开
			sb.append(new String(bytes.toByteArray(), "gbk"));
			//把String转换为Json对象
			mJsonObj = new JSONObject(sb.toString());  
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Expects {"citylist":[{"p":province,"c":[{"n":city,"a":[{"s":district}]}]}]}. Every province
	 * goes into mProvinceDatas, but the maps get entries only for provinces with a "c" array and
	 * cities with an "a" array.
	 */
	private void initDatasCity() {
		try {
			//获取citylist数组对象
			JSONArray jsonArray = mJsonObj.getJSONArray("citylist");
			mProvinceDatas = new String[jsonArray.length()];//省的个数
			for (int i = 0; i< jsonArray.length(); i++) {
				JSONObject jsonP = jsonArray.getJSONObject(i);// 每个省的json对象
				String province = jsonP.getString("p");// 省名字
				mProvinceDatas[i] = province;
				JSONArray jsonCs = null;
				try {
					/**
					 * Throws JSONException if the mapping doesn't exist or is
					 * not a JSONArray.
					 */
					jsonCs = jsonP.getJSONArray("c");

				} catch (Exception e1) {
					// This province keeps its slot in mProvinceDatas but gets no city entry, so
					// updateCities later falls back to a single blank city.
					continue;
				}
				String[] mCitiesDatas = new String[jsonCs.length()];// 当前省的城市个数

				for (int j = 0; j < jsonCs.length(); j++) {
					JSONObject jsonCity = jsonCs.getJSONObject(j);
					String city = jsonCity.getString("n");// 市名字
					mCitiesDatas[j] = city;
					JSONArray jsonAreas = null;
					try {
						/**
						 * Throws JSONException if the mapping doesn't exist or
						 * is not a JSONArray.
						 */
						jsonAreas = jsonCity.getJSONArray("a");
						
					} catch (Exception e) {
						// This city stays in mCitiesDatas but gets no district entry, so
						// updateAreas shows a blank district for it.
						continue;
					}
					
					String[] mAreasDatas = new String[jsonAreas.length()];// 当前市的区县个数
					for (int k = 0; k < jsonAreas.length(); k++) {
						String area = jsonAreas.getJSONObject(k).getString("s");// 区县名字
						mAreasDatas[k] = area;
					}
					// Keyed by city name alone, so when two provinces hold a city with the same
					// name the later one's districts replace the earlier one's.
					mAreaDatasMap.put(city, mAreasDatas);
				}
				mCitisDatasMap.put(province, mCitiesDatas);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Releases the parsed tree once the maps hold the data.
		mJsonObj = null;
	}

	/**
	 * 更新areas
	 */
	private void updateAreas(){
		// Looks up by the city text on screen; with no entry, a one-item array holding an empty
		// string keeps areas[0] valid and blanks the district.
		areas = mAreaDatasMap.get(city.getText().toString());
		if (areas == null) areas = new String[]{""};
		area.setText(areas[0]);
	}
	
	/**
	 * 更新cities
	 */
	private void updateCities(){
		// Same fallback as updateAreas; the call below then resets the district to match the new
		// first city.
		cities = mCitisDatasMap.get(province.getText().toString());
		if (cities == null) cities =  new String[]{""};
		city.setText(cities[0]);
		
		updateAreas();
	}
	
	// 选择省
	private void showChoiceProvince() {
		// 创建选择省的对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("省");
		// The click index selects from the same mProvinceDatas array the dialog shows.
		builder.setItems(mProvinceDatas, new DialogInterface.OnClickListener() {
							
			@Override
			public void onClick(DialogInterface dialog, int which) {
				province.setText(mProvinceDatas[which]);
				updateCities();
				dialog.dismiss();
			}
		});
		builder.show();
	}
	// 选择城市
	private void showChoiceCity() {
		// 创建选择市的对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("市");
		// Lists whatever the last updateCities stored, so the province must be chosen first for
		// this list to match it.
		builder.setItems(cities, new DialogInterface.OnClickListener() {
							
			@Override
			public void onClick(DialogInterface dialog, int which) {
				city.setText(cities[which]);
				updateAreas();
				dialog.dismiss();
			}
		});
		builder.show();
	}
	// 选择区县
	private void showChoiceArea() {
		// 创建选择区县的对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("区");
		// Uses the areas array set by the last updateAreas, whether reached from a province pick
		// or a city pick.
		builder.setItems(areas, new DialogInterface.OnClickListener() {
							
			@Override
			public void onClick(DialogInterface dialog, int which) {
				area.setText(areas[which]);
				dialog.dismiss();
			}
		});
		builder.show();
	}
	
	
	/**
	 * Reads the form, checks the email and sends the update. Codes sent: rbMan checked gives sex
	 * "0", else "1"; fresh checked gives session "0", else "1".
	 */
	private void changUserInfo() {
		String sex;
		if(rbMan.isChecked()){
			sex="0";
		}else{
			sex="1";
		}
		String session;
		if(fresh.isChecked()){
			session="0";
		}else{
			session="1";
		}
	 
		// For example province "A", city "B" and an empty district give "A-B-"; only when all
		// three are empty is the result "--", which is sent as an empty string.
		String addr=province.getText().toString()+"-"+city.getText().toString()+"-"+area.getText().toString();
		if ( addr.equals("--")) {
			addr="";
		}
		
		
		String emailAddress = email.getText().toString().trim();
		// Email is optional: an empty value is sent as is, and only a non-empty one must pass
		// isEmail, failing with a toast before any request.
		if(!StringUtils.isEmpty(emailAddress)){
			if(!StringUtils.isEmail(emailAddress)){
				ToastUtils.toastMsg(this, "请输入正确的邮箱地址");
				return ;
			}
		}
		// The DAO is fetched on first submit and reused afterwards.
		if(administratorDao==null){
			administratorDao=AdministratorHttpDao.getInstance(this);	
		}
		
		
		// With no user id on the current user no request is sent and nothing is shown.
		if (MyApplication.getmInstance().getCurrentUser().getUserId() != null) {
			// The birthday goes as the text on screen; the hear-from value is empty for spinner
			// position 0 and otherwise the selected item's text.
			administratorDao.changeUserInfo(MyApplication.getmInstance().getCurrentUser().getUserId(), null, sex, birthday.getText().toString(), spinnerHearFrom.getSelectedItemPosition()==0?"":spinnerHearFrom.getSelectedItem().toString(), session, addr, emailAddress,
					new RequestCallBack<String>() {
						
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							ToastUtils.toastMsg(FillInUserInfoActivity.this, "服务器无响应，请稍候重试");
						}
						
						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							// A reply that passes isCheckedOk closes the screen; otherwise the
							// server's message is shown and the form stays open.
							Return<Object> ret = BaseParserJson.parserJsonByT(arg0.result);
							if (ret.isCheckedOk()) {
								ToastUtils.toastMsg(FillInUserInfoActivity.this, "修改成功");
								finish();
							}else{
								ToastUtils.toastMsg(FillInUserInfoActivity.this, ret.getRetMsg());
							}
						}
					}, null);
		}
				
	}
	
	@Override
	public void onBackPressed() {
		// Back only closes this screen, with nothing sent.
		finish();
	}
	
	private void getUserInfo(String userId) {
		administratorDao.getUserInfo(userId, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Return<Object> ret = BaseParserJson.parserJsonByT(responseInfo.result);
				boolean checkedOk = ret.isCheckedOk();
				if(checkedOk){
					User user = JSON.parseObject(JSON.parseObject(responseInfo.result).getJSONObject("userInfo").toString(), User.class);
					MyApplication.getmInstance().setUser(user);
					ActivityUtils.startActivity(FillInUserInfoActivity.this, MainActivity.class);
					finish();
				}else{
					ToastUtils.toastMsg(FillInUserInfoActivity.this, ret.getRetMsg());
					finish();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				finish();
			}
		}, new InputCheckInterface() {
			
			@Override
			public void aftreCheckRight() {
				super.aftreCheckRight();
			}
		});
	}
	
}

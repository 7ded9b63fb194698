/*
 * Shows one news item passed in through Intent extras: its image in a SimpleDraweeView, its HTML
 * content in a WebView, and a share menu behind the title bar's right button. The image is also
 * downloaded to a fixed path on external storage, and once that succeeds imageShare points to it
 * so WeChat shares can carry a thumbnail. The menu popup routes clicks to onClickListener, which
 * sends WeChat shares through share(flag) and the WeChat API. QQ, Qzone and Sina Weibo shares go
 * through Umeng ShareAction, with umShareListener reporting the outcome. onActivityResult forwards
 * results to UMShareAPI so those Umeng shares can finish.
 */
package com.pelredor.dsexamination.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Toast;

import com.pelredor.dsexaminationyao.R;
import com.pelredor.frame.util.HttpUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 信息快讯详情，可分享到微信、QQ、QQ空间和新浪微博
 */
public class InformationDetailActivity extends BaseTitleBarActivity {

	/**
	 * Extra keys the caller fills; InformationActivity sets all four from the tapped item.
	 */
	public static final String FLAG_IMAGEVIE = "flagDetail_Imageview";
	public static final String FLAG_TITLE = "flagTitle";
	public static final String FLAG_DETAIL = "flagDetail";
	public static final String FLAG_URL = "flagurl";
	private SimpleDraweeView daimajia_slider_image;
	private HttpUtil httpUtil;
	/**
	 * Title and target URL of the item, used as text and link by every share path.
	 */
	private String title="";
	private String url="";
	private WebView mWebView;
	private UMShareAPI mShareAPI;
	IWXAPI wxApi;
	UMImage image;
	/**
	 * Local path of the downloaded image; it stays null until the download succeeds, and until
	 * then WeChat shares go without a thumbnail.
	 */
	String imageShare;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		mShareAPI = UMShareAPI.get(InformationDetailActivity.this);
		setContentView(R.layout.activity_information_detail);
		setLeftIcon(R.drawable.icon_back);
		setLeftAsBack();
		setCenterText("信息快讯");
		setRightTextRe("");

		
		daimajia_slider_image = (SimpleDraweeView) findViewById(R.id.daimajia_slider_image);
		
		
		
		// getExtras is expected to be non-null, so this activity must be started with a bundle
		// holding these keys.
		String flagImageview = getIntent().getExtras().getString(FLAG_IMAGEVIE);
		title =getIntent().getExtras().getString(FLAG_TITLE);
		url =getIntent().getExtras().getString(FLAG_URL);
		Uri uri=Uri.parse(flagImageview);
		daimajia_slider_image.setImageURI(uri);
		
		
		mWebView = (WebView) findViewById(R.id.hongdong_webview);
		String detail = getIntent().getExtras().getString(
				FLAG_DETAIL);
		// The content is HTML text rather than a URL, so it is loaded as data with UTF-8 encoding
		// and no base URL.
		mWebView.loadDataWithBaseURL(null, detail, "text/html", "UTF-8", null);
		image = new UMImage(this, flagImageview);
		HttpUtils httpUtils = new HttpUtils();
		File file = new File("/sdcard/Dsexamination/");  
		// The folder is created only when absent; mkdir creates just this last level.
		if  (!file .exists()  && !file .isDirectory())       
		{       
		    file .mkdir();    
		} 
		// 下载图片到本地，用作微信分享的缩略图
		httpUtils.download(flagImageview, "/sdcard/Dsexamination/img.jpg", new RequestCallBack<File>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				
			}

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				// Only a successful download sets the path; onFailure leaves imageShare null.
				imageShare ="/sdcard/Dsexamination/img.jpg";
			}
		});
		titleBar.setRightOnClickerRe(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup receives onClickListener, so its buttons dispatch through the switch
				// below.
				TakePhotoPopWin takePhotoPopWin = new TakePhotoPopWin(InformationDetailActivity.this, onClickListener);  
				  
				takePhotoPopWin.showAtLocation((View) InformationDetailActivity.this.findViewById(R.id.navRightText_relativeLayout),  
			                Gravity.CENTER, 0, 0);  
			}
		});


	}


	private OnClickListener onClickListener = new OnClickListener() {  
		  
		@Override  
		public void onClick(View v) {  
		  
			switch (v.getId()) {
			// flag 1 sends to the WeChat timeline with the item title; flag 0 sends to a chat
			// session with a fixed title.
			case R.id.share_weixin_quan:{
				share(1);
	
			}
				break;
			case R.id.share_weixin_haoyou:
				share(0);
			break;
			case R.id.qq:
				new ShareAction(InformationDetailActivity.this).setPlatform(SHARE_MEDIA.QQ)
				.setCallback(umShareListener)
				.withText(title)
				.withTargetUrl(url)
				.withMedia(image)
				.share();
				break;
			case R.id.qq_kongjian:
				new ShareAction(InformationDetailActivity.this).setPlatform(SHARE_MEDIA.QZONE)
				.setCallback(umShareListener)
				.withText(title)
				.withTargetUrl(url)
				.withMedia(image)
				.share();
				break;
			// Sina Weibo shares carry text and link but no image, unlike the QQ and Qzone cases.
			case R.id.xinlang_share:
				new ShareAction(InformationDetailActivity.this).setPlatform(SHARE_MEDIA.SINA)
				.setCallback(umShareListener)
				.withText(title)
				.withTargetUrl(url)
				.share();
				break;

			default:
				break;
			}
		  
		}

		};
	
	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			Toast.makeText(InformationDetailActivity.this,platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(InformationDetailActivity.this,platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(InformationDetailActivity.this,platform + " 分享取消了", Toast.LENGTH_SHORT).show();
		}
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the platform activity's result on to Umeng so the share flow can reach
		// umShareListener.
		UMShareAPI.get(this).onActivityResult(requestCode,resultCode,data);
	}
	private void share(int flag) {
		//初始化一个WXWebpageObject对象
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		//用WXWebpageObject对象初始化一个WXMediaMessage对象
		WXMediaMessage mediamsg = new WXMediaMessage(webpage);
		String videoDesc = title;
		//设置标题
		if(flag  ==1){
			mediamsg.title =videoDesc;	
		}else{
			mediamsg.title ="青木出品";
		}
		//设置描述
		try {
			// The description uses the title unless it is empty or the literal text "null"; a null
			// title throws in equals, and the catch then sets a different fixed description.
			if (!videoDesc.equals("null") && !videoDesc.equals("") && videoDesc != null) {
				mediamsg.description = videoDesc;
			} else {
				mediamsg.description = "来自青木出品分享";
			}
		} catch (Exception e) {
			e.printStackTrace();
			mediamsg.description = "来自《青木教育》展示场分享";
		}
		//设置缩略图
		try {
			// The thumbnail is decoded with divisor 2, so it is kept within 300 by 400 pixels, and
			// it is recycled once it has been set on the message.
			Bitmap thumbBmp = imageShare == null ? null : revitionImageSize(imageShare,2);
			if(thumbBmp!=null){
				mediamsg.setThumbImage(thumbBmp);
				thumbBmp.recycle();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		final SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = mediamsg;
		// flag 0 picks a chat session; any other value picks the timeline.
		req.scene = flag ==0?SendMessageToWX.Req.WXSceneSession:SendMessageToWX.Req.WXSceneTimeline;
		//调用api接口发送数据到微信
		wxApi.sendReq(req);
	}
	private String buildTransaction(final String type) {
		// Appends the millisecond clock to the type, such as "webpage" followed by the current
		// time, so requests made at least a millisecond apart get distinct transaction ids.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	


	public boolean isWeixin() {  
	   boolean isInstall = true;  
		   String appName = "com.tencent.mm";  
		   isInstall = isInstallByread(appName);  
		   if (isInstall) {  
		   } else {  
				   Toast.makeText(this, "你还未安装微信，请先安装微信", Toast.LENGTH_SHORT).show();  
		   }  
	   return isInstall;  
	}
	private boolean isInstallByread(String packageName) {  
	   // Treats WeChat as installed when its package data directory exists.
	   return new File("/data/data/" + packageName).exists();  
	} 
	



	
	
	/**
	 * 根据本地图片路径,读取并压缩bitmap
	 * 
	 * @param path
	 * @return
	 * @throws IOException
	 */
	public static Bitmap revitionImageSize(String path,int i) throws IOException {
		// Decodes twice: first only the bounds, to choose a power-of-two sample size, then the
		// actual pixels at that size.
		Bitmap bitmap = null;
		BufferedInputStream in = new BufferedInputStream(
				new FileInputStream(new File(path)));
		BitmapFactory.Options options = new BitmapFactory.Options(); // 创建 BitmapFactory.Options
		options.inJustDecodeBounds = true; // 设置仅仅只是解码图片的边界大小，并不去真正的解析图片及生成Bitmap
		// 解析 decodeStream
		BitmapFactory.decodeStream(in, null, options); // 使用 BitmapFactory 的 decodeStream
														// 将 InputStream 解码 Bitmap
		in.close();
		// With i of 2 the limits are 300 wide and 400 high.
		int w = 600/i; // 定义允许图片的宽
		int h = 800/i; // 定义允许图片的高
		// 判断是否需要缩放
		int initialSize = 0; // 缩放比率
		// Each step halves both sides until neither exceeds its limit: a 1200 by 1600 image fails
		// at shifts 0 and 1 (600 > 300) and stops at shift 2 (300 by 400), giving inSampleSize 4.
		while (options.outWidth >> initialSize > w
				|| options.outHeight >> initialSize > h) { // 循环判断如果缩放后的图片宽高任何一个大于允许值，则继续扩大缩放比率
			initialSize += 1;
		}
		BufferedInputStream in2 = new BufferedInputStream(
				new FileInputStream(new File(path)));
		options.inSampleSize = (int) Math.pow(2.0D, initialSize); // 设置图片缩小的倍数
		options.inJustDecodeBounds = false; // 重新解析时需要真正生成Bitmap
		try {
			// An out-of-memory error is caught and logged, so the method then returns null, which
			// share() treats as no thumbnail.
			bitmap = BitmapFactory.decodeStream(in2, null, options); // 重新生成 Bitmap
		} catch (java.lang.OutOfMemoryError e) {
			System.out.println("OutOfMemoryError___内存溢出了!!");
		}
		in2.close();
		return bitmap;
	}
}

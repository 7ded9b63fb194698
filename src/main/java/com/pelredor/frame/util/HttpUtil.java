package com.pelredor.frame.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 网络请求工具类
 *
 */
public class HttpUtil {
    /**
     * One shared instance; the HttpUtils client is static and used by every caller.
     */
    private static HttpUtil httpUtil=null;

    private static HttpUtils httpUtils=new HttpUtils();
    private Activity context;

    private NetworkChecked networkChecked;


    public static HttpUtil getInstance(final Activity context)
    {
        if (httpUtil==null)
        {
            httpUtil = new HttpUtil();
            // The 10 * 1000 = 10000 ms cache expiry is set once, when the instance is first
            // created, and applies to the static client shared by all callers.
            httpUtils.configCurrentHttpCacheExpiry(10  * 1000);
        }
        // Overwritten on every call, so toasts and network checks use the activity most recently
        // passed to getInstance. The listener, by contrast, persists across callers.
        httpUtil.context=context;
        return httpUtil;
    }


    /**
     * post方式调用接口
     * @param apiUrl
     * @param param
     * @param callBack
     */
    public void post(String apiUrl, RequestParams param,
                           RequestCallBack<String> callBack)
    {
        httpUtils.send(HttpRequest.HttpMethod.POST, apiUrl, param, callBack);
    }

    /**
     * get方式调用接口
     * @param apiUrl
     * @param callBack
     */
    public void get(String apiUrl, RequestCallBack<String> callBack)
    {
        // No params are passed, so any query values must already be in apiUrl.
        httpUtils.send(HttpRequest.HttpMethod.GET, apiUrl, callBack);
    }





    public boolean isNetworkAvailable(Context activity)
    {
        // The application context is used for the system service lookup.
        Context context = activity.getApplicationContext();
        // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a ConnectivityManager the device is reported offline.
        if (connectivity == null)
        {
            return false;
        } else
        {
            // 获取网络连接管理的对象
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null && info.length > 0)
            {
                // Returns true at the first CONNECTED entry. For example, with Wi-Fi disconnected
                // but mobile connected, the mobile entry yields true.
                for (int i = 0; i < info.length; i++)
                {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED)
                    {
                        return true;
                    }
                }
                return false;
            } else
            {
                return false;
            }
        }
    }

    /**
     * 网络状态变化情况
     * @interface
     */
    public interface NetworkChecked
    {
        /**
         * 网络状态变化
         * @param isConnected
         */
        public void isNetworkAvailable(boolean isConnected);
    }

    /**
     * 检查网络状态
     * @return  是否有网
     */
    public boolean checkNetwork()
    {
        // The listener, if set, gets the same value this method returns. Only the offline case
        // shows a toast.
        boolean flag = false;
        if (isNetworkAvailable(context))
        {
            flag = true;
            if(networkChecked!=null)
            {

                networkChecked.isNetworkAvailable(true);
            }
        } else
        {
            flag = false;
            if(networkChecked!=null)
            {
                networkChecked.isNetworkAvailable(false);
            }
            ToastUtils.toastMsg(context,"请检查网络连接");
        }
        return flag;
    }

    /**
     * 设置网络侦测监听
     * @param networkChecked
     */
    public void setNetworkChecked(NetworkChecked networkChecked)
    {
        // Replaces any earlier listener; passing null stops notifications.
        this.networkChecked=networkChecked;
    }
}

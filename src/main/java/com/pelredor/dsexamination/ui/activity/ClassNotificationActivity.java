/*
 * Lists the current user's class notifications and opens one in a detail screen when tapped.
 * onCreate starts two independent requests: seekClass fetches the class name for the title, and
 * getClassNotify loads the notifications. The notifications go into the shared classNotifications
 * list, which the adapter reads. Each successful load replaces that list's contents in place and
 * notifies the adapter, so the adapter and onItemClick always index the same list instance. A tap
 * passes the chosen notification's title and content to AboutExaminationDetailActivity.
 */
package com.pelredor.dsexamination.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelredor.dsexamination.application.MyApplication;
import com.pelredor.dsexamination.control.domin.ClassNotification;
import com.pelredor.dsexamination.control.domin.Return;
import com.pelredor.dsexamination.control.interfaces.ClassManagerDao;
import com.pelredor.dsexamination.control.parserjson.BaseParserJson;
import com.pelredor.dsexamination.ui.activity.adapter.NewBaseAdapter;
import com.pelredor.dsexaminationyao.R;
import com.pelredor.frame.util.ActivityUtils;
import com.pelredor.frame.util.DebugUtils;
import com.pelredor.frame.util.HttpUtil;
import com.pelredor.frame.util.StringUtils;
import com.pelredor.frame.util.ToastUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ClassNotificationActivity extends BaseTitleBarActivity implements AdapterView.OnItemClickListener {

    @ViewInject(R.id.lvInformation)
    private ListView lvInformation;
    private BaseAdapter adapter;
    private ClassManagerDao classManagerDao;
    /**
     * Backing list shared by the adapter and onItemClick, so a row position maps to the same
     * notification in both.
     */
    private List<ClassNotification> classNotifications;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_notification);
        setLeftIcon(R.drawable.icon_back);
        setLeftAsBack();
        classManagerDao = ClassManagerDao.getInstance(this);
        // Only classId is sent because className is null. This title request runs alongside
        // getClassNotify and neither waits for the other; if it fails, the title stays unset.
        seekClass(MyApplication.getmInstance().getCurrentUser().getClassId(), null);
        // The list must exist before the adapter is built and before getClassNotify runs, because
        // the callback clears and refills this exact instance.
        classNotifications = new ArrayList<>();
        adapter = new ClassNotificationAdapter(classNotifications, this);
        lvInformation.setAdapter(adapter);
        lvInformation.setOnItemClickListener(this);
        getClassNotify();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    /**
     * 根据班级id查询班级名称
     */
    private void seekClass(String classId, String className) {
        // Without a network connection the lookup is skipped silently and no title is set.
        if (HttpUtil.getInstance(ClassNotificationActivity.this).checkNetwork()) {
            RequestParams params = new RequestParams();
            // Each filter is added only when non-empty; if both are empty, the request carries no
            // query parameters.
            if (!StringUtils.isEmpty(classId)) {
                params.addQueryStringParameter("classId", classId);
            }
            if (!StringUtils.isEmpty(className)) {
                params.addQueryStringParameter("className", className);
            }
            classManagerDao.seekClass(params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    DebugUtils.logMsg(responseInfo.result);
                    Return<Object> ret = BaseParserJson.parserJsonByT(responseInfo.result);
                    if (ret.isCheckedOk()) {
                        // The title is read from classInfo.className in the raw JSON, so a class
                        // named X gets the title "X班级通知". Because of Html.fromHtml, markup in the
                        // name is rendered rather than shown literally.
                        JSONObject jsonObject = JSON.parseObject(responseInfo.result).getJSONObject("classInfo");
                        setCenterText(Html.fromHtml(jsonObject.getString("className") + "班级通知"));
                    }
                }

                // A failure is ignored and the title stays as it was.
                @Override
                public void onFailure(HttpException e, String s) {

                }
            });
        }
    }


    /**
     * 根据班级id获取班级通知
     */
    private void getClassNotify() {
        // Without a network connection the user is only told to check it; no request is made and
        // the list stays empty.
        if (!HttpUtil.getInstance(ClassNotificationActivity.this).checkNetwork()) {
            ToastUtils.toastMsg(this, "请检查网络连接");
        } else {
            RequestParams params = new RequestParams();
            params.addQueryStringParameter("classId", MyApplication.getmInstance().getCurrentUser().getClassId());
            params.addQueryStringParameter("userId", MyApplication.getmInstance().getCurrentUser().getUserId());
            // The dialog opens before the request, and each callback dismisses it.
            showProgressDialog();
            classManagerDao.getClassNotification(params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    dismissProgressDialog();
                    Return<Object> ret = BaseParserJson.parserJsonByT(responseInfo.result);
                    if (ret.isCheckedOk()) {
                        if (classNotifications != null) {
                            classNotifications.clear();
                            // The list is cleared and refilled rather than reassigned, so the
                            // adapter's reference to it stays valid. Each element of the
                            // "classNotification" array becomes one row.
                            classNotifications.addAll(JSON.parseArray(JSON.parseObject(responseInfo.result).getJSONArray("classNotification").toJSONString(), ClassNotification.class));
                            adapter.notifyDataSetChanged();
                        }
                    }else{
                        ToastUtils.toastMsg(ClassNotificationActivity.this,ret.getRetMsg());
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    dismissProgressDialog();
                    ToastUtils.toastMsg(ClassNotificationActivity.this,"服务器访问异常");
                }
            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        bundle.putString(AboutExaminationDetailActivity.FLAG_TITLE,classNotifications.get(position).getTitle());
        bundle.putString(AboutExaminationDetailActivity.FLAG_DETAIL,classNotifications.get(position).getContent());
        ActivityUtils.startActivity(this,AboutExaminationDetailActivity.class,bundle);
    }

    /**
     * Renders each notification as a single row showing only its title; the content is shown only
     * in the detail screen.
     */
    public class ClassNotificationAdapter extends NewBaseAdapter<ClassNotification> {

        public ClassNotificationAdapter(List<ClassNotification> list, Context context) {
            super(list, context);
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated for every call, and its text is taken from the list the
            // adapter was given.
            View view = inflater.inflate(R.layout.item_information, null);
            TextView tv = (TextView) view.findViewById(R.id.tv);
            tv.setText(list.get(position).getTitle());
            return view;
        }
    }
}

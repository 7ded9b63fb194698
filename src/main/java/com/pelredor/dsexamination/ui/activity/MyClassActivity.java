/*
 * Lets a user without a class look a class up and join it with an invitation code. A user who
 * already has a class id is sent to ClassNotificationActivity, and this screen finishes. onCreate
 * attaches one shared click listener to the search view and the join button, which route to
 * seekClass or joinClass. Both build query parameters and pass them to ClassManagerDao with a
 * callback; the callback reads the reply's status through BaseParserJson and shows the server
 * message when the status is not OK. seekClass fills the shared classInfo from the reply.
 * joinClass writes the entered class id into classInfo and, on success, copies it onto the current
 * user and leaves the screen.
 */
package com.pelredor.dsexamination.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelredor.dsexamination.application.MyApplication;
import com.pelredor.dsexamination.control.domin.Return;
import com.pelredor.dsexamination.control.interfaces.ClassManagerDao;
import com.pelredor.dsexamination.control.parserjson.BaseParserJson;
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
import com.umeng.analytics.MobclickAgent;

/**
 * 我的班级
 */
public class MyClassActivity extends BaseTitleBarActivity {
    private EditText className;
    private EditText invitationCode;
    private Button btnJoinClass;
    private View  searchClass;
    /**
     * Holds the class found by seekClass and the id used by joinClass. It is created only in the
     * no-class branch of onCreate.
     */
    private ClassInfo classInfo;

    private ClassManagerDao classManagerDao;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_class);

        // An empty class id on the current user means no class has been joined yet. Only then are
        // the views found and the listeners set, so these fields stay null on the redirect branch.
        if (StringUtils.isEmpty(MyApplication.getmInstance().getCurrentUser().getClassId())){
            className = (EditText) findViewById(R.id.className);
            invitationCode = (EditText) findViewById(R.id.invitationCode);
            btnJoinClass = (Button) findViewById(R.id.btnJoinClass);
            searchClass = findViewById(R.id.searchClass);

            searchClass.setOnClickListener(clickListener);
            btnJoinClass.setOnClickListener(clickListener);

            setLeftIcon(R.drawable.icon_back);
            setLeftAsBack();
            setCenterText("我的班级");

            classInfo = new ClassInfo();

        }else {
            // Calling finish after starting the next activity removes this screen, so going back
            // from the notifications screen does not land here.
            ActivityUtils.startActivity(this,ClassNotificationActivity.class);
            finish();
        }
        // This runs in both branches, including after finish on the redirect branch. The click
        // handlers that use it are attached only in the no-class branch.
        classManagerDao = ClassManagerDao.getInstance(this);






    }

    /**
     * One listener serves both clickable views and tells them apart by comparing the clicked view
     * with the fields set in onCreate.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The text of the className field is passed as the classId argument, with null as the
            // name. The search therefore sends only a classId query parameter.
            if(v.equals(searchClass))
                seekClass(className.getText().toString(),null);
            else
                if (v.equals(btnJoinClass)){
                    if (classInfo==null){
                        return;
                    }
                    // Both fields are passed as typed. joinClass checks each for emptiness and
                    // shows a separate toast for a missing class or a missing code.
                    joinClass(className.getText().toString(),invitationCode.getText().toString());
                }
        }
    };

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
     *搜索班级
     */
    private void seekClass(String classId,String className){
        HttpUtil httpUtil = HttpUtil.getInstance(this);
        // With no network, nothing is sent and this method shows no message.
        if (httpUtil.checkNetwork()){
            RequestParams requestParams = new RequestParams();
            if (!StringUtils.isEmpty(classId))
                requestParams.addQueryStringParameter("classId",classId);
            if (!StringUtils.isEmpty(className))
                requestParams.addQueryStringParameter("className",className);

            classManagerDao.seekClass(requestParams, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    DebugUtils.logMsg(responseInfo.result);
                    Return<Object> returnClassInfo = BaseParserJson.parserJsonByT(responseInfo.result);
                    if (returnClassInfo.isCheckedOk()){
                        // The reply is parsed a second time as a raw JSON object, because the
                        // Return value is used only for its status and message. The classId and
                        // className inside the classInfo object overwrite those of classInfo.
                        JSONObject parseObject = JSON.parseObject(responseInfo.result);
                        JSONObject classInfoJson = parseObject.getJSONObject("classInfo");
                        classInfo.setClassId(classInfoJson.getString("classId"));
                        classInfo.setClassName(classInfoJson.getString("className"));
                    }else
                        ToastUtils.toastMsg(MyClassActivity.this,returnClassInfo.getRetMsg());
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    ToastUtils.toastMsg(MyClassActivity.this,"服务器请求失败，请稍后再试");
                }
            });
        }
    }

    /**
     * 加入班级
     */
    private void joinClass(String classId,String invitationCode){
        HttpUtil httpUtil = HttpUtil.getInstance(this);
        if (httpUtil.checkNetwork()){
            RequestParams requestParams=new RequestParams();
            // The checks are nested. An empty class id asks for the class, a present id with an
            // empty code asks for the code, and only when both are present is the request sent,
            // together with the current user's id.
            if (!StringUtils.isEmpty(classId)){
                requestParams.addQueryStringParameter("classId",classId);
                if (!StringUtils.isEmpty(invitationCode)){
                    requestParams.addQueryStringParameter("invitationCode",invitationCode);
                    requestParams.addQueryStringParameter("userId", MyApplication.getmInstance().getCurrentUser().getUserId());
                    // The id is stored before the request so the success callback can copy it onto
                    // the current user. It is written even when the join later fails.
                    classInfo.setClassId(classId);
                    showProgressDialog();
                    classManagerDao.joinClass(requestParams, new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            // Both callbacks dismiss the progress dialog first, so it closes
                            // whatever the outcome.
                            dismissProgressDialog();
                            DebugUtils.logMsg(responseInfo.result);
                            Return<Object> result = BaseParserJson.parserJsonByT(responseInfo.result);
                            if (result.isCheckedOk()){
                                ToastUtils.toastMsg(MyClassActivity.this,"加入班级成功");
                                // Updating the in-memory user makes the check in onCreate take the
                                // redirect branch the next time this screen opens.
                                MyApplication.getmInstance().getCurrentUser().setClassId(classInfo.getClassId());
                                // 退出
                                onBackPressed();
                            }else {
                                ToastUtils.toastMsg(MyClassActivity.this,result.getRetMsg());
                            }
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            dismissProgressDialog();
                            ToastUtils.toastMsg(MyClassActivity.this,"服务器请求失败，请稍后再试");
                        }
                    });
                }else{
                    ToastUtils.toastMsg(this,"请输入邀请码");
                }
            }else {
                ToastUtils.toastMsg(this,"请输入班级");
            }
        }
    }


    /**
     * A holder for class data. This activity writes only the id and the name.
     */
    class ClassInfo{
        String classId;
        String className;
        String classHead;
        String classNum;

        public String getClassId() {
            return classId;
        }

        public void setClassId(String classId) {
            this.classId = classId;
        }

        public String getClassName() {
            return className;
        }

        public void setClassName(String className) {
            this.className = className;
        }

        public String getClassHead() {
            return classHead;
        }

        public void setClassHead(String classHead) {
            this.classHead = classHead;
        }

        public String getClassNum() {
            return classNum;
        }

        public void setClassNum(String classNum) {
            this.classNum = classNum;
        }
    }
}

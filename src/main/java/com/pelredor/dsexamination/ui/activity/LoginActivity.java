/*
 * Login screen that signs a user in against the server, offers a trial entry by picking a course,
 * and checks for a newer app version on start. onCreate starts the version check and fills the
 * fields from saved preferences. The click handler routes to login, trial, password recovery or
 * registration. A successful login or trial puts a User on the application singleton, opens
 * MainActivity and finishes this screen. The update path compares version strings, offers a dialog
 * and downloads the package on a worker thread. It starts the installer only when the file's
 * package name and signatures match this app; download errors reach the UI thread through the
 * Handler.
 */
package com.pelredor.dsexamination.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelredor.dsexamination.application.MyApplication;
import com.pelredor.dsexamination.config.QuestionConfig;
import com.pelredor.dsexamination.control.db.User;
import com.pelredor.dsexamination.control.domin.Return;
import com.pelredor.dsexamination.control.domin.Subject;
import com.pelredor.dsexamination.control.interfaces.AdministratorHttpDao;
import com.pelredor.dsexamination.control.interfaces.InputCheckInterface;
import com.pelredor.dsexamination.control.interfaces.QuestionHttpDao;
import com.pelredor.dsexamination.control.parserjson.BaseParserJson;
import com.pelredor.dsexamination.util.SharepreferenceUtil;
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
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galvivia.dsexamination.net.CommonHttpDao;
import com.galvivia.dsexamination.net.FileDownloader;
import com.galvivia.dsexamination.other.AppConfig;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LoginActivity extends BaseTitleBarActivity {

    /**
     * Assigned in onCreate; login and getUserInfo both call it, so neither may run before
     * onCreate.
     */
    private AdministratorHttpDao administratorDao;

    @ViewInject(R.id.register)
    private TextView register;

    @ViewInject(R.id.forgetPwd)
    private TextView forgetPwd;

    @ViewInject(R.id.cbRememberUserNamePwd)
    private CheckBox cbRememberUserNamePwd;

    @ViewInject(R.id.etUserName)
    private EditText etUserName;

    @ViewInject(R.id.etPwd)
    private EditText etPassword;

    @ViewInject(R.id.btnLogin)
    private Button btnLogin;

    @ViewInject(R.id.btnTry)
    private Button btnTry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

//        隐藏标题栏
        hideTitleBar();

        // The check answers through a callback, so it may show the update dialog after the fields
        // below are filled.
        checkedUpdate();

        administratorDao = AdministratorHttpDao.getInstance(this);

        // These values are written only by a remembered login and reset to empty strings by logout
        // in MyAccountActivity.
        etUserName.setText(SharepreferenceUtil.newInstance(this).getUserName());
        etPassword.setText(SharepreferenceUtil.newInstance(this).getUserPwd());
    }

    @Override
    public void onResume() {
        super.onResume(); //统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause(); //页面跳转、结束时
        MobclickAgent.onPause(this);
    }

    @OnClick({R.id.forgetPwd, R.id.register, R.id.btnLogin, R.id.btnTry})
    public void onClicker(View view) {
        Intent intent;
        // One handler serves four views; the clicked view's id picks the action.
        switch (view.getId()) {
            case R.id.btnTry://免费试用
                tryForFree();
                break;
            case R.id.btnLogin://登录
                // The raw field text is passed as is; nothing here trims or checks it.
                login(etUserName.getText().toString(), etPassword.getText().toString());
                break;
            case R.id.forgetPwd://忘记密码
                intent = new Intent(this, ForgotPasswordActivity.class);
                startActivity(intent);
                break;
            case R.id.register://注册
                intent = new Intent(this, RegisterActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * 免费试用
     */
    private void tryForFree() {
        // Without network only a toast is shown and no request is made.
        if (!HttpUtil.getInstance(this).checkNetwork()) {
            ToastUtils.toastMsg(this, "请检查网络连接");
        } else {
            final QuestionHttpDao questionDao = QuestionHttpDao.getInstance(this);
            // Both response callbacks dismiss this dialog, so it never stays up after the request
            // ends.
            showProgressDialog();
            questionDao.getSubject(new RequestCallBack<String>() {

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    dismissProgressDialog();
                    Return<Object> ret = BaseParserJson.parserJsonByT(responseInfo.result);
                    // The "subjects" array is read only when the response passes the common check;
                    // otherwise the server's message is toasted.
                    if (ret.isCheckedOk()) {
                        List<Subject> arryList = JSON.parseArray(JSON.parseObject(responseInfo.result).getJSONArray("subjects").toString(), Subject.class);
                        List<Subject> arrySubject = new ArrayList<Subject>();
                        // Keeps only subjects whose type equals the app type, e.g. app type "2"
                        // with subject types "1","2","2" leaves two entries.
                        for (int i = 0; i < arryList.size(); i++) {
                            if (arryList.get(i).getSubjectType().equals(AppConfig.getAppType(LoginActivity.this))) {
                                arrySubject.add(arryList.get(i));
                            }
                        }
                        // items is built in the same order as arrySubject, so the dialog's index
                        // maps straight back to arrySubject.
                        String[] items = new String[arrySubject.size()];
                        for (int i = 0; i < arrySubject.size(); i++) {
                            items[i] = arrySubject.get(i).getSubjectName();
                        }
                        new AlertDialog.Builder(LoginActivity.this).setTitle("请选择课程")
                                .setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (which >= 0) {
                                            // Trial user: id "0", empty name, VIP level "0" (shown
                                            // as non-member on the account screen), a test time of
                                            // 120 and the chosen subject.
                                            User user = new User();
                                            user.setUserId("0");
                                            user.setUserName("");
                                            user.setUserViplever("0");
                                            user.setBigTypeID(AppConfig.getAppType(LoginActivity.this));
                                            user.setSubject(arrySubject.get(which).getSubjectId());
                                            user.setSubjectName(arrySubject.get(which).getSubjectName());
                                            user.setTestTime(120);
                                            MyApplication.getmInstance().setUser(user);
                                            ActivityUtils.startActivity(LoginActivity.this, MainActivity.class);
                                            // Finishing after the start keeps the login screen off
                                            // the back stack.
                                            finish();
                                        }
                                    }
                                })
                                .show();
                    } else {
                        ToastUtils.toastMsg(LoginActivity.this, ret.getRetMsg());
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    dismissProgressDialog();
                    ToastUtils.toastMsg(LoginActivity.this, "服务器无响应");
                }
            });
        }
    }

    @Override
    public void setColorStyle() {
        super.setColorStyle();
        //设置颜色
        btnLogin.setText(textColor);
    }

    /**
     * The input-check callback marks the button busy, and both response callbacks put it back to
     * its normal label and enabled state.
     */
    public void login(String userName, String password) {
        if (!HttpUtil.getInstance(this).checkNetwork()) {
           ToastUtils.toastMsg(this,"请检查网络连接");
        } else {
            administratorDao.login(userName, password, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    logMsg("登陆 = " + responseInfo.result);
                    dismissProgressDialog();
                    btnLogin.setText("登录");
                    btnLogin.setEnabled(true);
                    Return<Object> ret = BaseParserJson.parserJsonByT(responseInfo.result);

                    boolean checkedOk = ret.isCheckedOk();//校验是否发送成功；
                    if (checkedOk) {
                        // The user comes from "userInfo" and the course list from
                        // "questionBigList"; both are parsed only after the check passes.
                        User user = JSON.parseObject(JSON.parseObject(responseInfo.result).getJSONObject("userInfo").toString(), User.class);
                        List<Subject> courseList = JSON.parseArray(JSON.parseObject(responseInfo.result).getJSONArray("questionBigList").toString(), Subject.class);
                        // The account's big type must match this app's type; otherwise nothing is
                        // stored and the user stays here with a toast.
                        if (AppConfig.getAppType(LoginActivity.this).equals(user.getBigTypeID())) {
                            // Unchecked leaves earlier saved values as they were; only checked
                            // overwrites id, name, typed password and test time.
                            if (cbRememberUserNamePwd.isChecked()) {
                                SharepreferenceUtil.newInstance(LoginActivity.this).saveUserId(user.getUserId());
                                SharepreferenceUtil.newInstance(LoginActivity.this).saveUserName(user.getUserName());
                                SharepreferenceUtil.newInstance(LoginActivity.this).saveUserPwd(password);
                                SharepreferenceUtil.newInstance(LoginActivity.this).saveTextTime(user.getTestTime());
                            }
                            // The global test time is set on every successful login, whether or
                            // not credentials are remembered.
                            QuestionConfig.FLAG_TEST_TIME = user.getTestTime();
                            // User and course list are set before MainActivity is started, so it
                            // can read them.
                            MyApplication.getmInstance().setUser(user);
                            MyApplication.getmInstance().setCourseList(courseList);
                            ActivityUtils.startActivity(LoginActivity.this, MainActivity.class);
                            FileDownloader.getInstance(LoginActivity.this).downloadLast();
                            //检查用户登录数量
                            CommonHttpDao.getInstance(LoginActivity.this).checkUserMachine();
                            // Finishing removes the login screen, so Back from MainActivity does
                            // not return here.
                            finish();
                        } else {
                            toastMsg("您注册的课程类型与当前APP类型不匹配，请选择对应类型的APP登陆");
                        }
                    } else {
                        ToastUtils.toastMsg(LoginActivity.this, ret.getRetMsg());
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    dismissProgressDialog();
                    btnLogin.setText("登录");
                    btnLogin.setEnabled(true);
                    ToastUtils.toastMsg(LoginActivity.this, "服务器异常，请稍后再试");
                }
            }, new InputCheckInterface() {

                @Override
                public void aftreCheckRight() {
                    btnLogin.setText("登录中。。。");
                    btnLogin.setEnabled(false);
                }
            });
        }
    }

    /**
     * Loads a user by id: it shows the saved name and a masked placeholder meanwhile, and on
     * success clears both fields, stores the user and opens MainActivity without finishing this
     * screen.
     */
    private void getUserInfo(String userId) {

        etUserName.setText(SharepreferenceUtil.newInstance(this).getUserName());
        // A fixed placeholder, not the real password, so nothing secret is put in the field.
        etPassword.setText("*********");

        administratorDao.getUserInfo(userId, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                btnLogin.setText("登录");
                btnLogin.setEnabled(true);
                Return<Object> ret = BaseParserJson.parserJsonByT(responseInfo.result);

                boolean checkedOk = ret.isCheckedOk();//校验是否发送成功；
                if (checkedOk) {
                    etPassword.setText("");
                    etUserName.setText("");
                    User user = JSON.parseObject(JSON.parseObject(responseInfo.result).getJSONObject("userInfo").toString(), User.class);
                    if (cbRememberUserNamePwd.isChecked()) {
                        // Only the id is saved here, unlike login, which also stores name,
                        // password and test time.
                        SharepreferenceUtil.newInstance(LoginActivity.this).saveUserId(user.getUserId());
                    }

                    MyApplication.getmInstance().setUser(user);

                    ActivityUtils.startActivity(LoginActivity.this, MainActivity.class);
                } else {
                    ToastUtils.toastMsg(LoginActivity.this, ret.getRetMsg());
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                btnLogin.setText("登录");
                btnLogin.setEnabled(true);
            }
        }, new InputCheckInterface() {
            @Override
            public void aftreCheckRight() {
                super.aftreCheckRight();
                btnLogin.setText("登录中。。。");
                btnLogin.setEnabled(false);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super is not called; ActivityUtils.finishActivities handles Back instead of the default
        // single-screen finish.
        ActivityUtils.finishActivities();
    }

    // 版本更新

    private ProgressDialog pd; // 进度条对话框

    /**
     * 检测是否需要更新
     */
    private void checkedUpdate() {
        // Without network only a toast appears; the method goes on, and the request's failure
        // callback dismisses the dialog.
        if (!HttpUtil.getInstance(this).checkNetwork()) {
            ToastUtils.toastMsg(this, "请检查网络连接");
        }
        showProgressDialog();
        RequestParams params = new RequestParams();
        // The app type is sent as "kcid" and phoneType=0 rides in the query string.
        params.addQueryStringParameter("kcid", AppConfig.getAppType(this));

        HttpUtil.getInstance(this).post(com.pelredor.dsexamination.config.HttpConfig.ACTION_GET_VERSION_MESSAGE + "?phoneType=0", params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dismissProgressDialog();
                DebugUtils.logMsg(responseInfo.result);
                Return<Object> ret = BaseParserJson.parserJsonByT(responseInfo.result);
                if (ret.isCheckedOk()) {
                    String versionName = null;
                    try {
                        // 获取本地版本信息
                        PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
                        versionName = pi.versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    JSONObject jsonObject = JSON.parseObject(responseInfo.result).getJSONObject("versionInfo");
                    String versionNameService = jsonObject.getString("versionName");
                    logMsg("服务器版本  =" + versionNameService);
                    logMsg("本地版本  =" + versionName);
                    // Only a strictly newer server version opens the dialog, e.g. server "1.10" vs
                    // local "1.9" gives 10 > 9, so 1; equal or older does nothing.
                    if (versionNameService != null && compareVersion(versionNameService, versionName) > 0) {
                        toastOldVersion(jsonObject.getString("url"), jsonObject.getString("versionName"), jsonObject.getString("versionMessage"), jsonObject.getString("addTime"));
                    }
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                dismissProgressDialog();
            }
        });

    }


    /**
     * 按数字逐段比较版本号（1.10 比 1.9 新），缺少的段按 0 计
     */
    private static int compareVersion(String a, String b) {
        // Walks to the longer part count, treating missing parts as 0, so "2.0" vs "2" compares
        // 2=2, 0=0 and returns 0; only the sign is returned.
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < x.length || i < y.length; i++) {
            long d = versionPart(x, i) - versionPart(y, i);
            if (d != 0) {
                return d > 0 ? 1 : -1;
            }
        }
        return 0;
    }

    private static long versionPart(String[] parts, int i) {
        // Non-digits are stripped, so "3-beta" counts as 3 and "rc" as 0.
        String digits = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    /**
     * 提示旧版本更新
     *
     * @param url
     * @param versionName
     * @param versionMessage
     */
    private void toastOldVersion(final String url, String versionName, String versionMessage, String addTime) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("版本" + "	" + versionName + "\n" + versionMessage + "\n" + addTime);
        // A null listener just closes the dialog; only the positive button starts the download.
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                downLoadApk(url);
            }
        });
        builder.show();
    }

    protected void downLoadApk(final String url) {
        // An empty or null url does nothing: no dialog, no thread.
        if (!TextUtils.isEmpty(url)) {
            // pd is set before the thread starts, so the handler's error branch finds it non-null.
            pd = new ProgressDialog(this);
            pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pd.setMessage("正在下载更新");
            pd.show();
            // The download runs off the main thread because network I/O is not allowed on it.
            new Thread() {
                @Override
                public void run() {
                    try {
                        File file = getFileFromServer(url, pd);
                        // A null file (storage not mounted) also fails this check; a rejected file
                        // is deleted before the error message is sent.
                        if (isSignedLikeThisApp(file)) {
                            installApk(file);
                            pd.dismiss();
                        } else {
                            if (file != null) {
                                file.delete();
                            }
                            // The error goes through the handler so the dialog and toast are
                            // touched on the UI thread.
                            handler.sendEmptyMessage(DOWNLOAD_ERROR);
                        }
                    } catch (Exception e) {
                        handler.sendEmptyMessage(DOWNLOAD_ERROR);
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    /**
     * Any missing piece (file, archive info, signatures, installed package) yields false;
     * otherwise both the package name and every signature must match.
     */
    private boolean isSignedLikeThisApp(File file) {
        if (file == null) {
            return false;
        }
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return getPackageName().equals(archive.packageName)
                    && Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    protected void installApk(File file) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // A file URI with the package-archive MIME type lets the system installer open it.
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        startActivity(intent);
    }

    private static final int DOWNLOAD_ERROR = 3;
    /**
     * Created in a field initializer on the main thread, so messages are handled there.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: {
                    // 获取版本信息失败
                    Toast.makeText(getApplicationContext(), "获取服务器更新信息失败", Toast.LENGTH_LONG).show();
                    break;
                }
                case DOWNLOAD_ERROR: {
                    // 下载新版本失败
                    pd.dismiss();
                    Toast.makeText(getApplicationContext(), "下载新版本失败", Toast.LENGTH_LONG).show();
                    break;
                }
            }
        }
    };

    /**
     * 获取更新文件
     *
     * @param path 文件路径
     * @param pd   进度条对话框
     * @return 更新文件
     * @throws Exception
     */
    public static File getFileFromServer(String path, ProgressDialog pd) throws Exception {
        // 如果相等的话表示当前的sdcard挂载在手机上并且是可用的
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Downloads only when external storage is mounted; otherwise null is returned, which
            // downLoadApk treats as failure.
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Only the connect phase has a timeout (5000 ms); reading has none set here.
            conn.setConnectTimeout(5000);
            // 获取到文件的大小
            pd.setMax(conn.getContentLength());
            InputStream is = conn.getInputStream();
            // 存放在本应用自己的目录中，其他应用无法在校验后替换它
            File file = new File(pd.getContext().getFilesDir(), "updata.apk");
            FileOutputStream fos = new FileOutputStream(file);
            BufferedInputStream bis = new BufferedInputStream(is);
            byte[] buffer = new byte[1024];
            int len;
            int total = 0;
            // Copies 1024 bytes at a time until read returns -1 at end of stream.
            while ((len = bis.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
                total += len;
                // 获取当前下载量
                pd.setProgress(total);
            }
            fos.close();
            bis.close();
            is.close();
            // The second argument false grants read to every user, not just the owner.
            file.setReadable(true, false); // 安装程序只需读取
            return file;
        } else {
            return null;
        }
    }
}

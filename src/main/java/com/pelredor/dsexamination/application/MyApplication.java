/*
 * Holds process-wide state for the app: the Application instance, the current user and course
 * list, a lazily opened database session, device activation flags and a download permission flag.
 * onCreate sets up Fresco, stores the instance, creates the AnswerQuestionController and registers
 * sharing credentials, so other code reaches this state through getmInstance after startup. The
 * login and membership checks read the stored User. Their Activity variants also show a dialog
 * leading to the login or membership screen and return false. The static DAO getters share one
 * DaoMaster and one DaoSession for the whole process.
 */
package com.pelredor.dsexamination.application;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import com.pelredor.dsexamination.config.DbConfig;
import com.pelredor.dsexamination.control.answerquestion.AnswerQuestionController;
import com.pelredor.dsexamination.control.db.DaoMaster;
import com.pelredor.dsexamination.control.db.DaoSession;
import com.pelredor.dsexamination.control.db.User;
import com.pelredor.dsexamination.control.domin.Subject;
import com.pelredor.dsexamination.ui.activity.LoginActivity;
import com.pelredor.dsexamination.ui.activity.MemberServiceActivity;
import com.pelredor.frame.util.ActivityUtils;
import com.pelredor.frame.util.StringUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.umeng.socialize.PlatformConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Application的基类
 */
public class MyApplication extends Application {
    /**
     * When true, isDownloadAllowed permits downloads without checking Wi-Fi. It starts false, so a
     * fresh process needs Wi-Fi to download.
     */
    private boolean isDataNetAllowed = false;

    /**
     * Null until onCreate runs, so getmInstance returns null if it is called before application
     * startup.
     */
    private static MyApplication mInstance;
    private User user;
    private static DaoMaster daoMaster;// 当前数据库信息
    private static DaoSession daoSession;// 当前数据表对象

    /**
     * Both activation values are static and held only in memory, so they reset to 0 and false when
     * the process restarts.
     */
    private static int activatedDeviceCount = 0;// 一占用设备数量
    private static boolean isDeviceVerified = false;// 是否已经激活该设备

    public static String Big_Ques_Name = "";// 当前的题库
    private List<Subject> courseList;

    private AnswerQuestionController answerQuestionController;

    /**
     * 用于initialize 这个ApplicationContext
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Fresco is initialized at startup so its image views can be used by any activity that
        // follows.
        Fresco.initialize(getApplicationContext());
        // The null check keeps the first instance stored if onCreate were ever run again.
        if (mInstance == null) {
            mInstance = this;
        }
        // 创建答题系统
        setAnswerQuestionController(new AnswerQuestionController());

        PlatformConfig.setSinaWeibo("YOUR_WEIBO_APP_KEY", "YOUR_WEIBO_APP_SECRET");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
    }

    /**
     * 获得工程的实例
     */
    public static MyApplication getmInstance() {
        return mInstance;
    }

    /**
     * Never returns null: an empty User is created on the first call and kept, so later calls and
     * the login checks see the same object.
     */
    public User getCurrentUser() {
        if (user == null) {
            user = new User();
        }
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setCourseList(List<Subject> courseList) {
        this.courseList = courseList;
    }

    /**
     * Like getCurrentUser, this creates and keeps an empty list on first use, so callers can add
     * to it without a null check.
     */
    public List<Subject> getCourseList() {
        if (courseList == null) {
            courseList = new ArrayList<>();
        }
        return courseList;
    }

    /**
     * 取得DaoMaster
     */
    public static DaoMaster getDaoMaster(Context context) {
        // The writable database named DbConfig.DB_NAME is opened on the first call and cached.
        // Later calls ignore the context argument.
        if (daoMaster == null) {
            DaoMaster.OpenHelper helper = new DaoMaster.DevOpenHelper(context,
                    DbConfig.DB_NAME, null);
            daoMaster = new DaoMaster(helper.getWritableDatabase());
        }
        return daoMaster;
    }

    /**
     * 取得DaoSession
     */
    public static DaoSession getDaoSession(Context context) {
        // Creates the DaoMaster first if needed, then caches one session. For example, the first
        // call opens the database and builds the session, and every later call returns that same
        // session.
        if (daoSession == null) {
            if (daoMaster == null) {
                daoMaster = getDaoMaster(context);
            }
            daoSession = daoMaster.newSession();
        }
        return daoSession;
    }

    public AnswerQuestionController getAnswerQuestionController() {
        return answerQuestionController;
    }

    public void setAnswerQuestionController(AnswerQuestionController answerQuestionController) {
        this.answerQuestionController = answerQuestionController;
    }

    public boolean isMember(final Activity activity) {
        if (hasLogin(activity)) {
            String viplever = user.getUserViplever();
            // An empty or "0" vip level counts as non-member and shows a dialog whose upgrade
            // button opens the membership screen. Any other level, e.g. "1", returns true.
            if (StringUtils.isEmpty(viplever) || "0".equals(viplever)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("提示");
                builder.setMessage("只有会员才可以有使用该功能哦");
                builder.setPositiveButton("升级会员", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityUtils.startActivity(activity, MemberServiceActivity.class);
                    }
                });
                builder.setNegativeButton("取消", null);
                builder.show();
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Unlike isMember(Activity), this reads user directly and does not check login first. It fails
     * if user was never set or created through getCurrentUser.
     */
    public boolean isMember() {
        // For example, vip level "2" gives true, while "" or "0" gives false.
        String viplever = user.getUserViplever();
        if (StringUtils.isEmpty(viplever) || "0".equals(viplever)) {
            return false;
        } else {
            return true;
        }
    }

    public boolean hasLogin() {
        String userName = user.getUserName();
        // A user id of "0" or an empty user name counts as logged out. A fresh User from getCurrentUser
        // must carry a non-null id, or equals throws.
        if (user.getUserId().equals("0") || StringUtils.isEmpty(userName)) {
                return false;
        } else {
            return true;
        }
    }

    /**
     * Uses the same test as hasLogin() and returns false as soon as the dialog is shown, without
     * waiting for the user's choice.
     */
    public boolean hasLogin(final Activity activity) {
        String userName = user.getUserName();
        if (user.getUserId().equals("0") || StringUtils.isEmpty(userName)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("提示");
            builder.setMessage("登录后才可以使用该功能哦！");
            builder.setPositiveButton("立即登录", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Opens the login screen and finishes the calling activity, so returning from
                    // login does not land back on it. The other button only closes the dialog.
                    ActivityUtils.startActivity(activity, LoginActivity.class);
                    activity.finish();
                }
            });
            builder.setNegativeButton("继续试用", null);

            builder.show();
            return false;
        } else {
            return true;
        }
    }

    public String getDeviceId(final Context context) {
        String deviceId = null;

        // The result joins the hardware serial and the Settings.Secure android_id with a dash. For
        // example, serial ABC and id 123 give "ABC-123".
        String AndroidID = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), "android_id");
        String id = android.os.
                               Build.SERIAL;
        deviceId = id + "-" + AndroidID;
        return deviceId;
    }

    /**
     * 获取激活设备的数量
     */
    public int getActivatedDeviceCount() {
        return activatedDeviceCount;
    }

    /**
     * 设置激活设备的数量
     */
    public void setActivatedDeviceCount(int deviceCount) {
        activatedDeviceCount = deviceCount;
    }

    /**
     * 获取是够验证过该该设备激活
     */
    public boolean getDeviceVerified() {
        return isDeviceVerified;
    }

    /**
     * 设置激活设备的验证是否通过
     */
    public void setDeviceVerified(boolean deviceVerified) {
        isDeviceVerified = deviceVerified;
    }


    public void setDataNetAllowed(boolean isDataNetAllowed) {
        this.isDataNetAllowed = isDataNetAllowed;
    }

    public boolean isDownloadAllowed() {
       // When the user has allowed mobile data, downloads are permitted on any network. Otherwise
       // they are permitted only while Wi-Fi reports connected.
       if(isDataNetAllowed) {
           return true;
       }else{
           ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
           // Only the Wi-Fi network is looked up by type, so a connected mobile network alone
           // makes this return false.
           NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
           return mWifi.isConnected();
       }
    }
}

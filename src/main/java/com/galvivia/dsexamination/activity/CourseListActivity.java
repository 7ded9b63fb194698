/*
 * Shows the current user's course stages from the local database, refreshes them from the server,
 * and moves video files from external storage into the app's own storage. When launched with a
 * file URI, it imports only that file and finishes. Otherwise it lists the cached stages, scans
 * fixed SD card folders for .dse and .mp4 files, fetches stages, and starts a StreamMediaServer
 * that runs until onDestroy. Import matches a file by its MD5 against the CrmID column of video
 * records, which getPurchasedVideos fills from the server. Tapping a stage, or loading purchased
 * videos, opens VideoListActivity with a stage id and name.
 */
package com.galvivia.dsexamination.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.pelredor.dsexamination.application.MyApplication;
import com.pelredor.dsexamination.control.domin.Return;
import com.pelredor.dsexamination.control.parserjson.BaseParserJson;
import com.pelredor.dsexamination.ui.activity.BaseTitleBarActivity;
import com.pelredor.dsexamination.ui.activity.adapter.NewBaseAdapter;
import com.pelredor.dsexaminationyao.R;
import com.pelredor.frame.util.ActivityUtils;
import com.pelredor.frame.util.ToastUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galvivia.dsexamination.db.CourseStage;
import com.galvivia.dsexamination.db.CourseStageDao;
import com.galvivia.dsexamination.db.MyDatabase;
import com.galvivia.dsexamination.db.VideoItem;
import com.galvivia.dsexamination.db.VideoItemDao;
import com.galvivia.dsexamination.net.CommonHttpDao;
import com.galvivia.dsexamination.net.HttpCourseStage;
import com.galvivia.dsexamination.net.VideoQuestion;
import com.galvivia.dsexamination.video.MD5Util;
import com.galvivia.dsexamination.video.MySocket;
import com.galvivia.dsexamination.video.StreamMediaServer;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 课程、阶段列表
 */
public class CourseListActivity extends BaseTitleBarActivity implements AdapterView.OnItemClickListener {
    /**
     * Filled through the xUtils ViewInject annotation rather than findViewById.
     */
    private @ViewInject(R.id.lvCourseList)
    ListView lv;
    private CourseStageDao courseStageDao;
    private VideoItemDao videoItemDao;
    /**
     * Stage rows shown in the list. getCourseStage adds, updates and removes entries in place and
     * then calls notifyDataSetChanged, and onItemClick reads entries by list position.
     */
    private List<CourseStage> courseStage;
    private BaseAdapter adapter;
    /**
     * Drop-down menu for the title bar, created only when the user is logged in. That is why
     * onTouchEvent and onItemClick check it for null.
     */
    private PopupWindow menu;
    private View purchasedVideo, deviceCount;
    /**
     * Subject id of the user at the last successful stage refresh; it is written into every merged
     * stage.
     */
    private static String currSubject = "";
    /**
     * Stays null when the activity was opened only to import a file, which is why onDestroy checks
     * it.
     */
    private StreamMediaServer mediaServer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_list);
        setLeftIcon(R.drawable.icon_back);
        setLeftAsBack();
        setCenterText("我的课程");

        courseStageDao = MyDatabase.getDaoSession(this).getCourseStageDao();
        videoItemDao = MyDatabase.getDaoSession(this).getVideoItemDao();

        // A data URI means the activity was asked to open a file. It imports that file with
        // user-facing messages, then finishes without building the list or starting the server.
        Intent intent = getIntent();
        if (intent.getData() != null) {
            Uri uri = intent.getData();
            File file = new File(uri.getPath());
            try {
                this.importVideo(file, true);
            } catch (Exception ex) {
                Toast.makeText(this, "无法导入视频文件:" + file.getName() + " " + ex.getMessage(), Toast.LENGTH_LONG).show();
            }
            finish();
        } else {
            // Shows the cached stages for the user's subject at once. They are wrapped in an
            // ArrayList so getCourseStage can later add and remove entries in it.
            String subjectId = MyApplication.getmInstance().getCurrentUser().getSubject();
            courseStage = new ArrayList<CourseStage>(courseStageDao.queryBuilder().where(CourseStageDao.Properties.SubjectId.eq(subjectId)).list());
            adapter = new CourseStageAdapter(courseStage, this);
            lv.setAdapter(adapter);
            lv.setOnItemClickListener(this);

            lv.setDivider(getResources().getDrawable(R.drawable.line));
            // Points MySocket at the same external files directory that importVideo moves videos
            // into, before the scan and before the media server is started.
            MySocket.VideoDir = getApplicationContext().getExternalFilesDir(null).getPath();

            // Runs on the calling thread and hashes every matching file it finds before the screen
            // finishes setting up.
            scanNewVideo();
            // The title-bar menu, and so the purchased-video and device-count entries, exist only
            // for logged-in users.
            if (MyApplication.getmInstance().hasLogin()) {
                setRightIcon(R.drawable.icon_right_list);
                final ImageView rightImg = titleBar.getNavRightImg();
                setMenuRight();
                rightImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (menu.isShowing()) {
                            menu.dismiss();
                        } else {
                            menu.showAsDropDown(rightImg);
                        }
                    }
                });
            }
            // Asynchronous. The cached list stays on screen until the server reply is merged in.
            getCourseStage();
            mediaServer = new StreamMediaServer();
            mediaServer.start();
        }
    }

    @SuppressLint("InflateParams")
    private void setMenuRight() {
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.layout_menu_course, null);

        purchasedVideo = view.findViewById(R.id.purchasedVideo);
        deviceCount = view.findViewById(R.id.deviceCount);
        purchasedVideo.setOnClickListener(listener);
        deviceCount.setOnClickListener(listener);

        menu = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (menu != null && menu.isShowing())
            menu.dismiss();
        return super.onTouchEvent(event);
    }

    /**
     * Dispatches by which menu view was tapped, and closes the menu first in both cases.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.equals(purchasedVideo)) {
                menu.dismiss();
                // Purchased videos are fetched only if the login check passes.
                if (MyApplication.getmInstance().hasLogin(CourseListActivity.this))
                    getPurchasedVideos();
            } else if (v.equals(deviceCount)) {
                menu.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(CourseListActivity.this);
                builder.setTitle("激活信息");
                // The count comes from the application object.
                builder.setMessage("此账号已经在" + MyApplication.getmInstance().getActivatedDeviceCount() + "台设备上激活。");
                builder.setPositiveButton("确定", null);
                builder.show();
            }
        }
    };

    /**
     * Fetches the stage list and merges it into courseStage. It updates stages whose ids match,
     * appends new ones, saves them all, then deletes and drops the stages the server no longer
     * lists. A network failure is ignored, leaving the cached list unchanged.
     */
    private void getCourseStage() {
        CommonHttpDao.getInstance(this).getCourseStage(new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The parsed Return is used only for the status check; the stages are read again
                // from the stages array of the raw JSON.
                Return<Object> result = BaseParserJson.parserJsonByT(responseInfo.result);
                if (result.isCheckedOk()) {
                    List<HttpCourseStage> list = JSON.parseArray(
                            JSON.parseObject(responseInfo.result).getJSONArray("stages").toString(), HttpCourseStage.class);
                    currSubject = MyApplication.getmInstance().getCurrentUser().getSubject();
                    String bigType = MyApplication.getmInstance().getCurrentUser().getBigTypeID();
                    // Example: with cached ids 1 and 2 and server ids 2 and 3, stage 2 is updated
                    // and 3 is appended, so the list holds 1, 2, 3 before the removal pass.
                    for (HttpCourseStage httpStage : list) {
                        CourseStage item = null;
                        for (CourseStage stage : courseStage) {
                            if (stage.getId() == httpStage.getId()) {
                                item = stage;
                                break;
                            }
                        }
                        if (item == null) {
                            item = new CourseStage();
                            courseStage.add(item);
                        }
                        item.setBigType(bigType);
                        item.setSubjectId(currSubject);
                        item.setId(httpStage.getId());
                        item.setStageCount(httpStage.getStageCount());
                        item.setPrice(httpStage.getPrice());
                        item.setStageName(httpStage.getStageName());
                    }
                    // Saved before the removal pass, so stale stages are written once and then
                    // deleted below.
                    courseStageDao.insertOrReplaceInTx(courseStage);
                    // Remove local stages the server no longer returns; the index only advances when nothing was removed
                    for (int i = 0; i < courseStage.size(); ) {
                        // Continuing the example, stage 1 is deleted and removed while i stays 0,
                        // then stages 2 and 3 are kept, leaving 2 and 3.
                        CourseStage stage = courseStage.get(i);
                        HttpCourseStage item = null;
                        for (HttpCourseStage httpStage : list) {
                            if (stage.getId() == httpStage.getId()) {
                                item = httpStage;
                                break;
                            }
                        }
                        if (item == null) {
                            courseStageDao.delete(stage);
                            courseStage.remove(stage);
                        } else {
                            i++;
                        }
                    }

                    // Redraws the rows from the changed list.
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtils.toastMsg(CourseListActivity.this, result.getRetMsg());
                }
            }
        });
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

    @Override
    public void onDestroy() {
        if (mediaServer != null)
            mediaServer.stop();
        super.onDestroy();
    }

    /**
     * Builds one row per stage showing its name and total count; the finish text is always set
     * empty.
     */
    class CourseStageAdapter extends NewBaseAdapter<CourseStage> {
        public CourseStageAdapter(List<CourseStage> list, Context context) {
            super(list, context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call, and the row's id is set to its list position.
            View view = inflater.inflate(R.layout.item_course_list, null);
            TextView name = (TextView) view.findViewById(R.id.name);
            TextView total = (TextView) view.findViewById(R.id.total);
            TextView finish = (TextView) view.findViewById(R.id.finish);
            view.setId(position);
            name.setText(list.get(position).getStageName());

            total.setText("总数：" + list.get(position).getStageCount());
            finish.setText("");
            return view;
        }
    }

    /**
     * 课程、阶段列表的点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (menu != null && menu.isShowing())
            menu.dismiss();

        // The position indexes courseStage, the list that was handed to the adapter.
        // VideoListActivity receives that stage's id and name.
        Bundle bundle = new Bundle();
        bundle.putLong("stageId", courseStage.get(position).getId());
        bundle.putString("stageName", courseStage.get(position).getStageName());
        ActivityUtils.startActivity(this, VideoListActivity.class, bundle);
    }

    /**
     * Looks in three fixed folders under external storage, at their top level and one level of
     * subfolders. It imports each .dse or .mp4 file found there with manal set to false, so
     * unknown files are skipped without a message.
     */
    private void scanNewVideo() {
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        // Without mounted external storage nothing is scanned.
        if (!sdCardExist) {
            Toast.makeText(this, "无法访问SD卡数据！", Toast.LENGTH_LONG).show();
        } else {
            File sd = Environment.getExternalStorageDirectory();

            String[] paths = { sd.getPath() + "/dianshiedu", sd.getPath() + "/点石教育", sd.getPath() + "/BaiduNetdisk" };
            for (String path : paths) {
                File file = new File(path);
                if (file.exists()) {
                    File[] files = file.listFiles();
                    // listFiles returns null when the folder cannot be listed, and that folder is
                    // then skipped.
                    if (files == null)
                        continue;
                    for (File entry : files) {
                        if (entry.isFile()) {
                            String fName = entry.getName();
                            int dot = fName.lastIndexOf(".");
                            // Example: "Lesson1.MP4" gives ".MP4", lowered to ".mp4", which
                            // matches. A name with no dot gives "", which matches nothing.
                            String exName = dot >= 0 ? fName.substring(dot, fName.length()).toLowerCase(Locale.US) : "";
                            if (exName.compareToIgnoreCase(".dse") == 0 || exName.compareToIgnoreCase(".mp4") == 0) {
                                try {
                                    this.importVideo(entry, false);
                                } catch (Exception ex) {
                                    Toast.makeText(this, "无法导入视频文件:" + fName + " " + ex.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else if (entry.isDirectory()) {
                            File[] subfiles = entry.listFiles();
                            if (subfiles == null)
                                continue;
                            for (File subEntry : subfiles) {
                                if (subEntry.isFile()) {
                                    String fName = subEntry.getName();
                                    int dot = fName.lastIndexOf(".");
                                    String exName = dot >= 0 ? fName.substring(dot, fName.length()).toLowerCase(Locale.US) : "";
                                    if (exName.compareToIgnoreCase(".dse") == 0 || exName.compareToIgnoreCase(".mp4") == 0) {
                                        try {
                                            this.importVideo(subEntry, false);
                                        } catch (Exception ex) {
                                            Toast.makeText(this, "无法导入视频文件:" + fName + " " + ex.getMessage(), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Moves a file whose content hash matches a video record's CrmID into
     * externalFilesDir/<stageID>/ under its own name, then stores that name and download status 3
     * in the record. VideoViewActivity later builds its playback URL from that name. When manal is
     * true, an unmatched file and a successful import are also reported; a failed move is reported
     * either way.
     */
    private void importVideo(File srcVideo, boolean manal) {
        if (!srcVideo.isFile()) {
            Toast.makeText(this, "无法导入视频文件:" + srcVideo.getName(), Toast.LENGTH_LONG).show();
        } else {
            String md5 = MD5Util.getMD5(srcVideo);
            VideoItem videoItem = videoItemDao.queryBuilder().where(VideoItemDao.Properties.CrmID.eq(md5)).unique();
            if (videoItem == null) {
                if (manal)
                    Toast.makeText(this, "课程信息不匹配，无法导入视频文件:" + srcVideo.getName(), Toast.LENGTH_LONG).show();
            } else {
                // Example: stageID 7 gives "<external files dir>/7/".
                String stageDir = getApplicationContext().getExternalFilesDir(null).getPath() + "/" + videoItem.getStageID() + "/";
                File newPath = new File(stageDir);
                // mkdir creates only this last level; the directory above it comes from
                // getExternalFilesDir.
                if (!newPath.exists())
                    newPath.mkdir();
                File destFile = new File(stageDir + srcVideo.getName());
                // A file with the same name already in the stage folder is deleted so the move can
                // take its place.
                if (destFile.isFile()) {
                    destFile.delete();
                }
                // renameTo moves rather than copies, so the source leaves the scanned folder. If
                // the move fails, the record is left unchanged.
                if (!srcVideo.renameTo(destFile)) {
                    Toast.makeText(this, "无法导入视频文件:" + srcVideo.getName(), Toast.LENGTH_LONG).show();
                    return;
                }

                // Written only after a successful move, so the stored name points at a placed
                // file.
                videoItem.setFileName(srcVideo.getName());
                videoItem.setDownloadStatus(3);
                videoItemDao.update(videoItem);
                if (manal)
                    Toast.makeText(this, "成功导入视频文件:" + srcVideo.getName(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Fetches the user's purchased videos, upserts them as VideoItem rows and opens
     * VideoListActivity listing them. The progress dialog is dismissed on failure and after any
     * successful response.
     */
    private void getPurchasedVideos() {
        showProgressDialog();
        CommonHttpDao.getInstance(this).getPurchasedVideos(new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                dismissProgressDialog();
                ToastUtils.toastMsg(CourseListActivity.this, "服务器异常，请稍后再试");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Return<Object> result = BaseParserJson.parserJsonByT(responseInfo.result);
                if (result.isCheckedOk()) {
                    List<VideoQuestion> list = JSON.parseArray(
                            JSON.parseObject(responseInfo.result).getJSONArray("questionList").toJSONString(), VideoQuestion.class);
                    long[] videoIds = new long[list.size()];
                    int index = 0;
                    List<VideoItem> videoList = new ArrayList<VideoItem>();
                    // Each row is a new object with its progress fields set to 0.
                    // insertOrReplaceInTx therefore overwrites any saved study position, study
                    // status, duration and download status for these ids.
                    for (VideoQuestion vq : list) {
                        VideoItem videoItem = new VideoItem();
                        videoItem.setDownloadStatus(0);
                        videoItem.setStudyPos(0);
                        videoItem.setStudyStatus(0);
                        videoItem.setDuration(0);
                        videoList.add(videoItem);

                        videoItem.setId(vq.getId());
                        // Upper-cased and trimmed before storage; importVideo looks this column up
                        // by the file's MD5 string.
                        videoItem.setCrmID(vq.getCrmID().toUpperCase(Locale.US).trim());
                        videoItem.setIsFree(vq.getIsFree());
                        videoItem.setIsBuy(vq.getIsBuy());
                        videoItem.setPrice(vq.getPrice());
                        videoItem.setClassTime(vq.getClassTime());
                        videoItem.setRecordingTime(vq.getRecordingTime());
                        videoItem.setShowImg(vq.getShowImg().trim());
                        videoItem.setStageID(vq.getStageID());
                        videoItem.setVideoPath(vq.getVideoPath().trim());
                        videoItem.setVideoName(vq.getVideoName());

                        videoIds[index++] = vq.getId();
                    }
                    // index ends equal to list.size(), so this branch means the server listed at
                    // least one video.
                    if (index > 0) {
                        videoItemDao.insertOrReplaceInTx(videoList);
                        adapter.notifyDataSetChanged();

                        Bundle bundle = new Bundle();
                        // Passes stage id 0, a fixed title and the ids array in place of a real
                        // stage.
                        bundle.putLong("stageId", 0);
                        bundle.putString("stageName", "已购买的课程");
                        bundle.putLongArray("videoIds", videoIds);
                        ActivityUtils.startActivity(CourseListActivity.this, VideoListActivity.class, bundle);
                    } else {
                        ToastUtils.toastMsg(CourseListActivity.this, "未购买任何课程");
                    }
                } else {
                    ToastUtils.toastMsg(CourseListActivity.this, result.getRetMsg());
                }
                dismissProgressDialog();
            }
        });
    }
}

package com.galvivia.dsexamination.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.pelredor.dsexaminationyao.R;
import com.galvivia.dsexamination.db.MyDatabase;
import com.galvivia.dsexamination.db.VideoItem;
import com.galvivia.dsexamination.db.VideoItemDao;
import com.galvivia.dsexamination.video.StreamMediaServer;
import com.umeng.analytics.MobclickAgent;

/**
 * 视频播放界面
 */
public class VideoViewActivity extends Activity {
    private VideoView vv_video;
    private MediaController mController;

    private VideoItemDao videoItemDao;
    /**
     * Loaded once in onCreate and updated in place by every progress-saving path.
     */
    private VideoItem videoItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_videoview);
        vv_video = (VideoView) findViewById(R.id.vv_videoview);

        // The extras must carry a videoId that has a row, since videoItem is used without a null
        // check.
        long videoId = getIntent().getExtras().getLong("videoId");
        videoItemDao = MyDatabase.getDaoSession(this).getVideoItemDao();
        videoItem = videoItemDao.queryBuilder().where(VideoItemDao.Properties.Id.eq(videoId)).unique();
        // Matches the <stageID>/<fileName> layout that CourseListActivity.importVideo moves files
        // into, for example ".../7/lesson.mp4".
        String fileUri = "http://127.0.0.1:" + StreamMediaServer.getPort() + "/" + videoItem.getStageID() + "/" + videoItem.getFileName();

        mController = new MediaController(this);
        vv_video.setVideoURI(Uri.parse(fileUri));
        vv_video.setMediaController(mController);
        vv_video.setOnErrorListener(new MediaPlayer.OnErrorListener(){
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // The dialog returns the stored progress, not the current position, and closes the
                // player; returning true below marks the error as handled.
                new AlertDialog.Builder(VideoViewActivity.this).setMessage("视频播放出错。(" + extra +")").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent it = new Intent();
                        it.putExtra("studyStatus", videoItem.getStudyStatus());
                        it.putExtra("studyPos", videoItem.getStudyPos());
                        setResult(Activity.RESULT_OK, it);
                        finish();
                    }                       
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        Intent it = new Intent();
                        it.putExtra("studyStatus", videoItem.getStudyStatus());
                        it.putExtra("studyPos", videoItem.getStudyPos());
                        setResult(Activity.RESULT_OK, it);
                        finish();
                    }
                }).show();
                return true;
            }

        });
        vv_video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Sets status 2 and saves position and length only when both are positive; the
                // toast shows in either case.
                int position = vv_video.getCurrentPosition();
                int duration = vv_video.getDuration();
                if(position > 0 && duration > 0){
                    videoItem.setStudyPos(position / 1000);
                    videoItem.setDuration(duration / 1000);
                    videoItem.setStudyStatus(2);
                    videoItemDao.update(videoItem);
                }
                Toast.makeText(VideoViewActivity.this, "恭喜你完成此课程。", Toast.LENGTH_SHORT).show();
            }
        });
        vv_video.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // On key down, saves progress and sets the result before the key is passed on.
                // Status is raised to 1 unless it is already 2 or higher.
                if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
                    int position = vv_video.getCurrentPosition();
                    int duration = vv_video.getDuration();
                    if(position > 0 && duration > 0){
                        videoItem.setStudyPos(position / 1000);
                        videoItem.setDuration(duration / 1000);
                    }
                    if(videoItem.getStudyStatus() < 2){
                        videoItem.setStudyStatus(1);
                    }
                    videoItemDao.update(videoItem);
                    Intent it = new Intent();
                    it.putExtra("studyStatus", videoItem.getStudyStatus());
                    it.putExtra("studyPos", videoItem.getStudyPos());
                    setResult(Activity.RESULT_OK, it);
                }
                // Key-up events return false; key-down events go to the VideoView's own handling.
                return event.getAction() == KeyEvent.ACTION_DOWN && vv_video.onKeyDown(keyCode, event);
            }

        });
        mController.setMediaPlayer(vv_video);
        vv_video.setKeepScreenOn(true);

        // Resumes 4 seconds before the saved point: a saved 120 s seeks to 116000 ms. Saves under
        // 5 s, or at or past the stored duration, start from the beginning.
        if(videoItem.getStudyPos() >= 5 && videoItem.getStudyPos() < videoItem.getDuration()){
            vv_video.seekTo((videoItem.getStudyPos() - 4) * 1000);
        }
        vv_video.start();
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
        // Saves only when the player reports positive values. Milliseconds are truncated to whole
        // seconds, so 65432 ms stores 65.
        int position = vv_video.getCurrentPosition();
        int duration = vv_video.getDuration();
        if(position > 0 && duration > 0){
            videoItem.setStudyPos(position / 1000);
            videoItem.setDuration(duration / 1000);
            if(videoItem.getStudyStatus() < 2){
                videoItem.setStudyStatus(1);
            }
            videoItemDao.update(videoItem);
        }
    }
}

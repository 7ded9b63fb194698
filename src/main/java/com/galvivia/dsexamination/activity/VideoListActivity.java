/*
 * Shows the videos of one stage, loaded from the local database either by the ids passed in the
 * extras or by stage id; when no ids were passed, the list is also merged with the server's list.
 * Each row view takes its video id as its view id, so that progress and status messages from the
 * shared downloader can find and update the matching row. The downloader only delivers those
 * messages to the handler while it is registered, between onStart and onStop. Taps and long-press
 * menus send paid, unbought videos to the purchase screen; otherwise they start, pause, cancel or
 * delete downloads, or play a downloaded file. Playing needs the file's MD5 to match the stored
 * CrmID and the device to be verified, which can take a lookup request and then a registration
 * request to the server. Results from the player and purchase screens update study progress or
 * purchase flags in the list.
 */
package com.galvivia.dsexamination.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnCreateContextMenuListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelredor.dsexamination.application.MyApplication;
import com.pelredor.dsexamination.control.domin.Return;
import com.pelredor.dsexamination.control.parserjson.BaseParserJson;
import com.pelredor.dsexamination.ui.activity.BaseTitleBarActivity;
import com.pelredor.dsexamination.ui.activity.adapter.NewBaseAdapter;
import com.pelredor.dsexaminationyao.R;
import com.pelredor.frame.util.HttpUtil;
import com.pelredor.frame.util.ToastUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galvivia.dsexamination.db.MyDatabase;
import com.galvivia.dsexamination.db.VideoItem;
import com.galvivia.dsexamination.db.VideoItemDao;
import com.galvivia.dsexamination.net.CommonHttpDao;
import com.galvivia.dsexamination.net.FileDownloader;
import com.galvivia.dsexamination.net.VideoQuestion;
import com.galvivia.dsexamination.other.UserMachine;
import com.galvivia.dsexamination.video.MD5Util;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VideoListActivity extends BaseTitleBarActivity implements
		OnItemClickListener {

	@ViewInject(R.id.lvVideoList)
	private ListView lv;
	
	private VideoItemDao videoItemDao;
	/**
	 * Rows are drawn from the list handed to the adapter in onCreate; the code here changes
	 * videoList and then calls notifyDataSetChanged so the rows are redrawn.
	 */
	private List<VideoItem> videoList;
	private BaseAdapter adapter;
	/**
	 * Root folder for downloaded videos; each file is expected at VideoDir/stageId/fileName, the
	 * same path built for playing, cancelling, deleting and pruning.
	 */
	private String VideoDir;
	
	/**
	 * Read from the start extras; used in file paths, in the server list request and as an extra
	 * passed to the purchase screen.
	 */
	private long stageId;

	/**
	 * Receives downloader messages by msg.what: -1 carries an error text in obj, 1 is progress
	 * (arg1 video id, arg2 percent), 2 is a new download status (arg1 video id, arg2 status 0 to
	 * 4).
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@SuppressLint("CutPasteId")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:// ERROR_MSG
				Toast.makeText(VideoListActivity.this, msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				break;
			case 1:// PROGRESS_MSG
				// The status view is looked up again only when progress starts coming for a
				// different video id; findViewById returns null for a row that is not on screen,
				// so the chained call throws and the catch leaves statusTextView null.
				if (msg.arg1 != currDownloadVideoId) {
					currDownloadVideoId = msg.arg1;
					try {
						statusTextView = (TextView) findViewById(msg.arg1)
								.findViewById(R.id.status);
					} catch (Exception e) {
						statusTextView = null;
					}
				}
				if (statusTextView != null) {
					// The cached view can stop being shown once the list is redrawn, because
					// getView inflates fresh rows, so the row is looked up again before writing.
					if (!statusTextView.isShown()) {
						try {
							statusTextView = (TextView) findViewById(msg.arg1)
									.findViewById(R.id.status);
						} catch (Exception e) {
							statusTextView = null;
						}
					}
					if (statusTextView != null) {
						statusTextView.setText("下载中 (" + msg.arg2 + "%)");
					}
				}
				break;
			case 2:// STATUS_MSG
				try {
					// The model is updated before the view, so a later redraw through getView
					// shows the same status even if the row is not visible now.
					for (VideoItem videoItem : videoList) {
						if (videoItem.getId() == msg.arg1) {
							videoItem.setDownloadStatus(msg.arg2);
							break;
						}
					}
					// If the row is off screen, the chained lookup throws and the empty catch
					// skips the view update, leaving only the model changed.
					TextView tvStatus = (TextView) findViewById(msg.arg1)
							.findViewById(R.id.status);
					if (tvStatus != null) {
						if (msg.arg2 == 0) {// 未下载
							tvStatus.setText("未下载");
						} else if (msg.arg2 == 1) {// 等待下载
							tvStatus.setText("等待下载");
						} else if (msg.arg2 == 2) {// 下载中
							tvStatus.setText("下载中");
						} else if (msg.arg2 == 3) {// 已下载
							tvStatus.setText("已下载");
							// Status 3 also switches the row icon to the play image, matching what
							// getView draws for downloaded items.
							ImageView icon = (ImageView) findViewById(msg.arg1)
									.findViewById(R.id.icon);
							if (icon != null) {
								icon.setImageResource(R.drawable.icon_play);
							}
						} else if (msg.arg2 == 4) {// 下载中断
							tvStatus.setText("下载中断");
						}
					}
				} catch (Exception e) {
				}
				break;
			}
		}
	};
	
	/**
	 * Video id of the row whose status view is cached in statusTextView; it starts at 0.
	 */
	private long currDownloadVideoId;
	private TextView statusTextView;
	/**
	 * Set just before a play attempt so onActivityResult knows which item to update with the
	 * returned study progress.
	 */
	private VideoItem currVideoItem;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_list);

		setLeftIcon(R.drawable.icon_back);
		setLeftAsBack();
		// The extras must be present; stageId and stageName are read from them without a null
		// check.
		Bundle bundle = this.getIntent().getExtras();
		stageId = bundle.getLong("stageId");
		String stageName = bundle.getString("stageName");
		setCenterText(stageName);

		VideoDir = getApplicationContext().getExternalFilesDir(null).getPath();
		videoItemDao = MyDatabase.getDaoSession(this).getVideoItemDao();
		// With explicit ids, only those items are shown and no server request is made; without
		// them, every stored item of the stage is shown and getVideoList runs at the end of
		// onCreate.
		long[] videoIds = bundle.getLongArray("videoIds");
		if (videoIds != null) {
			ArrayList<Long> idList = new ArrayList<Long>();
			for (long id : videoIds) {
				idList.add(id);
			}
			videoList = videoItemDao.queryBuilder()
					.where(VideoItemDao.Properties.Id.in(idList)).list();
		} else {
			// Copied into a new ArrayList, which getVideoList later adds to and removes from.
			videoList = new ArrayList<VideoItem>(videoItemDao.queryBuilder()
					.where(VideoItemDao.Properties.StageID.eq(stageId)).list());
		}
		adapter = new VideoListAdapter(videoList, this);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);

		// Menu item ids form a small protocol with onContextItemSelected: 0 download or resume, 1
		// cancel, 2 pause, 3 delete.
		lv.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenuInfo menuInfo) {
				AdapterContextMenuInfo currMenuInfo = (AdapterContextMenuInfo) menuInfo;
				int status = videoList.get(currMenuInfo.position)
						.getDownloadStatus();
				switch (status) {
				case 0:// 长按时未下载
					menu.add(0, 0, 0, "下载 " + videoList.get(currMenuInfo.position).getVideoName());
					break;
				case 1://　长按时等待下载
					// For a waiting item, only cancel is offered while the downloader reports some
					// current video id of 0 or more; otherwise resume is offered as well.
					if (FileDownloader.getInstance(VideoListActivity.this).getVideoId() >= 0) {
						menu.add(0, 1, 0, "取消下载 " + videoList.get(currMenuInfo.position).getVideoName());
					} else {
						menu.add(0, 0, 0, "继续下载 " + videoList.get(currMenuInfo.position).getVideoName());
						menu.add(0, 1, 0, "取消下载 " + videoList.get(currMenuInfo.position).getVideoName());
					}
					break;
				case 2://　长按时下载中
					long currDownloading = FileDownloader.getInstance(VideoListActivity.this).getVideoId();
					// Pause is offered only for the video the downloader is working on; any other
					// item marked as downloading is offered resume instead.
					if (currDownloading == videoList.get(currMenuInfo.position).getId()) {
						menu.add(0, 2, 0, "暂停下载 " + videoList.get(currMenuInfo.position).getVideoName());
						menu.add(0, 1, 0, "取消下载 " + videoList.get(currMenuInfo.position).getVideoName());
					} else {
						menu.add(0, 0, 0, "继续下载 " + videoList.get(currMenuInfo.position).getVideoName());
						menu.add(0, 1, 0, "取消下载 " + videoList.get(currMenuInfo.position).getVideoName());
					}
					break;
				case 3://　长按时已下载
					menu.add(0, 3, 0, "删除下载 " + videoList.get(currMenuInfo.position).getVideoName());
					break;
				case 4://　长按时下载中断
					menu.add(0, 0, 0, "继续下载 " + videoList.get(currMenuInfo.position).getVideoName());
					menu.add(0, 1, 0, "取消下载 " + videoList.get(currMenuInfo.position).getVideoName());
					break;
				// Any unknown status value is treated like a finished download and offered delete.
				default:
					menu.add(0, 3, 0, "删除下载 " + videoList.get(currMenuInfo.position).getVideoName());
				}
			}
		});
		
		if (videoIds == null) {
			// 异步请求服务器获取资源列表
			getVideoList();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with unRegister in onStop, so progress and status messages reach this handler
		// only while the activity is started.
		FileDownloader.getInstance(this).register(handler);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onStop() {
		FileDownloader.getInstance(this).unRegister();
		super.onStop();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean ret = false;
		// Without a login no action is taken and the selection is passed straight to the
		// superclass.
		if (!MyApplication.getmInstance().hasLogin(this))
			ret = super.onContextItemSelected(item);
		else {
			AdapterContextMenuInfo currMenuInfo = (AdapterContextMenuInfo) item
					.getMenuInfo();
			// The id is narrowed to int, the same value used as the row view id and as the id
			// passed to the downloader.
			int showID = (int) videoList.get(currMenuInfo.position).getId();
			File file = new File(VideoDir + "/" + stageId + "/" + videoList.get(currMenuInfo.position).getFileName());
			switch (item.getItemId()) {
			case 0:// 点击弹出菜单“下载”
				// IsFree equal to 1 marks a paid video, as in the adapter's colouring; an unbought
				// paid video opens the purchase screen with request code 2 instead of downloading.
				if (videoList.get(currMenuInfo.position).getIsFree() == 1
						&& videoList.get(currMenuInfo.position).getIsBuy() != 1) {
					Bundle bundle = new Bundle();
					bundle.putLong("stageId", stageId);
					bundle.putLong("videoId", videoList.get(currMenuInfo.position).getId());
					Intent intent = new Intent();
					intent.setClass(VideoListActivity.this, VideoPurchaseActivity.class);
					intent.putExtras(bundle);
					startActivityForResult(intent, 2);
				} else {
					downloadFile(currMenuInfo.position);
				}
				break;
			case 1:// 点击弹出菜单“取消下载”
				// Cancel stops the downloader for this id, removes any partial file, resets the
				// status to 0, saves it to the database and redraws.
				FileDownloader.getInstance(this).cancelDownload(showID);
				if (file.isFile()) {
					file.delete();
				}
				videoList.get(currMenuInfo.position).setDownloadStatus(0);
				videoItemDao.update(videoList.get(currMenuInfo.position));
				adapter.notifyDataSetChanged();
				break;
			case 2:// 点击弹出菜单“暂停下载”
				// Pause stores status 1 and redraws before telling the downloader to stop this id.
				videoList.get(currMenuInfo.position).setDownloadStatus(1);
				videoItemDao.update(videoList.get(currMenuInfo.position));
				adapter.notifyDataSetChanged();
				FileDownloader.getInstance(this).stopDownload(showID);
				break;
			// Delete removes the file and resets the item to status 0, with the same save and
			// redraw as cancel.
			case 3:// 点击弹出菜单“删除下载”
				if (file.isFile()) {
					file.delete();
				}
				videoList.get(currMenuInfo.position).setDownloadStatus(0);
				videoItemDao.update(videoList.get(currMenuInfo.position));
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
			ret = super.onContextItemSelected(item);
		}
		return ret;
	}

	@SuppressWarnings("unused")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
		// Taps do nothing without a login; paid, unbought videos go to the purchase screen exactly
		// as in the context menu.
		if (MyApplication.getmInstance().hasLogin(this)) {
			if (videoList.get(position).getIsFree() == 1
					&& videoList.get(position).getIsBuy() != 1) {
				Bundle bundle = new Bundle();
				bundle.putLong("stageId", stageId);
				bundle.putLong("videoId", videoList.get(position).getId());
				Intent intent = new Intent();
				intent.setClass(VideoListActivity.this,
						VideoPurchaseActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, 2);
			} else {
				int status = videoList.get(position).getDownloadStatus();
				switch (status) {
				case 2://　下载中
					break;
				case 3://　已下载
					long showID = videoList.get(position).getId();
					currVideoItem = videoList.get(position);
					File file = new File(VideoDir + "/" + stageId + "/" + videoList.get(position).getFileName());
					// A file on disk must first pass the MD5 check; after that, the application's
					// device-verified flag lets later plays skip the server round trip in
					// checkUserMachine.
					if (file.isFile()) {
						// 验证视频下载完整性
						if (!verifyVideo(file, videoList.get(position).getCrmID()))
							break;
						// 验证机器码
						if (MyApplication.getmInstance().getDeviceVerified())
							playVideo(showID);
						else 
							checkUserMachine(showID);
					} else {
						// The item says downloaded but the file is missing, so the user is offered
						// a fresh download of the same position.
						new AlertDialog.Builder(VideoListActivity.this)
							.setTitle("提示")
							.setMessage("视频文件不存在，是否重新下载？")
							.setPositiveButton("重新下载", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							downloadFile(position);
						}
					}).setNegativeButton("返回", null).show();
					}
					break;
				// Not downloaded and interrupted share the same prompt; waiting and downloading
				// items ignore taps.
				case 0://　未下载
				case 4://　下载中断
					// 视频文件不存在，提示立即下载
					new AlertDialog.Builder(this).setTitle("提示").setMessage("视频文件不存在，是否立即下载？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									downloadFile(position);
								}
							}).setNegativeButton("取消", null).show();
					break;
				case 1://　等待下载
					break;
				default:
				}
			}
		}
	}
	
	/**
	 * On a network where the application does not allow downloads, the user must confirm;
	 * confirming sets the application's data-network flag to true before the download starts.
	 */
	private void downloadFile(int position) {
		final long showID = videoList.get(position).getId();
		if (!MyApplication.getmInstance().isDownloadAllowed()) {
			new AlertDialog.Builder(VideoListActivity.this).setTitle("提示")
					.setMessage("当前为非WIFI网络环境，您确定要立即下载吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									MyApplication.getmInstance().setDataNetAllowed(true);
									FileDownloader.getInstance(VideoListActivity.this).downloadFile(showID);
								}
							}).setNegativeButton("取消", null).show();
		} else {
			FileDownloader.getInstance(this).downloadFile(showID);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 comes from the player: a studyStatus above 0 means progress changed and
		// is copied onto currVideoItem in memory only, since nothing here saves it to the
		// database.
		if (requestCode == 1 && data != null) { // 从VideoView返回
			int studyStatus = data.getIntExtra("studyStatus", -1);
			if (studyStatus > 0) { // 有更新
				currVideoItem.setStudyStatus(studyStatus);
				int studyPos = data.getIntExtra("studyPos", 0);
				currVideoItem.setStudyPos(studyPos);
				adapter.notifyDataSetChanged();
			}
		} else if (requestCode == 2 && data != null) { // 从VideoPurchase返回
			// Pay types 1 and 2 reload the whole list from the server; type 3 marks only the
			// returned video as bought, in memory, then redraws.
			int payType = data.getIntExtra("payType", -1);
			switch (payType) {
			case 1:
				getVideoList();
				break;
			case 2:
				getVideoList();
				break;
			case 3:
				long videoId = data.getLongExtra("videoId", -1);
				if (videoId >= 0) {
					// The loop does not stop at the first match, so every item with that id is
					// marked bought.
					for (VideoItem item : videoList) {
						if (item.getId() == videoId) {
							item.setIsBuy(1);
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			}
		}
	}
	
	/**
	 * Merges the server list into videoList. Example: local [A, B] and server [B, C]: B is updated
	 * in place, C is appended with zeroed progress, all three are saved, then A, absent from the
	 * server list, is deleted from the database and the list unless its file exists.
	 */
	private void getVideoList() {
		if (!HttpUtil.getInstance(this).checkNetwork()) {
			ToastUtils.toastMsg(this, "请检查网络连接");
		}
		else {
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("userCode", MyApplication.getmInstance().getCurrentUser().getUserId());
			params.addQueryStringParameter("courseID", MyApplication.getmInstance().getCurrentUser().getSubject());
			params.addQueryStringParameter("stageID", "" + stageId);
			// The progress dialog is dismissed in both callbacks; on failure, or when the reply
			// check fails, the list is left unchanged with no message.
			showProgressDialog();
			CommonHttpDao.getInstance(this).getVideoList(params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					dismissProgressDialog();
					Return<Object> returnBean = BaseParserJson.parserJsonByT(responseInfo.result);
					if (returnBean.isCheckedOk()) {
						JSONObject jsonObject = JSON.parseObject(responseInfo.result);
						List<VideoQuestion> questions = JSON.parseArray(jsonObject.getJSONArray("questionList").toJSONString(), VideoQuestion.class);
						for (VideoQuestion question : questions) {
							VideoItem videoItem = null;
							for (VideoItem item : videoList) {
								if (item.getId() == question.getId()) {
									videoItem = item;
									break;
								}
							}
							if (videoItem == null) {
								videoItem = new VideoItem();
								videoItem.setDownloadStatus(0);
								videoItem.setStudyPos(0);
								videoItem.setStudyStatus(0);
								videoItem.setDuration(0);
								videoList.add(videoItem);
							}
							videoItem.setId(question.getId());
							// CrmID is upper-cased and trimmed; verifyVideo later compares it,
							// ignoring case, with the file's MD5.
							videoItem.setCrmID(question.getCrmID().toUpperCase(Locale.US).trim());
							videoItem.setIsFree(question.getIsFree());
							videoItem.setIsBuy(question.getIsBuy());
							videoItem.setPrice(question.getPrice());
							videoItem.setClassTime(question.getClassTime());
							videoItem.setRecordingTime(question.getRecordingTime());
							videoItem.setShowImg(question.getShowImg().trim());
							videoItem.setStageID(question.getStageID());
							videoItem.setVideoPath(question.getVideoPath().trim());
							videoItem.setVideoName(question.getVideoName());
						}
						// The whole list is saved in one transaction, including items the loop
						// below may delete again.
						videoItemDao.insertOrReplaceInTx(videoList);
						// 不在网络列表中且本地没有文件的视频，从数据库和列表中删除
						for (int i = 0; i < videoList.size(); ) {
							VideoItem videoItem = videoList.get(i);
							VideoQuestion v = null;
							for (VideoQuestion vq : questions) {
								if (videoItem.getId() == vq.getId()) {
									v = vq;
									break;
								}
							}
							if (v == null) {
								File file = new File(VideoDir + "/" + stageId + "/" + videoItem.getFileName());
								if (!file.isFile()) {
									videoItemDao.delete(videoItem);
									videoList.remove(videoItem);
									continue;
								}
							}
							i++;
						}
						adapter.notifyDataSetChanged();
					}
				}
				@Override
				public void onFailure(HttpException e, String msg) {
					dismissProgressDialog();
				}
			});
		}
	}
	
	/**
	 * Hashes the whole file and compares it, ignoring case, with the stored CrmID; on a mismatch
	 * it shows a dialog and returns false, so the caller does not play.
	 */
	private boolean verifyVideo(File file, String crmId) {
		String videoMd5 = MD5Util.getMD5(file);
		if (videoMd5.compareToIgnoreCase(crmId) == 0) {
			return true;
		}
		else {
			new AlertDialog.Builder(VideoListActivity.this).setTitle("提示").setMessage("视频文件验证失败，请重新下载？")
				.setPositiveButton("确定", null).show();
			return false;
		}
	}
	
	/**
	 * Request code 1 routes the player's result to the study-progress branch of onActivityResult.
	 */
	private void playVideo(long videoId) {
		// 视频播放界面
		Intent intent = new Intent(VideoListActivity.this, VideoViewActivity.class);
		Bundle bundle = new Bundle();
		bundle.putLong("videoId", videoId);
		intent.putExtras(bundle);
		startActivityForResult(intent, 1);
	}
	
	/**
	 * Asks the server for the user's registered machines and records their count in the
	 * application. If this device's id is in the list, it marks the device verified and plays. If
	 * it is not listed, or the reply check fails, it moves on to registration, leaving the
	 * progress dialog open for regUserMachine to dismiss.
	 */
	private void checkUserMachine(final long videoId) {
		HttpUtil httpUtil = HttpUtil.getInstance(this);
		if (!httpUtil.checkNetwork()) {
			ToastUtils.toastMsg(this, "请检查网络连接");
			return;
		}
		showProgressDialog();
		final String macId = MyApplication.getmInstance().getDeviceId(this);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId", MyApplication.getmInstance()
				.getCurrentUser().getUserId());
		params.addQueryStringParameter("courseID", MyApplication.getmInstance()
				.getCurrentUser().getBigTypeID());
		params.addQueryStringParameter("MachineCode", macId);
		String url = com.pelredor.dsexamination.config.HttpConfig.ACTION_GET_USER_MACHINE;
		httpUtil.post(url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Return<Object> returnBean = BaseParserJson
						.parserJsonByT(responseInfo.result);
				if (returnBean.isCheckedOk()) {
					String listData = JSON.parseObject(responseInfo.result)
							.getJSONArray("UserMachine").toString();
					List<UserMachine> machines = JSON.parseArray(listData,
							UserMachine.class);
					MyApplication.getmInstance().setActivatedDeviceCount(
							machines.size());
					for (UserMachine machine : machines) {
						if (macId.equals(machine.getMachineCode())) {
							dismissProgressDialog();
							MyApplication.getmInstance().setDeviceVerified(true);
							playVideo(videoId);
							return;
						}
					}
					// 注册新设备
					regUserMachine(videoId);
				} else {
					// 注册新设备
					regUserMachine(videoId);
				}
			}

			@Override
			public void onFailure(HttpException e, String arg1) {
				dismissProgressDialog();
				ToastUtils.toastMsg(VideoListActivity.this, "服务器异常，请稍后重试");
			}
		});
	}
	
	/**
	 * Registers this device id for the user and course. Every exit path dismisses the progress
	 * dialog that checkUserMachine opened. On success it marks the device verified and plays;
	 * otherwise it shows the server's message.
	 */
	private void regUserMachine(final long videoId) {
		HttpUtil httpUtil = HttpUtil.getInstance(this);
		if (!httpUtil.checkNetwork()) {
			dismissProgressDialog();
			ToastUtils.toastMsg(this, "请检查网络连接");
			return;
		}
		final String macId = MyApplication.getmInstance().getDeviceId(this);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId", MyApplication.getmInstance()
				.getCurrentUser().getUserId());
		params.addQueryStringParameter("courseID", MyApplication.getmInstance()
				.getCurrentUser().getBigTypeID());
		params.addQueryStringParameter("MachineCode", macId);
		String url = com.pelredor.dsexamination.config.HttpConfig.ACTION_REGISTER_MACHINE;
		httpUtil.post(url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException e, String arg1) {
				dismissProgressDialog();
				ToastUtils.toastMsg(VideoListActivity.this, "服务器异常，请稍后重试");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Return<Object> returnBean = BaseParserJson
						.parserJsonByT(responseInfo.result);
				dismissProgressDialog();
				if (returnBean.isCheckedOk()) {
					MyApplication.getmInstance().setDeviceVerified(true);
					playVideo(videoId);
				} else {
					ToastUtils.toastMsg(VideoListActivity.this, returnBean.getRetMsg());
				}
			}
		});
	}

	/**
	 * Draws one row per VideoItem; the row's name colour shows whether it is free, bought or
	 * unbought, and its status text combines download and study state.
	 */
	class VideoListAdapter extends NewBaseAdapter<VideoItem> {

		public VideoListAdapter(List<VideoItem> list, Context context) {
			super(list, context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is not used, so the status view
			// cached by the handler can belong to a row that is no longer attached.
			View v = inflater.inflate(R.layout.item_video_list, null);
			TextView tvName = (TextView) v.findViewById(R.id.name);
			TextView tvDuration = (TextView) v.findViewById(R.id.duration);
			TextView tvStatus = (TextView) v.findViewById(R.id.status);
			ImageView icon = (ImageView) v.findViewById(R.id.icon);
			// The row's view id is the video id narrowed to int; the handler's
			// findViewById(msg.arg1) relies on this.
			int vid = (int) this.list.get(position).getId(); 
			// 以视频id作为行View的id，供下载进度消息查找对应行
			v.setId(vid);
			
			String strVideoId = this.list.get(position).getCrmID();
			tvStatus.setTag(strVideoId);

			tvName.setText(this.list.get(position).getVideoName());
			// Green when IsFree is not 1 (no purchase needed), dark blue when bought, black when
			// still to buy.
			if (this.list.get(position).getIsFree() != 1) { // 判断该视频是否免费
				tvName.setTextColor(android.graphics.Color.rgb(0, 128, 0)); // 绿色（无需购买）
			} else {
				if (this.list.get(position).getIsBuy() == 1) { // 判断该视频是否已购买
					tvName.setTextColor(android.graphics.Color.rgb(0, 0, 128)); // 深蓝色（已购买）
				} else {
					tvName.setTextColor(android.graphics.Color.BLACK); // 黑色（未购买）
				}
			}
			tvDuration.setText(this.list.get(position).getClassTime());

			int dur = this.list.get(position).getDuration();
			int downloadStatus = this.list.get(position).getDownloadStatus();
			if (downloadStatus == 3) {	// 已下载
				icon.setImageResource(R.drawable.icon_play);
			}

			int status = this.list.get(position).getStudyStatus();
			// A finished-studying item with status 0 shows the studied label. Otherwise the
			// download status picks the text, and a downloaded item's text depends on its study
			// status.
			if (status == 2 && downloadStatus == 0) {
				tvStatus.setText("已学习");
			} else {
				switch (downloadStatus) {
				case 0: // 未下载
					tvStatus.setText("未下载");
					break;
				case 1: // 等待下载
					tvStatus.setText("等待下载");
					break;
				case 2: // 下载中
					tvStatus.setText("下载中");
					break;
				case 3: // 已下载
					// Study status values other than 0, 1 and 2 leave the status text as the
					// layout defines it.
					switch (status) {
					case 0: // 未学习
						tvStatus.setText("已下载");
						break;
					case 1: // 学习中
						// Integer percent of studyPos over duration, truncated. Example: studyPos
						// 45 and duration 180 give 45*100/180 = 25, shown as 25%; a duration of 0
						// shows 0%.
						int pos = 0;
						if (dur > 0)
							pos = this.list.get(position).getStudyPos() * 100
									/ dur;
						tvStatus.setText("正在学 (" + pos + "%)");
						break;
					case 2: // 学习完
						tvStatus.setText("已学习");
						break;
					}
					break;
				case 4: // 下载中断
					tvStatus.setText("下载中断");
					break;
				}
			}

			return v;
		}

	}
}

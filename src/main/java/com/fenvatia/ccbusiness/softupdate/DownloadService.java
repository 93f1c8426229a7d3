/*
 * Downloads an APK in the background, reports progress through a custom notification, then opens
 * the system installer. onStartCommand reads the URL, file name, folder and icon from the intent,
 * picks a notification id from the URL, creates the target file and starts a DownloadRunnable on a
 * new thread. The runnable streams the response into the file, updating the notification as it
 * goes, then posts a success or failure message to handler on the main thread. handler finishes
 * the notification and stops the service three seconds later. The static isDownloading flag is
 * shared with callers so they can skip offering a second download.
 */
package com.fenvatia.ccbusiness.softupdate;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.fenvatia.ccbusiness.R;
import com.fenvatia.ccbusiness.start.MainActivity;
import com.fenvatia.ccbusiness.utils.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载服务类
 */
public class DownloadService extends Service {
	private static final String TAG = "DownloadService";
	// 下载地址
	public static final String DOWNLOAD_PATH = "downloadPath";
	// 通知图标id
	public static final String IMAGE_ID = "imageId";
	// 保存的文件名称
	public static final String SAVE_NAME = "saveName";
	// 保存的文件路径
	public static final String SAVE_PATH = "savePath";
	// 下载成功
	private static final int DOWNLOAD_SUCCESS = 0;
	// 下载失败
	private static final int DOWNLOAD_FAIL = 1;
	// 业务端下载地址
	public static final String BUSINESS_PATH = "http://downloads.example/app/download/ds";
	// ccplus下载地址
	public static final String PLUS_PATH = "http://downloads.example/app/download/dsplus";

	// 通知管理
	private NotificationManager notificationManager = null;
	// 下载成功---》业务端的id为0 ccplus的id为1
	// 下载失败---》业务端的id为0 ccplus的id为1
	private Handler handler = new Handler() {
		// msg.arg1 carries the notification id and msg.obj a DownloadObj bundling the
		// notification, its click intent and the file; both branches fill the bar to 100 and
		// replace the text.
		public void handleMessage(Message msg) {
			DownloadObj obj = (DownloadObj) msg.obj;
			Notification notification = obj.notification;
			PendingIntent pendingIntent = obj.pendingIntent;
			switch (msg.what) {
			case DOWNLOAD_SUCCESS:
				// 下载成功
				Log.v(TAG, "download success");
				notification.defaults = Notification.DEFAULT_SOUND;
				notification.contentView.setProgressBar(R.id.progressBar1, 100,
						100, false);
				notification.contentView.setTextViewText(R.id.tv1, "下载完成");
				notification.contentIntent = pendingIntent;
				notificationManager.notify(msg.arg1, notification);
				// 更新下载状态
				isDownloading = false;
				// The installer opens right away, while the stop is delayed 3000 ms so the
				// finished notification stays visible until onDestroy cancels it.
				installApk(obj.file);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						stopService(new Intent(DownloadService.this,
								DownloadService.class));
						Log.v(TAG, "stopService");
					}
				}, 3000);
				break;
			case DOWNLOAD_FAIL:
				// 下载失败
				Log.v(TAG, "download fail");
				notification.defaults = Notification.DEFAULT_SOUND;
				notification.contentView.setProgressBar(R.id.progressBar1, 100,
						100, false);
				notification.contentView.setTextViewText(R.id.tv1, "下载失败");
				notification.contentIntent = pendingIntent;
				notificationManager.notify(msg.arg1, notification);
				clickNotificationInstall(obj.file, msg.arg1, pendingIntent);
				// 更新下载状态
				isDownloading = false;
				// A failed attempt also ends the service after the same delay, so the flag and the
				// notification are cleared before the next download.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						stopService(new Intent(DownloadService.this,
								DownloadService.class));
						Log.v(TAG, "down fail stopService");
					}
				}, 3000);
				break;
			}
			super.handleMessage(msg);
		}
	};

	// 是否正在下载
	public static boolean isDownloading = false;

	@Override
	public IBinder onBind(Intent intent) {
		// Started-only service; there is no binding interface.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "onCreate");
		// 初始化通知栏
		notificationManager = (NotificationManager) this
		// 取得系统的服务
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);

	}

	@SuppressWarnings("deprecation")
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.v(TAG, "onStartCommand");
		// 服务器地址链接
		String downloadPath = intent.getStringExtra(DOWNLOAD_PATH);
		// 保存的文件名称
		String saveName = intent.getStringExtra(SAVE_NAME);
		// sd卡路径
		String savePath = intent.getStringExtra(SAVE_PATH);
		// 图片id
		int imageId = intent.getIntExtra(IMAGE_ID, -1);
		Log.v(TAG, "downloadPath =  " + downloadPath);
		Log.v(TAG, "saveName =  " + saveName);
		Log.v(TAG, "savePath =  " + savePath);
		try {
			if (StringUtil.isEmpty(downloadPath) || StringUtil.isEmpty(savePath)
					|| StringUtil.isEmpty(saveName) || imageId == -1)
				throw new Exception("params is null");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// BUSINESS_PATH maps to id 0 and every other URL maps to id 1, reusing the result
		// constants as notification ids; the same id is the PendingIntent request code and the key
		// of every later notify call.
		int id = -1;
		if (downloadPath.equals(BUSINESS_PATH)) {
			id = DOWNLOAD_SUCCESS;
		} else {
			id = DOWNLOAD_FAIL;
		}
		// 保存的文件路径
		File f = null;
		// 在手机SD卡上创建一个临时文件夹
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// The folder from SAVE_PATH is created with its parents if missing, and the target
			// file is the save name plus .apk inside it.
			File file = new File(savePath);
			if (!file.exists()) {
				// 创建路径
				file.mkdirs();
			}
			f = new File(file.getPath(), saveName + ".apk");
		} else {
			try {
				throw new Exception("sd card is not found");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 没有sd卡无法保存，不下载
			Toast.makeText(this, "SD卡不存在,无法下载", Toast.LENGTH_SHORT).show();
			// Without mounted external storage nothing is started: the service stops itself at
			// once and leaves isDownloading unchanged.
			stopSelf();
			return START_NOT_STICKY;
		}
		// 点击通知栏要执行的动作
		PendingIntent pendingIntent = PendingIntent.getActivity(
				DownloadService.this, id, new Intent(DownloadService.this,
						MainActivity.class),
				PendingIntent.FLAG_UPDATE_CURRENT);
		// 设置下载信息
		Notification notification = new Notification(imageId, saveName + "开始下载",
				System.currentTimeMillis());
		// 底层定义了一个Notification框架，然后client来使用它
		notification.contentView = new RemoteViews(getPackageName(),
				R.layout.notification_view);
		// 设置图片
		notification.contentView.setImageViewResource(R.id.image, imageId);
		// 进度
		notification.contentView.setProgressBar(R.id.progressBar1, 100, 0,
				false);
		notification.contentView.setTextViewText(R.id.tv1, saveName + "正在下载");
		// Clicking the notification opens MainActivity; FLAG_UPDATE_CURRENT with the id as request
		// code keeps one pending intent per id.
		notification.contentIntent = pendingIntent;
		// Notification.FLAG_AUTO_CANCEL 点击完就自动取消
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// 将下载任务添加到任务栏中
		notificationManager.notify(id, notification);

		// 启动线程开始执行下载任务
		new Thread(new DownloadRunnable(id, saveName, notification, f,
				downloadPath, pendingIntent)).start();
		// 进程被杀后不以空intent重启，下载参数都在intent里
		return START_NOT_STICKY;
	}

	/**
	 * 安装apk
	 */
	private void installApk(File f) {
		// 跳出整合的安装界面
		Intent intent = new Intent();
		// 注意
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The installer is started from a service context, which is why FLAG_ACTIVITY_NEW_TASK is
		// added above.
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(f),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * Cancels ids 0 to 2, covering both ids onStartCommand can assign, so the finished or failed
	 * notification disappears when the delayed stop runs.
	 */
	@Override
	public void onDestroy() {
		// Service被终止时取消通知
		notificationManager.cancel(0);
		notificationManager.cancel(1);
		notificationManager.cancel(2);
		super.onDestroy();
	}

	/**
	 * 创建安装本地apk的PendingIntent
	 * 
	 * @param file
	 */
	private void clickNotificationInstall(File file, int id,
			PendingIntent pendingIntent) {
		Uri uri = Uri.fromFile(file);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		PendingIntent.getActivity(DownloadService.this, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * 下载文件线程
	 */
	private final class DownloadRunnable implements Runnable {
		/**
		 * Per-download state handed over from onStartCommand; the same Notification object is
		 * changed here on the worker thread and later by handler.
		 */
		int id = -1;
		String name = "";
		Notification notification = null;
		File savePath = null;
		String downloadPath = null;
		PendingIntent pendingIntent = null;

		public DownloadRunnable(int id, String name,
				Notification notification, File savePath,
				String downloadPath, PendingIntent pendingIntent) {
			super();
			this.id = id;
			this.name = name;
			this.notification = notification;
			this.savePath = savePath;
			this.downloadPath = downloadPath;
			this.pendingIntent = pendingIntent;
		}

		@Override
		public void run() {
			this.download(savePath, downloadPath);
		}

		/**
		 * 下载到本地
		 * 
		 * @param savePath
		 * @param downloadPath
		 */
		private void download(File savePath, String downloadPath) {
			HttpURLConnection urlcon = null;
			InputStream is = null;
			FileOutputStream fileOutputStream = null;
			// obj is built before connecting, so both the normal result and the catch path hand
			// the same notification and file to handler.
			DownloadObj obj = new DownloadObj();
			obj.notification = this.notification;
			obj.file = this.savePath;
			obj.pendingIntent = this.pendingIntent;
			try {
				URL url = new URL(downloadPath);
				urlcon = (HttpURLConnection) url.openConnection();
				urlcon.setRequestProperty("User-Agent", "PacificHttpClient");
				// 设置连接主机超时（单位：毫秒）
				urlcon.setConnectTimeout(10000);
				// 设置从主机读取数据超时（单位：毫秒）
				urlcon.setReadTimeout(10000);
				// 获取服务器返回数据的字节数
				int fileSize = urlcon.getContentLength();
				// A 404 aborts before any file is opened; the exception reaches the catch below,
				// which posts DOWNLOAD_FAIL.
				if (urlcon.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
					// 404
					isDownloading = false;
					throw new Exception("Http not Found");
				}
				is = urlcon.getInputStream();
				// Passing false truncates any earlier file of the same name instead of appending
				// to it.
				fileOutputStream = new FileOutputStream(savePath, false);
				byte[] buffer = new byte[1024];
				int downLoadFileSize = 0;
				int length = 0;
				int ProgressCount = 0;
				// 读取到的数据
				while ((length = is.read(buffer)) > 0) {
					fileOutputStream.write(buffer, 0, length); // 将内容写到文件
					downLoadFileSize += length;
					// Throttles updates: the bar rises 3 points per update, only when the real
					// percentage is more than 3 above it. With fileSize 100000 and 1024-byte
					// reads, the first read sets 3, the 7th (7%, 7-3=4>3) sets 6, and the 10th
					// sets 9. The 100L keeps the product a long, so files over about 21 MB do not
					// overflow int.
					if (ProgressCount == 0
							|| (downLoadFileSize * 100L / fileSize - 3) > ProgressCount) {
						ProgressCount += 3;

						// 刷新界面
						notification.contentView.setProgressBar(
								R.id.progressBar1, 100, ProgressCount,
								false);
						notification.contentView.setTextViewText(R.id.tv1,
								name + "  已下载:"
										+ (downLoadFileSize * 100L / fileSize)
										+ "%");
						// 显示的是当前的通知
						notificationManager.notify(id, notification);
						Log.v(TAG, "id = " + id + " saveName = " + name
								+ (downLoadFileSize * 100L / fileSize)
								+ "%");
						// 更新下载状态
						isDownloading = true;
					}
				}
				// 下载文件大小与服务器返回大小相等则视为下载成功
				Log.i(TAG, "While end");
				Message message = new Message();
				message.arg1 = this.id;
				message.obj = obj;
				// Success requires the byte count to equal Content-Length, so an unknown length
				// (-1) or a stream that ends early both end as DOWNLOAD_FAIL.
				if (fileSize == downLoadFileSize) {
					// 下载完成
					message.what = DOWNLOAD_SUCCESS;
				} else {
					message.what = DOWNLOAD_FAIL;
				}
				handler.sendMessage(message);
			} catch (Exception e) {
				e.printStackTrace();
				// 出错同样按下载失败处理，更新通知并结束服务
				handler.obtainMessage(DOWNLOAD_FAIL, this.id, 0, obj).sendToTarget();
			} finally {
				// Runs on every path, including the 404 and exception cases; errors while closing
				// are only logged.
				if (urlcon != null)
					urlcon.disconnect();
				try {
					if (is != null) {
						is.close();
					}
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Message payload passed from DownloadRunnable to handler, giving the main-thread code the
	 * notification to finish, its click intent and the file to install.
	 */
	class DownloadObj {
		public Notification notification;
		public PendingIntent pendingIntent;
		public File file;

		public int notificationId;
	}
}

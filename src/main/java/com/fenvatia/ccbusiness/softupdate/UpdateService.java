/*
 * Downloads an update APK in a started service while showing progress in notification 0, then
 * opens the package installer. onStartCommand reads a title string resource id from the intent and
 * derives from it the server file name (what) and the target file under CCShop on external
 * storage. It then posts the initial notification and starts a worker thread. The worker streams
 * the file, updates the notification's RemoteViews as it goes, and sends a complete or fail
 * message to updateHandler. updateHandler runs on the main thread, sets the final notification
 * state and stops the service three seconds later.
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

import com.fenvatia.ccbusiness.R;
import com.fenvatia.ccbusiness.start.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class UpdateService extends Service {

	
	/**
	 * Base URL; the worker appends what, the resource string naming the app.
	 */
	public static final String UPDATE_PATH = "http://f1.appupdate.example/CC/download/";

    private int titleId=0;//得到传入的参数
    private File updateDir = null;
    private File updateFile = null;
    /**
     * Resource string used as the download file name and in the APK path rebuilt on completion.
     */
    private String what;
    /* 更新进度条 */
    private NotificationManager upNotificationManager = null;
    private Notification notification = null;//通知

    private Intent intent = null;//意图
    private PendingIntent pendingIntent = null;//PendingIntent

    private static final int DOWNLOAD_COMPLETE = 0;//成功执行
    private static final int DOWNLOAD_FAIL = 1;//失败执行

    /**
     * Public and static, so it can be read without the instance; set true on progress updates and
     * false on 404, completion and failure.
     */
    public static boolean isDownloading = false;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.i("updataService","onStartCommand");
        
        // The extra must hold a valid string resource id; with the default 0, getString throws
        // Resources.NotFoundException.
        titleId = intent.getIntExtra("titleId", 0);//获取传入的标题资源id

        //判断是更新哪个软件
        if(getResources().getString(titleId).equals(getResources().getString(R.string.ccBusiness))) {
            // Any title other than the business name selects the plus build.
            what=getResources().getString(R.string.ccBusiness);
        } else {
            what=getResources().getString(R.string.ccplus);
        }

        //创建升级文件存放的文件路径
        if (Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED)) {

            updateDir = new File(Environment.getExternalStorageDirectory()
                    + "/CCShop");

            if (!updateDir.exists()) {
                updateDir.mkdirs();
            }

            // Saved as <title>.apk; when storage is not mounted, updateFile stays null.
            updateFile = new File(updateDir.getPath(), getResources()
                    .getString(titleId) + ".apk");

        }

        //初始化NotificationManager
        upNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        //创建Notification消息
        notification = new Notification(R.drawable.ic_launcher, "开始下载",
                System.currentTimeMillis());

        //创建Intent
        this.intent = new Intent(this, MainActivity.class);

        //创建PendingIntent
        pendingIntent = PendingIntent.getActivity(this, 0, this.intent, 0);

        //加载下载进度布局
        notification.contentView = new RemoteViews(getPackageName(),
                R.layout.notification_view);

        //设置进度条幅度
        notification.contentView.setProgressBar(R.id.progressBar1, 100, 0, false);

        //设置文本提示信息
        notification.contentView.setTextViewText(R.id.tv1, "正在下载");

        //为Notification绑定Intent
        notification.contentIntent = pendingIntent;

        //为NotificationManager绑定Notification消息
        upNotificationManager.notify(0, notification);

        //启动线程
        new Thread(new updateRunnable()).start();
        //进程被杀后不以空intent重启，titleId在intent里
        return START_NOT_STICKY;

    }

    //服务销毁时取消通知
    @Override
    public void onDestroy() {
        // Uses the same id 0 as every notify call, so the progress or result notification
        // disappears when the service stops, including the delayed stop after a download.
        upNotificationManager.cancel(0);
        super.onDestroy();
    }

    /**
     * Worker holding the byte count curr, which doubles as the success signal: run reports
     * completion only if curr is positive after the download.
     */
    private class updateRunnable implements Runnable {

        //当前下载大小
        long curr = 0;

        public void run() {

            // Runs on the background thread; the outcome reaches the main thread only through
            // updateHandler messages.
            this.downloadUpdateFile(updateFile, UpdateService.UPDATE_PATH + what);

            if (curr > 0) {
                updateHandler.sendEmptyMessage(DOWNLOAD_COMPLETE);
            } else {
                updateHandler.sendEmptyMessage(DOWNLOAD_FAIL);
            }

        }

        /**
         *
         *  下载（文件名，网址）
         * */
        private long downloadUpdateFile(File file, String down_url) {

            //进度
            int progress = 0;

            // Total size used for the percentage; stays 0 if opening the connection fails.
            int updateTotalSize = 0;
            HttpURLConnection c = null;
            InputStream temp = null;
            FileOutputStream fos = null;

            try {
                URL url = new URL(down_url);
                c = (HttpURLConnection) url.openConnection();
                c.setRequestProperty("User-Agent",
                        "PacificHttpClient");
                // A Range header is added only when curr already counts bytes, asking the server
                // to continue from there.
                if (curr > 0) {
                    c.setRequestProperty("RANGE", "bytes=" + curr + "-");
                }
                c.setConnectTimeout(10 * 1000);
                c.setReadTimeout(20 * 1000);
                // getContentLength returns -1 when the server sends no length, and the truncation
                // check below is then skipped.
                updateTotalSize = c.getContentLength();
              /*判断下载地址返回的结果是等同于404
              ，如果返回结果等于404，则抛出Exception异常*/
                if (c.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                    isDownloading=false;
                    // This generic Exception bypasses the IOException handler; curr is still 0
                    // here because nothing was read, so run still reports failure.
                    throw new Exception("fail!");
                }
                temp = c.getInputStream();
                // Opened with append false, so any earlier file at this path is overwritten from
                // byte zero.
                fos = new FileOutputStream(file, false);
                byte buffer[] = new byte[1024];
                int op = 0;
                while ((op = temp.read(buffer)) > 0) {
                    fos.write(buffer, 0, op);
                    curr = curr + op;
                    // Throttles notification updates: the first chunk always updates, then
                    // progress rises by 8 per update, and the next update comes only once the
                    // percentage exceeds progress + 8. Example with 1000 bytes: after the first
                    // chunk progress is 8, so the next update needs more than 16%, which means
                    // curr of at least 170.
                    if (progress == 0
                            || (curr * 100 / updateTotalSize - 8) > progress) {
                        progress += 8;

                        //更改状态栏进度百分比
                        notification.contentView.setProgressBar(R.id.progressBar1, 100,
                                (int) (curr * 100 / updateTotalSize), false);
                        notification.contentView.setTextViewText(R.id.tv1,
                                "正在下载：" + (int) (curr * 100 / updateTotalSize) + "%");
                        //为NotificationManager绑定Notification消息
                        upNotificationManager.notify(0, notification);
                        isDownloading = true;
                    }
                }
                // A read that ends short without an error becomes an IOException, so the catch
                // below resets curr; for example, 5000 of 8000 bytes is reported as a failure.
                if (updateTotalSize > 0 && curr != updateTotalSize) {
                    throw new IOException("incomplete: " + curr + "/" + updateTotalSize);
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                //连接中断或不完整，不算下载成功
                curr = 0;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
              /*断开HttpURLConnection连接*/
                if (c != null) {
                    // Cleanup runs on every path; a close failure is only logged and does not
                    // change curr.
                    c.disconnect();
                }
                try {
                   /*关闭下载的数据流*/
                    if (temp != null) {
                        temp.close();
                    }
                   /*关闭保存文件的输出流*/
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
         /*返回下载的文件大小，失败为0*/
            return curr;
        }
    }

    /**
     * Created with no Looper argument while the service is constructed, so it binds to the main
     * thread's Looper and handleMessage runs there.
     */
    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //下载完成
                case DOWNLOAD_COMPLETE:

                    // This install intent only becomes the notification's tap target; open below
                    // launches the installer right away.
                    Uri uri = Uri.fromFile(updateFile);
                    Intent installIntent = new Intent(Intent.ACTION_VIEW);
                    installIntent.setDataAndType(
                            uri,
                            "application/vnd.android.package-archive");

                    pendingIntent = PendingIntent.getActivity(UpdateService.this, 0,
                            installIntent, 0);

                    notification.defaults = Notification.DEFAULT_SOUND;//铃声提醒
                    notification.contentView.setProgressBar(R.id.progressBar1, 100, 100, false);
                    notification.contentView.setTextViewText(R.id.tv1,
                            "下载完成");
                    notification.contentIntent = pendingIntent;
                    upNotificationManager.notify(0, notification);
                    // Path rebuilt from what; it matches updateFile's name when the title string
                    // equals what.
                    File apkFile=new File(Environment.getExternalStorageDirectory()
                            + "/CCShop/"+what+".apk");
                    isDownloading=false;
                    open(apkFile);

                    // Stopping after three seconds triggers onDestroy, which cancels the
                    // notification just updated.
                    updateHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            stopService(new Intent(UpdateService.this,
                                    UpdateService.class));

                        }
                    }, 3000);

                    break;

                case DOWNLOAD_FAIL:

                    //下载失败

                    notification.contentView.setProgressBar(R.id.progressBar1, 100, 100, false);
                    notification.contentView.setTextViewText(R.id.tv1, "下载失败");
                    upNotificationManager.notify(0, notification);

                    isDownloading=false;

                    // On failure the bar is left at full width with the failure text, and the
                    // service stops the same way after three seconds.
                    updateHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            stopService(new Intent(UpdateService.this,
                                    UpdateService.class));

                        }
                    }, 3000);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    };

    private void open(File f) {
        Intent intent = new Intent();
        // NEW_TASK is required because a Service has no activity task to start into.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);

        Uri uri = Uri.fromFile(f);
        String type = "application/vnd.android.package-archive";
        intent.setDataAndType(uri, type);
        startActivity(intent);
    }
}

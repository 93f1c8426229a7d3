/*
 * Hosts the app's pages inside one ActivityGroup. A FrameLayout container shows the decor view of
 * a child activity chosen by page index. Five image tabs form a menu that tab1 expands or
 * collapses through a chain of slide animations. drawableList fixes which drawable belongs to
 * which page (0 to 4); tapping a tab maps its drawable back to that index, switches the page and
 * moves the chosen drawable into tab1. Pages 2 and 3 hand off to the installed plugin through the
 * application's service binder instead of the container. At creation a worker thread checks the
 * app and the plugin for updates and posts dialogs to the UI thread, and back presses go to the
 * current child or to an exit dialog.
 */
package com.fenvatia.ccbusiness.start;

import android.app.ActivityGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.fenvatia.ccbusiness.CCBusinessApplication;
import com.fenvatia.ccbusiness.R;
import com.fenvatia.ccbusiness.classification.ui.ClassificationActivity;
import com.fenvatia.ccbusiness.mainpage.ui.MainPageActivity;
import com.fenvatia.ccbusiness.more.ui.MoreActivity;
import com.fenvatia.ccbusiness.pub.controller.PubController;
import com.fenvatia.ccbusiness.softupdate.DownloadService;
import com.fenvatia.ccbusiness.softupdate.SoftUpdate;
import com.fenvatia.ccbusiness.softupdate.UpdateService;
import com.fenvatia.ccbusiness.utils.MyCcDialog;
import com.fenvatia.ccbusiness.utils.MyCcDialog.ListenerCallBack;
import com.fenvatia.ccbusiness.utils.StringUtil;
import com.fenvatia.ccbusiness.utils.Utils;
import com.fenvatia.ccplus.service.ICCPlusServiceBinder;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends ActivityGroup implements OnClickListener {

    private ImageView ivTab1;
    private ImageView ivTab2;
    private ImageView ivTab3;
    private ImageView ivTab4;
    private ImageView ivTab5;
    private LayoutInflater inflater;

    private FrameLayout mContainer;

    /**
     * Tab views by screen position; index 0 is tab1, which shows the current page's drawable and
     * toggles the menu.
     */
    private ImageView[] imageviewArray = new ImageView[5];
    /**
     * Filled once in init in page order (0 main, 1 type, 2 daren, 3 cc, 4 more) and never
     * reordered, so a drawable's index here is its page number for containerSwitch.
     */
    private List<Drawable> drawableList = new ArrayList<Drawable>();
    private List<Integer> cacheId = new ArrayList<Integer>();
    /**
     * Set true when the expand chain starts its last step and false when the collapse chain does;
     * switchShow reads it to pick the direction.
     */
    private boolean isShow = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        ivTab1 = (ImageView) findViewById(R.id.tab1);
        ivTab2 = (ImageView) findViewById(R.id.tab2);
        ivTab3 = (ImageView) findViewById(R.id.tab3);
        ivTab4 = (ImageView) findViewById(R.id.tab4);
        ivTab5 = (ImageView) findViewById(R.id.tab5);

        imageviewArray[0] = ivTab1;
        imageviewArray[1] = ivTab2;
        imageviewArray[2] = ivTab3;
        imageviewArray[3] = ivTab4;
        imageviewArray[4] = ivTab5;

        ivTab1.setOnClickListener(this);
        ivTab2.setOnClickListener(this);
        ivTab3.setOnClickListener(this);
        ivTab4.setOnClickListener(this);
        ivTab5.setOnClickListener(this);

        inflater = LayoutInflater.from(this);

        // init sets each tab's drawable by index, so the tab array must already be filled above.
        init();
        ((CCBusinessApplication) getApplication())
                .getIccPlusServiceBinder();
        // Runs on its own thread; any dialog it needs is posted back with runOnUiThread.
        checkVersion();

        // Applies any account switch carried in the launching intent.
        shortcutChange(getIntent());
    }

    private void checkVersion() {
        new Thread() {
            @Override
            public void run() {
                // Gives this worker thread a Looper. When the plugin branch runs, the looper is
                // quit before loop, so loop returns at once and the thread ends; otherwise loop
                // keeps processing messages on this thread.
                Looper.prepare();
                boolean update = SoftUpdate.CheckSoftUpdate(
                        MainActivity.this.getBaseContext(),
                        "com.fenvatia.ccbusiness");

                if (update) {
                    // The read-me text is fetched here on the worker thread; only the dialog is
                    // shown on the UI thread.
                    final String readMe = SoftUpdate.downReadMe(MainActivity.this,1,"ccbusiness");
                    // Dialogs are UI work, so the fetched text is handed to the UI thread to build
                    // and show one.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            updateDialog(MainActivity.this, readMe).show();
                        }
                    });

                }

                // The plugin's own update check runs only when the plugin is installed.
                if (PubController.getCCPlus(MainActivity.this)) {
                    boolean update1 = SoftUpdate.CheckSoftUpdate(
                            MainActivity.this, "com.fenvatia.ccplus");
                    if (update1) {
                        final String readMe = SoftUpdate.downReadMe(MainActivity.this,1,"ccplus");
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                PubController.updatePlusDialog(MainActivity.this, true,null,readMe);
                            }
                        });
                    }
                    // 插件已安装，本线程上没有对话框，检查完就结束
                    Looper.myLooper().quit();
                }

                Looper.loop();
            }
        }.start();
    }

    /**
     * Static and needs only a Context, so any screen can show it. Confirming starts
     * DownloadService with a save name, a CCShop folder under external storage, the launcher icon
     * and the business download path, then dismisses.
     */
    public static MyCcDialog updateDialog(final Context context, final String readMe) {
        final MyCcDialog dialog = new MyCcDialog(context, R.style.mydialog);
        dialog.setTitle("更新提示");
        dialog.setMessage(readMe);
        dialog.setOnConfirmListener("确定", new ListenerCallBack() {

            @Override
            public void onclick() {
                Intent intent = new Intent(context,
                        DownloadService.class);
                intent.putExtra("saveName", "示例商城");
                intent.putExtra("savePath", Environment
                        .getExternalStorageDirectory() + "/CCShop/");
                intent.putExtra("imageId", R.drawable.ic_launcher);
                intent.putExtra("downloadPath", DownloadService.BUSINESS_PATH);
                context.startService(intent);
                dialog.dismiss();
            }
        });
        dialog.setOnCancleListener("取消", null);

        return dialog;

    }

    /**
     * Fills drawableList in page order and paints the tabs from it, then opens the page from the
     * "page" extra (default 0). Unlike onNewIntent, the tabs keep list order here even when page
     * is not 0.
     */
    public void init() {
        mContainer = (FrameLayout) findViewById(R.id.container);
        drawableList.add(getResources().getDrawable(R.drawable.tab_main));

        drawableList.add(getResources().getDrawable(R.drawable.tab_type));
        drawableList.add(getResources().getDrawable(R.drawable.tab_daren));
        drawableList.add(getResources().getDrawable(R.drawable.tab_cc));
        drawableList.add(getResources().getDrawable(R.drawable.tab_more));
        for (int i = 0; i < imageviewArray.length; i++) {
            imageviewArray[i].setImageDrawable(drawableList.get(i));
        }

        int page = getIntent().getIntExtra("page", 0);
        containerSwitch(page);

    }

    /**
     * Routes a page index: 0, 1 and 4 replace the container's content with a child activity's
     * decor view, started under a fixed id per page; 2 and 3 open the plugin; any other index does
     * nothing.
     */
    public void containerSwitch(int i) {
        Intent intent = new Intent();
        switch (i) {
            case 0:
                // Clearing first keeps exactly one page's view in the container.
                mContainer.removeAllViews();
                intent.setClass(this, MainPageActivity.class);
                mContainer.addView(getLocalActivityManager().startActivity(
                        "mainpage", intent).getDecorView());
                break;

            case 1:
                mContainer.removeAllViews();
                intent.setClass(this, ClassificationActivity.class);
                mContainer.addView(getLocalActivityManager().startActivity(
                        "classification", intent).getDecorView());
                break;
            case 4:
                mContainer.removeAllViews();
                intent.setClass(this, MoreActivity.class);
                mContainer.addView(getLocalActivityManager().startActivity(
                        "more", intent).getDecorView());
                break;
            case 3:
            case 2:
                // While the plugin is downloading, no plugin launch is attempted.
                if (DownloadService.isDownloading) {
                    Toast.makeText(this, "正在下载插件中，请点击通知栏查看", Toast.LENGTH_SHORT).show();
                } else {
                    boolean exist = PubController.getCCPlus(this);
                    if (exist) {// 插件存在
                        // 获取插件登录信息
                        try {
                            ICCPlusServiceBinder iccPlusServiceBinder = ((CCBusinessApplication) getApplication())
                                    .getIccPlusServiceBinder();
                            // The binder is not ready yet; the toast tells the user and the return
                            // skips the login check.
                            if (iccPlusServiceBinder == null) {
                                Toast.makeText(this, "插件初始化中...", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            String[] logininfo = iccPlusServiceBinder
                                    .getLastLoginInfo();

                            // Logged in means at least three fields with a non-empty first one.
                            // For example null, a two-element array or an empty first field all
                            // lead to the login page.
                            if (logininfo != null && logininfo.length >= 3
                                    && !StringUtil.isEmpty(logininfo[0])) {
                                // 已登录，进入插件主页
                                PubController.toPlusMain(MainActivity.this, i);
                            } else {// 未登录，进入登录页面
                                PubController.toPlusLogin(
                                        MainActivity.this, "", false);
                            }
                            // Returns after either hand-off; only a RemoteException reaches the
                            // break below, and it shows no toast.
                            return;
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(this, "请安装插件", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onBackPressed() {
        // With no current child activity the back press opens the exit dialog; otherwise the child
        // gets it, so each page can handle back itself.
        if (getLocalActivityManager().getCurrentActivity() == null) {// 插件页不在容器中
            exitNotice();
            return;
        }
        getLocalActivityManager().getCurrentActivity().onBackPressed();
    }

    /**
     * 退出提示
     */
    public void exitNotice() {
        // The dialog body comes from exit_dialog, whose own buttons are wired below rather than
        // through MyCcDialog's confirm and cancel listeners.
        final MyCcDialog dialog = new MyCcDialog(this, R.style.mydialog);
        dialog.setTitle("提示");

        View layouts = inflater.inflate(R.layout.exit_dialog, null);
        Button btn_ok = (Button) layouts.findViewById(R.id.btn_ok);
        Button btn_cancle = (Button) layouts.findViewById(R.id.btn_cancle);

        dialog.addContentView(layouts);
        btn_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Asks the plugin to exit first when its binder exists; a RemoteException is only
                // logged, so shutdown still continues.
                ICCPlusServiceBinder iccPlusServiceBinder = ((CCBusinessApplication) getApplication())
                        .getIccPlusServiceBinder();
                if (iccPlusServiceBinder != null) {
                    try {
                        iccPlusServiceBinder.exitCCPlus();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                // cancelAll removes every notification this app has posted.
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancelAll();
                MainActivity.this.finish();

                // Ends the whole process after finish, taking any other components running in it
                // along.
                System.exit(0);
            }
        });

        btn_cancle.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {
                // Cancel only closes the dialog; the app keeps running.
                dialog.dismiss();

            }
        });

        dialog.show();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        int page = intent.getIntExtra("page", 0);
        containerSwitch(page);
        // Rebuilds tab order from the fixed page order with the page's drawable moved to tab1;
        // e.g. page 2 gives [daren, main, type, cc, more].
        List<Drawable> list = new ArrayList<Drawable>();
        list.addAll(drawableList);
        // page must be 0 to 4, because drawableList holds five entries and get throws for any
        // other value.
        Drawable clickDrawable = drawableList.get(page);
        // remove(int) removes by position here, since page is an int.
        list.remove(page);
        list.add(0, clickDrawable);
        for (int i = 0; i < imageviewArray.length; i++) {
            imageviewArray[i].setImageDrawable(list.get(i));

        }
        // Shop extras are applied after the page switch.
        shortcutChange(intent);
    }

    private void shortcutChange(Intent intent) {
        String shop = intent.getStringExtra("shop");
        String shopname = intent.getStringExtra("shopname");
        intent.getIntExtra("shopicon", R.drawable.anta);
        if (!StringUtil.isEmpty(shop)) {// 切换账户后的修改
            // Stores the shop as the current company and saves its name under the shop value
            // itself as the key.
            Utils.setPreference(this, Utils.COMPANY, shop);
            Utils.setPreference(this, shop, shopname);

        }

    }

    /**
     * Built fresh by switchShow on each toggle: 2 to 5 expand tabs 2 to 5, 6 to 9 collapse tabs 2
     * to 5; the listener tells them apart by identity.
     */
    Animation animation2, animation3, animation4, animation5, animation6,
            animation7, animation8, animation9;

    AnimationListener animationListener = new AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        // 菜单项依次展开或收起
        @Override
        public void onAnimationEnd(Animation animation) {
            // Each finished step starts the next tab's animation: expanding goes tab2, tab3, tab4,
            // tab5 and collapsing goes tab5, tab4, tab3, tab2, 50 ms per step. The ends of
            // animation5 and animation6 match no branch, so each chain stops there.
            if (animation == animation2) {
                ivTab3.setVisibility(View.VISIBLE);
                ivTab3.startAnimation(animation3);
            } else if (animation == animation3) {
                ivTab4.setVisibility(View.VISIBLE);
                ivTab4.startAnimation(animation4);
            } else if (animation == animation4) {
                ivTab5.setVisibility(View.VISIBLE);
                ivTab5.startAnimation(animation5);
                // isShow flips as the last step starts, not when it ends.
                isShow = true;
            } else if (animation == animation9) {
                // The tab is set GONE before its slide-out; a parent still draws a child while it
                // has an animation, so the slide stays visible.
                ivTab4.setVisibility(View.GONE);
                ivTab4.startAnimation(animation8);
            } else if (animation == animation8) {
                ivTab3.setVisibility(View.GONE);
                ivTab3.startAnimation(animation7);
            } else if (animation == animation7) {
                ivTab2.setVisibility(View.GONE);
                ivTab2.startAnimation(animation6);
                isShow = false;
            }

        }
    };

    /**
     * Slides the view in from one width to its left; the width is read when the animation is
     * built, and every step shares the listener that drives the chain.
     */
    private Animation getAnimation(ImageView view) {
        Animation translate = new TranslateAnimation(-view.getWidth(), 0f, 0, 0);
        translate.setDuration(50);
        translate.setAnimationListener(animationListener);
        return translate;
    }

    /**
     * Reverse of getAnimation: slides from the view's place to one width left.
     */
    private Animation getAnimationFromRight(ImageView view) {
        Animation translate = new TranslateAnimation(0f, -view.getWidth(), 0, 0);
        translate.setDuration(50);
        translate.setAnimationListener(animationListener);
        return translate;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab2:
            case R.id.tab3:
            case R.id.tab4:
            case R.id.tab5:
                // Tabs 2 to 5 are identified by the drawable they currently show, compared by
                // identity with drawableList, so the matching index is the page number whichever
                // position was tapped.
                Drawable clickDrawable = ((ImageView) v).getDrawable();
                // Stays 0 when no drawable matches, and then no page is switched.
                int click = 0;
                for (int i = 0; i < drawableList.size(); i++) {
                    if (drawableList.get(i) == clickDrawable) {
                        containerSwitch(i);
                        click = i;
                    }
                }

                // Plugin pages 2 and 3 leave the tab order alone, as they open the plugin instead
                // of the container. Other pages move to tab1, e.g. tapping the type drawable gives
                // [type, main, daren, cc, more].
                if (click != 3 && click != 2) {
                    List<Drawable> list = new ArrayList<Drawable>();
                    list.addAll(drawableList);
                    // The Object overload of remove runs here, since the argument is a Drawable.
                    list.remove(clickDrawable);
                    list.add(0, clickDrawable);
                    for (int i = 0; i < imageviewArray.length; i++) {
                        imageviewArray[i].setImageDrawable(list.get(i));
                    }
                }
                // Each tap on tabs 2 to 5 also toggles the menu.
                switchShow();
                break;
            case R.id.tab1:
                // tab1 only toggles the menu; it never switches pages.
                switchShow();
                break;
        }
    }

    /**
     * Starts only the first step of a chain and lets the listener run the rest; collapse begins at
     * tab5, expand at tab2.
     */
    private void switchShow() {
        if (isShow) {
            animation6 = getAnimationFromRight(ivTab2);
            animation7 = getAnimationFromRight(ivTab3);
            animation8 = getAnimationFromRight(ivTab4);
            animation9 = getAnimationFromRight(ivTab5);
            ivTab5.setVisibility(View.GONE);
            ivTab5.startAnimation(animation9);
        } else {
            animation2 = getAnimation(ivTab2);
            animation3 = getAnimation(ivTab3);
            animation4 = getAnimation(ivTab4);
            animation5 = getAnimation(ivTab5);
            ivTab2.setVisibility(View.VISIBLE);
            ivTab2.startAnimation(animation2);
        }
    }

    /**
     * Hides tab1 and the menu view together, so no navigation shows.
     */
    public void hideMenu() {
        ivTab1.setVisibility(View.GONE);
        findViewById(R.id.menu).setVisibility(View.GONE);
    }

    public void showMenu() {
        ivTab1.setVisibility(View.VISIBLE);
        findViewById(R.id.menu).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        // The application's binder getter is called again after the superclass call, its result
        // discarded as in onCreate.
        super.onResume();
        ((CCBusinessApplication) getApplication())
                .getIccPlusServiceBinder();
    }
}

/*
 * Screen hosted inside a MainActivity parent. It shows the product list web page for the selected
 * shop, an auto-advancing ad gallery with guide dots, and title, search and shortcut controls. The
 * shop key is read from preferences in onCreate and compared again in each onResume; when it
 * changes, the list URL, the title and the ads reload together. Ads are fetched on a thread pool
 * and handed to the gallery on the UI thread. A main-thread Handler advances the gallery every
 * 3000 ms, each touch restarts that wait, and onDestroy stops it.
 */
package com.fenvatia.ccbusiness.mainpage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatia.ccbusiness.CCBusinessApplication;
import com.fenvatia.ccbusiness.R;
import com.fenvatia.ccbusiness.httpapi.Advertisement;
import com.fenvatia.ccbusiness.httpapi.BusinessApi;
import com.fenvatia.ccbusiness.mainpage.controller.AsyncImageLoader;
import com.fenvatia.ccbusiness.mainpage.controller.JsInterfacesController;
import com.fenvatia.ccbusiness.start.MainActivity;
import com.fenvatia.ccbusiness.utils.BusinessThreadPool;
import com.fenvatia.ccbusiness.utils.MyCcDialog;
import com.fenvatia.ccbusiness.utils.StringUtil;
import com.fenvatia.ccbusiness.utils.Utils;

import java.util.List;
import java.util.concurrent.Callable;

public class MainPageActivity extends Activity implements
		View.OnClickListener, FlingGallery.OnChangedListener {
	private static final String TAG = "MainPageActivity";

	private WebView webView;
	private ProgressBar progressBar;
	private Button tab1Button, tab2Button;
	private TextView tvTitle;
	private ImageView ivChooseshop;
	private FlingGallery mGallery;
	 private LinearLayout guidePointLayout;
	 private  PicAdapter picAdapter;
	 /**
	  * One gallery page per entry. It starts as three placeholder entries, and loadPicAd falls
	  * back to the same three when no ads come back.
	  */
	 private String[] picUrlArray = { "1", "2", "3"};
	 private Handler handler = new Handler();
	 /**
	  * Auto-advance task. The Handler was created on the main thread, so the task can move the
	  * gallery directly.
	  */
	 private RefreshTask refreshTask = new RefreshTask();
	 /**
	  * One slot per guide dot; the guide layout must have at most three children, or the copy loop
	  * in init overruns this array.
	  */
	 private ImageView[] points = new ImageView[3];
	 private AsyncImageLoader asyncImageLoader;
	 private List<Advertisement> adList;
	 
	 /**
	  * Shop key used in three places: the list URL's secondName parameter, the ad query, and as
	  * the preference name that holds the display title.
	  */
	 private String currentShop="";
	 
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainpageactivity);
		init();
		
		// The title lookup takes two steps: the COMPANY preference gives the shop key, and that
		// key is itself a preference name whose value is the title.
		currentShop = Utils.getPreference(this, Utils.COMPANY);
		// When nothing is stored, the default shop key and the default title are used together.
		if (StringUtil.isEmpty(currentShop)) {
			currentShop = "anta";
			tvTitle.setText("安踏官方网店");
		} else {
			String shopname = Utils.getPreference(this, currentShop);
			if(StringUtil.isEmpty(shopname)){
				tvTitle.setText("安踏官方网店");
			}else{
				tvTitle.setText(Utils.getPreference(this, currentShop));
			}
		}
		
		// The shop key goes unchanged into the query string. init has already attached
		// webViewClient, so links followed from this page pass through openOutsideShop.
		webView.loadUrl("http://shop-api.example:9200/modules/item_getList.action?sort=commissionNum_desc"
				+ "&secondName=" + currentShop);
		
		 // 3秒钟后开始自动轮播
         handler.postDelayed(refreshTask, 3000);

 		// Until this background load finishes, the gallery has no adapter and shows no pages.
 		loadPicAd();
	}
	
	/**
	 * Asks for the shop's ads on the thread pool and copies each ad's picUrl into a new array. It
	 * then builds a fresh PicAdapter on the UI thread, because views may only be touched there.
	 * For example, two ads give a two-page gallery, while an empty result restores the three
	 * placeholders.
	 */
	private void loadPicAd() {
 		BusinessThreadPool.getInstance().addTask(new Runnable() {
			@Override
			public void run() {
				adList = BusinessApi.queryAd(currentShop);
				if(Utility.isEmpty(adList)){
					picUrlArray = new String[]{"1","2","3"};
				}else{
					picUrlArray = new String[adList.size()];
					for(int i=0;i<adList.size();i++){
						picUrlArray[i] = adList.get(i).picUrl;
					}
				}
				runOnUiThread(new Runnable() {
					public void run() {
						//重置界面
						picAdapter = new PicAdapter(getApplicationContext(),
								android.R.layout.simple_list_item_1, picUrlArray);
						mGallery.setAdapter(picAdapter);
						
					}
				});
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// If no shop key is held yet, the stored COMPANY value is picked up. When that value is
		// present, the list, title and ads reload.
		if(StringUtil.isEmpty(currentShop)){
			currentShop = Utils.getPreference(this, Utils.COMPANY);
			if(!StringUtil.isEmpty(currentShop)){
				webView.loadUrl("http://shop-api.example:9200/modules/item_getList.action?sort=commissionNum_desc"
						+ "&secondName=" + currentShop);
				String title = Utils.getPreference(this, currentShop);
				if(!StringUtil.isEmpty(title)){
					tvTitle.setText(Utils.getPreference(this, currentShop));
				}else{
					tvTitle.setText("安踏官方网店");
				}
				loadPicAd();
			}
		}else{
			// The stored value is checked on every resume. A different value reloads the list,
			// title and ads; an equal one leaves the page as it is.
			if(!currentShop.equals(Utils.getPreference(this, Utils.COMPANY))){
				currentShop = Utils.getPreference(this, Utils.COMPANY);
				webView.loadUrl("http://shop-api.example:9200/modules/item_getList.action?sort=commissionNum_desc"
						+ "&secondName=" + currentShop);
				String title = Utils.getPreference(this, currentShop);
				if(!StringUtil.isEmpty(title)){
					tvTitle.setText(Utils.getPreference(this, currentShop));
				}else{
					tvTitle.setText("安踏官方网店");
				}
				loadPicAd();
			}		
		}
		
	}

	/**
	 * Removing the task matters because it reposts itself; otherwise it would keep running every
	 * 3000 ms after the screen is gone.
	 */
	@Override
	protected void onDestroy() {
		// 停止自动轮播
		handler.removeCallbacks(refreshTask);
		super.onDestroy();
	}

	/**
	 * Any touch on the gallery area pushes the next auto-advance back by a full 3000 ms, then
	 * passes the event to the gallery so it can be swiped.
	 */
	View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			handler.removeCallbacks(refreshTask);
			handler.postDelayed(refreshTask, 3000);
			return mGallery.onGalleryTouchEvent(event);
		}
	};

	/**
	 * Binds every view and listener, so it must run before onCreate reads tvTitle or loads the
	 * WebView.
	 */
	private void init() {
		webView = (WebView) findViewById(R.id.webView1);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		tab1Button = (Button) findViewById(R.id.btnTab1);
		tab2Button = (Button) findViewById(R.id.btnTab2);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		ivChooseshop = (ImageView) findViewById(R.id.ivChooseshop);
		// 添加监听
		ivChooseshop.setOnClickListener(this);
		tab1Button.setOnClickListener(this);
		tab2Button.setOnClickListener(this);
		
		guidePointLayout = (LinearLayout) findViewById(R.id.guidePointLayout);
        // The dots are copied in layout order, so child i is the dot for page i.
        for (int i = 0; i < guidePointLayout.getChildCount(); i++) {
                points[i] = (ImageView) guidePointLayout.getChildAt(i);
        }
        

		// Every link the page follows goes through openOutsideShop before the WebView loads it.
		webView.setWebViewClient(webViewClient);
		final WebSettings settings = webView.getSettings();
		settings.setUseWideViewPort(true);// 设置此属性，可任意比例缩放
		settings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
		settings.setJavaScriptEnabled(true);
		// Cached pages are used whenever present, even stale ones; the network is used only on a
		// cache miss.
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		// Page scripts reach the controller under the name myjs.
		webView.addJavascriptInterface(new JsInterfacesController(this, (CCBusinessApplication) getApplication()),
				"myjs"); // 添加js监听 这样html就能调用客户端
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);// 滚动条

		// 设置如果处理的进度条
		progressBar.setVisibility(View.VISIBLE);
		
		asyncImageLoader = new AsyncImageLoader();
		// initGallery assigns mGallery itself and returns that same object.
		mGallery = initGallery();
		LinearLayout fling_layout = (LinearLayout)findViewById(R.id.fling_layout);
		fling_layout.addView(mGallery);
		fling_layout.setOnTouchListener(onTouchListener);

		findViewById(R.id.ivSearch).setOnClickListener(this);
	}

	WebViewClient webViewClient = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// true means the address went outside and the WebView stays on the current page; false
			// lets the WebView load it.
			return JsInterfacesController.openOutsideShop(MainPageActivity.this, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// The spinner is shown only in init, so once hidden here it stays hidden for later
			// page loads.
			progressBar.setVisibility(View.GONE);
			super.onPageFinished(view, url);
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// A failed load also hides the spinner so it does not stay up, then shows a short
			// failure toast.
			progressBar.setVisibility(View.GONE);
			Toast.makeText(getBaseContext(), "加载失败", Toast.LENGTH_SHORT).show();
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

	};

	 /**
	  * Lights the dot at index pos and darkens the others; for example, pos 1 gives dark, light,
	  * dark. A pos outside 0 to 2 leaves all three dark.
	  */
	 private void changePoint(int pos) {
         for (int i = 0; i < points.length; i++) {
                 if (pos == i) {
                         points[i].setImageResource(R.drawable.guide_point_light);
                 } else {
                         points[i].setImageResource(R.drawable.guide_point_dark);
                 }
         }
	}
	
	/**
	 * Hands back handling to the hosting parent, which must be a MainActivity or the cast throws.
	 */
	@Override
	public void onBackPressed() {
		((MainActivity) this.getParent()).exitNotice();
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.ivChooseshop:
			/**
			 * 创建快捷方式
			 */
			shortcutDialog();
			break;
		// Disables the pressed tab and enables the other, so only one tab button can be pressed at
		// a time.
		case R.id.btnTab1:
			tab1Button.setEnabled(false);
			tab2Button.setEnabled(true);
			break;
		case R.id.btnTab2:
			tab1Button.setEnabled(true);
			tab2Button.setEnabled(false);
			break;
		case R.id.ivSearch:
			startActivity(new Intent(this, SearchGoodsActivity.class));
			break;
		}
	}

	/**
	 * On confirm, asks Utils to make a shortcut for currentShop, labelled with the title now on
	 * screen, then closes the dialog. No cancel callback is passed.
	 */
	private void shortcutDialog() {
		final MyCcDialog dialog = new MyCcDialog(this, R.style.mydialog);
		dialog.setTitle("提示");
		dialog.setMessage("是否为当前商铺创建快捷方式？");
		dialog.setOnConfirmListener("确定", new MyCcDialog.ListenerCallBack() {
			
			@Override
			public void onclick() {
				String shopname = tvTitle.getText().toString();
				Utils.createSystemSwitcherShortCut(MainPageActivity.this, currentShop, shopname, R.drawable.ic_quick);
				dialog.dismiss();
			}
		});
		dialog.setOnCancleListener("取消", null);
		dialog.show();
	}

	/**
	 * This activity implements FlingGallery.OnChangedListener and is passed in here; OnChanged
	 * turns each reported page index into the dot state.
	 */
	private FlingGallery initGallery() {
         mGallery = new FlingGallery(this,this);
         mGallery.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                         ViewGroup.LayoutParams.FILL_PARENT));
         mGallery.setPaddingWidth(5);
         mGallery.setIsGalleryCircular(true);
         return mGallery;
	}

	 @Override
    public void onItemClick(int position) {
            
    }

    @Override
    public void OnChanged(int value) {
            changePoint(value);
    }
 
	/**
	 * The layout id only satisfies the ArrayAdapter constructor, because getView builds its own
	 * ImageView for each page.
	 */
	class PicAdapter extends ArrayAdapter<String> {
		public PicAdapter(Context context, int textViewResourceId,
				String[] objects) {
			super(context, textViewResourceId, objects);
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new ImageView is made on each call and starts with the loading image, so no page
			// is blank while its picture is fetched.
			final ImageView iv = new ImageView(MainPageActivity.this);
			
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setImageResource(R.drawable.loading);
			// The page URL is the key. The Callable does the fetch, and the callback fills this
			// same view when it finishes; a drawable returned right away is shown at once below.
			Drawable drawable = asyncImageLoader.loadDrawable(getItem(position),
					new Callable<Drawable>() {
						@Override
						public Drawable call() throws Exception {
							return asyncImageLoader.loadImageFromUrl(getItem(position));
						}
					}, new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							if (imageDrawable != null) {
								iv.setImageDrawable(imageDrawable);
							} else {
								iv.setImageResource(R.drawable.loading);
							}
						}
					});
			
			if (drawable != null) {
				iv.setImageDrawable(drawable);
			} else {
				iv.setImageResource(R.drawable.loading);
			}
			
			return iv;
		}
	}

	/**
	 * Moves one page forward and posts itself again, giving a 3000 ms cycle. A touch restarts the
	 * cycle, and removeCallbacks in onDestroy ends it.
	 */
	class RefreshTask implements Runnable {
        public void run() {
                mGallery.moveNext();
                handler.postDelayed(refreshTask, 3000);
        }
	}
	
}

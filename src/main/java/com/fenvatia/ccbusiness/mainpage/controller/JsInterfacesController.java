package com.fenvatia.ccbusiness.mainpage.controller;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.fenvatia.ccbusiness.CCBusinessApplication;
import com.fenvatia.ccbusiness.mainpage.ui.ProductActivity;

public class JsInterfacesController {
	private Context context;
	private CCBusinessApplication mContext;
	LayoutInflater inflater;
	LinearLayout tv_weibo;
	LinearLayout tv_cc;
	LinearLayout tv_txl;
	ProgressDialog progressDialog;
	Message message;
	OnBackTitleListener onBackTitleListener;
	public JsInterfacesController(Context context,CCBusinessApplication application) {
		
		this.context = context;
		this.mContext = application;
		inflater = LayoutInflater.from(mContext);
	}
	
	   /**
     * 供页面js调用，打开商品详情
     * @param num_iid  商品的id
     * @param pic_url   商品的图标
     * @param click_url  商品的地址
     * @param title        商品的描述 
     * @param price       商品的价格
     * @param nick        商品所在店铺
     */
    public void getOneToAndroid(String url, String num_iid,String pic_url,String click_url,String title,String price,String nick){
    	Intent intent=new Intent(context, ProductActivity.class);
		intent.putExtra("num_iid", num_iid);
		intent.putExtra("pic_url", pic_url);
		intent.putExtra("click_url", click_url);
		intent.putExtra("title", title);
		intent.putExtra("price", price);
		intent.putExtra("nick", nick);
		context.startActivity(intent);
    	if(onBackTitleListener!=null){
    		onBackTitleListener.onBack(title);
    	}
    }
    
	public void titleToAndroid(String title) {
		if (onBackTitleListener != null) {
			onBackTitleListener.onBack(title);
		}
	}
	
	public void setOnBackTitleListener(OnBackTitleListener listener) {
		this.onBackTitleListener = listener;
	}

	public interface OnBackTitleListener {
		void onBack(String title);
	}
}

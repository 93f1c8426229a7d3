/*
 * Static helpers used across the UI: emptiness and required-field checks, a shape check on e-mail
 * strings, a device identifier lookup, and shared date formats. isEmpty(Object) is the overload
 * SinaWeiboHelper calls for its text and path arguments.
 */
package com.fenvatia.ccbusiness.mainpage.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.widget.TextView;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.List;

public class Utility {
	
	public final static Charset UTF_8 = Charset.forName("UTF-8");
	public static SimpleDateFormat ymdhm = new SimpleDateFormat("dd/MM/yyyy HH:mm");
	public static SimpleDateFormat ymdhm1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	public static SimpleDateFormat ymdhm2 = new SimpleDateFormat("yyyy-MM-dd-HH-mm");
	public static SimpleDateFormat ymdhm3 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	public static SimpleDateFormat savePhotoName = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	/**
	 * TextView 必填项校验
	 * @param textView
	 * @return
	 */
	public static boolean requiredFieldValid(TextView textView) {
		// Whitespace-only text counts as missing, unlike the Editable overload, which accepts any
		// non-zero length.
		return textView.getText() != null && textView.getText().toString().trim().length() > 0;
	}
	
	/**
	 * Editable 必填项验证
	 * @param editable
	 * @return
	 */
	public static boolean requiredFieldValid(Editable editable) {
		return editable != null && editable.length() > 0;
	}
	
	public static void setCompoundDrawablesAlpha(TextView textView, int alpha){
		Drawable[] drawables = textView.getCompoundDrawables();
		for (Drawable drawable : drawables) {
			if(drawable != null){
				drawable.setAlpha(alpha);
			}
		}
	}
	
	/**
	 * 判断是否为空
	 * @param StringStr
	 * @return
	 */
	public static boolean isEmpty(Object StringStr) {
		// Tries the argument as a String, then a List, then a TextView, and each failed cast falls
		// through. A blank String is empty, while a non-blank String reaches the end and returns
		// false; an object of any other type also returns false.
		if (StringStr == null) {
			return true;
		}
		try {
			String str = (String) StringStr;
			if (("".equals(str.trim()))) {
				return true;
			}
		} catch (ClassCastException e) {
			
		}
		try {
			List<Object> list= (List<Object>) StringStr;
			if (list.size()>0) {
				return false;
			}
			return true;
		} catch (ClassCastException e) {

		}
		try {
			TextView textView= (TextView) StringStr;
			return Utility.isEmpty(textView.getText().toString());
		} catch (ClassCastException e) {

		}
		
		return false;
	}
	
	/**
	 * 判断是否为空
	 * @param list
	 * @return
	 */
	public static boolean isEmpty(List<?> list) {
		return  (list == null || list.size() <= 0 ) ? true:false;
	}
	
	/**
	 * 判断是否为空
	 * @param StringStr
	 * @return
	 */
	public static boolean isEmpty(long[] StringStr) {
		// Only the first element is checked, so an array starting with 0 counts as empty whatever
		// follows.
		if (StringStr == null || StringStr.length == 0 || StringStr[0] == 0) {

			return true;
		} else {
			return false;
		}
	}
	
	
	/**
	 * 验证邮箱
	 * @param address 邮箱地址
	 * @return
	 */
	public static boolean isValidAddress(String address){
		// Requires exactly one '@' that is not at the start, at least one character between it and
		// the next '.', and a last '.' that is not the final character. For a 6-character string
		// with '@' at index 1 and its only '.' at index 3, dot and dot2 are both 3 and 3 < 5, so
		// it passes.
		int len = address.length();
		int atSign = address.indexOf('@');
		int atSign2 = address.lastIndexOf('@');
		int dot = address.indexOf('.', atSign2 + 1);
		int dot2 = address.lastIndexOf('.');
		// must contain one '@' sign; must contain one '.' after '@'
		return (atSign > 0 
				&& atSign == atSign2 
				&& atSign2 + 1 < dot
				&& dot <= dot2
				&& dot2 < len - 1);
	}
	
	/**
	 * 获得唯一识别串
	 * 
	 * @return 返回设备唯一识别串 ,如IMEI,MEID/ESN等
	 */
	public static String getPhoneIMEICode(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// A null or blank device id falls back to the android_id system setting.
		String id = tm.getDeviceId();
		if (Utility.isEmpty(id)) {
			id = getAndroidId(context);
		}
		return id;
	}
	
	public static String getAndroidId(Context context){
		return Settings.System.getString(context.getContentResolver(), "android_id");
	}
}

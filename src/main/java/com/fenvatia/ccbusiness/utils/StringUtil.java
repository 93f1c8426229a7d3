/*
 * Static string helpers for emptiness, digit and letter checks, alphabet-index letters, and a
 * rough Chinese "time ago" label built from a seconds value.
 */
package com.fenvatia.ccbusiness.utils;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
	/** 判断是否是 中文 */
	public static boolean isChinese(String str) {
		// Compares the default-charset byte count with the character count, so any character that
		// encodes to more than one byte makes this true; a null argument throws.
		return str.getBytes().length != str.length() ? true : false;
	}

	/** 判断是否是数字 */
	public static boolean isDigit(String str) {
		try {
			// Accepts a leading sign and rejects "", so "-12" is true, while values outside the
			// long range are false.
			Long.valueOf(str);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** 判断是否是空 */
	public static boolean isEmpty(String str) {
		return str == null || "".equals(str);
	}

	/** 数字转换成大写字母 */
	public static String numToValue(int i) {
		String str = "";
		// 1 maps to "A" because (char) (1 + 64) is 'A', 26 maps to "Z", 27 maps to "#", and
		// anything else gives "".
		if (i > 0 && i < 28) {
			if (i == 27)
				str = "#";
			else
				str = String.valueOf((char) (i + 64));
		}
		return str;
	}
	public static boolean isNumeric(String str){
		   // Matches one or more ASCII digits only, so "" and "-1" are false, unlike isDigit.
		   Pattern pattern = Pattern.compile("[0-9]+");
		   Matcher isNum = pattern.matcher(str);
		   if( !isNum.matches() ){
		       return false;
		   }
		   return true;
		}

	public static String tranDate(long d) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

		//分别从 年 月 日 时 分 秒
		int year=0, month=0 , day=0 , hour=0 ;
		int min=0 , second=0 ;

		Log.i("==========", "time = " + d) ;
		// The shifted seconds become a date whose fields are read as elapsed amounts past the
		// 1970-01-01 origin.
		Date da =new Date((d-28800)*1000);

		String date=sdf.format(da);

		String[] arr = date.split("-");

		year = Integer.parseInt(arr[0]);
		month = Integer.parseInt(arr[1]);
		day = Integer.parseInt(arr[2]);

		hour = Integer.parseInt(arr[3]);

		min = Integer.parseInt(arr[4]);
		second = Integer.parseInt(arr[5]);


		String result ;

		// The checks run from largest unit down. For example, a formatted "1970-03-10-..." gives
		// "2个月前", and "1970-01-03-05-..." gives "2天前". Day 1 falls through to the hour, minute and
		// second checks.
		if( year > 1970 ){
			result = (year-1970) + "年前";
		}
		else if( month > 1){
			result = (month -1 ) + "个月前";
		}
		else if( day > 6 ){
			result = "一周前";
		}
		else if( day > 1 && day < 7 ){
			result = (day -1 ) + "天前";
		}
		else if( hour > 0  ){
			result = hour + "小时前";
		}
		else if( min > 0  ){
			result = min + "分钟前";
		}
		else {
			result = second + "秒前";
		}

		Log.e("hour", hour + "");

		return result ;
	}
	public static boolean checkLetter(char s) 
	   { 
	      // Only ASCII letters pass; accented and non-Latin letters return false.
	      return (s >= 'a' && s <= 'z') || (s >= 'A' && s <= 'Z') ? true : false; 
	   }
}

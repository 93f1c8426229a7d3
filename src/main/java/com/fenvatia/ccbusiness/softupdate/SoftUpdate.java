/*
 * Checks a remote version endpoint to decide whether an installed app needs updating, and fetches
 * that version's readme. Each request carries the installed versionName, a random UUID and an MD5
 * verify hash, and is posted through HttpRequester. The reply is read with regexes: the <n>
 * element holds the newest version name and the <c> element holds the version code used in
 * download paths. downReadMe calls getVersionCode to build its URL, so it makes two network
 * requests. Every method blocks on the network, so callers must run them off the main thread.
 */
package com.fenvatia.ccbusiness.softupdate;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.fenvatia.ccbusiness.httpapi.HttpRequester;
import com.fenvatia.ccbusiness.httpapi.MD5;
import com.fenvatia.ccbusiness.utils.NetWorkUtil;
import com.fenvatia.ccbusiness.utils.StringUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.ClientProtocolException;

public class SoftUpdate {
	/**
	 * 本类的标签
	 */
	private static final String TAG = "SoftUpdate";
	private static final String DEFAULT_DOMAIN = "f1.appupdate.example";

	/**
	 * 旗舰版
	 **/
	public final static String PLUS_APP_NAME = "ccplus";
	/**
	 * 商务版
	 **/
	public final static String BUSINESS_APP_NAME = "ccbusiness";

	/**
	 * Builds the POST parameters the version endpoint expects: verify is the uppercase MD5 of
	 * versionName, a fresh UUID and a fixed salt, sent with that UUID as rand and the version as
	 * client-code. Returns null when either argument is empty, which CheckSoftUpdate treats as no
	 * update.
	 */
	private static Map<String, String> getVerify(String type, String versionName) {
		Map<String, String> map = null;
		if (!StringUtil.isEmpty(type) && !StringUtil.isEmpty(versionName)) {
			map = new HashMap<String, String>();
			String rand = UUID.randomUUID().toString();
			String str = versionName + rand + "<verify-salt>";
			String verify = MD5.getMD5(str).toUpperCase();
			map.put("type", type);
			map.put("verify", verify);
			map.put("rand", rand);
			map.put("client-code", versionName);
		}
		return map;
	}
	/**
	 * 获取指定包名已安装的versionName
	 * 
	 * @param mContext
	 *            上下文
	 * @param packName
	 *            包名
	 * @return 当前版本号
	 */
	private static String checkVersion(Context mContext,String packName) {
		String verName = "";
		try {
			// getPackageInfo throws NameNotFoundException when the package is not installed;
			// verName then stays empty, which CheckSoftUpdate treats as no update.
			verName = mContext.getPackageManager().getPackageInfo(packName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return verName;
	}
	/**
	 * 检测是否需要更新
	 * 
	 * @param mContext
	 *            上下文
	 * @param appName
	 *            包名
	 * @return true是需要 false是不需要
	 */
	public static boolean CheckSoftUpdate(Context mContext,String appName) {
		/* 获取当前版本号 */
		String verName = checkVersion(mContext,appName);
		if (StringUtil.isEmpty(verName)) {
			return false;
		}
		// Only the two known package names map to a server type code (3 for business, 4 for plus);
		// any other package returns false before any network call.
		String type = "";
		if(appName.equals("com.fenvatia.ccbusiness")){
			type="3";
		}else if(appName.equals("com.fenvatia.ccplus")){
			type="4";
		}else{
			return false;
		}
		
		Map<String, String> map = getVerify(type, verName);
		if (null == map) {
			return false;
		}

		/* 访问网络，获取最新版本号 */
		String url = "http://" + DEFAULT_DOMAIN + "/CC/chk-version.jsp?";
		String result = HttpRequester.sendPost(url, map);
		Log.i(TAG, "result = " + result);
		if (StringUtil.isEmpty(result)) {
			return false;
		}
		String n = null;
		// matches() needs the whole reply to fit the pattern, and . does not match line breaks, so
		// a reply split across lines fails here; the greedy leading .* makes group 1 the last <n>
		// element if several appear.
		Pattern pattern = Pattern.compile("^.*<n>(.*)</n>.*$");
		Matcher matcher = pattern.matcher(result);
		if (matcher.matches()) {
			n = matcher.group(1);
		} else {
			return false;
		}

		if (StringUtil.isEmpty(n)) {
			return false;
		}
		// Spaces are dropped before splitting, so " 1.2 .3" compares as 1.2.3.
		n = n.replace(" ", "");
		String[] temp = n.split("\\.");
		String[] temp2 = verName.split("\\.");
		if (temp == null || temp2 == null) {
			return false;
		}
		// Compares part by part over the shorter length: the first numeric part where the server
		// is higher gives true, and the first where it is lower returns false; parts that differ
		// but are not both integers are skipped. Example: server 1.2.10 against installed 1.2.9
		// stops at index 2 with 10 > 9, giving true.
		int len = temp.length > temp2.length ? temp2.length : temp.length;
		boolean flag = false;
		try {
			for (int i = 0; i < len; i++) {
				if (!temp2[i].equals(temp[i])) {
					if (!(isInt(temp[i]) && isInt(temp2[i]))) {
						continue;
					}
					if (Integer.valueOf(temp[i]) > Integer.valueOf(temp2[i])) {
						flag = true;
						break;
					}
					if (Integer.valueOf(temp[i]) < Integer.valueOf(temp2[i])) {
						return false;
					}
				}
			}
			// When the shared parts decide nothing, a longer server version counts as newer, so
			// 1.2.1 against installed 1.2 is true, while 1.2 against installed 1.2.1 stays false.
			if (temp.length > temp2.length) {
				flag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * Tells whether str parses as a decimal int; values outside int range also return false, so
	 * such parts are skipped by the comparison.
	 */
	private static boolean isInt(String str) {
		try {
			Integer.parseInt(str);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 功能描述 获取readME文档
	 * 
	 * @param lang
	 *            中英文1是中文，其他是英文
	 * @return 接收到的数据内容
	 */
	public static String downReadMe(Context mContext, int lang,String appName) {
		String result = "";
		if (mContext == null) {
			return result;
		}
		String url = "";
		// Any appName other than BUSINESS_APP_NAME, including null, selects the plus path and type
		// 4.
		if(BUSINESS_APP_NAME.equals(appName)){
			url="http://"+DEFAULT_DOMAIN + "/CC/download/ds";
		}else{
			url="http://"+DEFAULT_DOMAIN + "/CC/download/dsplus";
		}
		String type="";
		if(BUSINESS_APP_NAME.equals(appName)){
			type="3";
		}else{
			type="4";
		}
		// Asks the server for the latest version code, and the readme URL becomes
		// base/<code>/readme.txt or readmeEn.txt; getVersionCode signs with this app's own
		// versionName, not appName's.
		String version = getVersionCode(mContext, type);
		String strDownload = url + "/" + version + "/";
		StringBuffer sb = new StringBuffer();

		if (lang == 1) {
			strDownload += "readme.txt";
		} else {
			strDownload += "readmeEn.txt";
		}
		try {
			URL tupdate = new URL(strDownload);
			HttpURLConnection httpConnection = (HttpURLConnection) tupdate
					.openConnection();
			int responseCode = httpConnection.getResponseCode();
			// Only an HTTP 200 body is read, line by line, with each line re-terminated by \n; any
			// other code leaves result empty, and the connectivity check only logs a trace.
			if (responseCode == HttpURLConnection.HTTP_OK) {
				BufferedReader buffer = new BufferedReader(
						new InputStreamReader(
								httpConnection.getInputStream()));
				String line = null;
				while ((line = buffer.readLine()) != null) {
					sb.append(line).append("\n");
				}
				buffer.close();
				result = sb.toString();
			} else if (!NetWorkUtil.queryNetWork(mContext)) {
				try {
					throw new Exception("No Network");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 
		return result;
	}

	/**
	 * 从服务器获取最新的versionCode
	 * 
	 * @param mContext
	 *            上下文
	 * @param type
	 *            软件类型，3是商务版，4是旗舰版
	 * @return 服务器上的版本号
	 */
	public static String getVersionCode(Context mContext,String type) {
		String ret = null;
		String verName = getVersionName(mContext);

		if (StringUtil.isEmpty(verName)) {
			return ret;
		}
		// Same parameters as getVerify, built inline without its empty-type check.
		Map<String, String> map = new HashMap<String, String>();
		String rand = UUID.randomUUID().toString();
		String str = verName + rand + "<verify-salt>";
		String verify = MD5.getMD5(str).toUpperCase();
		map.put("type", type);
		map.put("verify", verify);
		map.put("rand", rand);
		map.put("client-code", verName);

		String url = "http://" + DEFAULT_DOMAIN + "/CC/chk-version.jsp?";
		String checkUpdate = HttpRequester.sendPost(url, map);
		Log.v("UpdateSoft", "checkUpdate = " + checkUpdate);
		String versionCode = null;
		// The <c> element carries the version code; when the pattern does not match, null is
		// returned.
		Pattern pattern = Pattern.compile("^.*<c>(.*)</c>.*$");
		Matcher matcher = pattern.matcher(checkUpdate);
		if (matcher.matches()) {
			versionCode = matcher.group(1);
		}
		return versionCode;
	}

	/**
	 * 返回本应用的versionName
	 * 
	 * @param mContext
	 *            上下文
	 * @return 当前版本号
	 */
	private static String getVersionName(Context mContext) {
		String verName = "";
		try {
			verName = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return verName;
	}
}

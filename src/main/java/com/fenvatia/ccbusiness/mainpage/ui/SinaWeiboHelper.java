/*
 * Keeps a Sina Weibo OAuth access token in the private preferences file "sinaWeiboInfo" and posts
 * statuses with it. Binding takes two calls in order within one process. First, getRequestTokenUrl
 * fetches a request token into a static field and returns the mobile authorization URL. Then
 * getAccessToken(Context, Uri) trades the callback's oauth_verifier for an access token, caches it
 * in a static field and saves it. sendWeiBo builds a client through getWeibo, which uses the
 * cached token or reloads it from preferences, and returns false when no token is stored.
 */
package com.fenvatia.ccbusiness.mainpage.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import java.io.File;

import weibo4android.Status;
import weibo4android.Weibo;
import weibo4android.WeiboException;
import weibo4android.http.AccessToken;
import weibo4android.http.RequestToken;

public class SinaWeiboHelper {
	public static final String ACCOUNT = "100";
	public static final String NAME = "新浪微博小助手";
	
	private static final String PREFERENCES_FILE_NAME_VALUES = "sinaWeiboInfo";
	private static final String PREFERENCES_KEY_ACCESS_TOKEN = "token";
	private static final String PREFERENCES_KEY_ACCESS_TOKEN_SECRET = "tokenSecret";
	private static AccessToken mAccessToken;
    private static RequestToken requestToken;
	
	public interface onReportListener{
		public void getReport(int position);
	}
	/**
	 * True whenever a token string is stored; neither the secret nor the token's validity is
	 * checked.
	 */
	public static boolean checkAuthentication(Context context){
		return getSharedPreferences(context).getString(PREFERENCES_KEY_ACCESS_TOKEN, null) != null;
	}
    /**
     * 取得验证URL
     * @return
     */
    public static String  getRequestTokenUrl(Context context){
	   Weibo weibo = new Weibo();
	   weibo.setOAuthConsumer(Weibo.CONSUMER_KEY, Weibo.CONSUMER_SECRET);
	   String url=null;
	    try {
		    // The request token is kept in a static field so getAccessToken can finish the exchange
		    // when the callback URI arrives.
		    requestToken = weibo.getOAuthRequestToken("sinaweibo://com.scan.android.society");
		    if(requestToken !=null){
			    // Appends display=mobile to the authorization URL; null is returned when the
			    // request fails or yields no token.
			    url = requestToken.getAuthenticationURL() + "&display=mobile";
		    }
	    } catch (WeiboException e) {
		    e.printStackTrace();
	    }
	    return url;
    }
    
    public static boolean getAccessToken(Context context,Uri uri) {
    	boolean isOk = false;
        try {
    		// Without a prior getRequestTokenUrl in this process nothing happens and false is
    		// returned. The request token is cleared once the exchange call returns, so each token
    		// is used once, but an exception skips the clearing.
    		if(requestToken !=null){
    			String 	oauthVerifier = uri.getQueryParameter("oauth_verifier");
    	    	AccessToken accessToken=requestToken.getAccessToken(oauthVerifier);
    	    	requestToken = null;
    	    	if(accessToken != null){
    				mAccessToken = accessToken;
    				saveAuthentication(context, accessToken);
    				Log.e("新浪微博", "绑定微博账户成功");
    				isOk = true;
    	    	}
    		}
        } catch (WeiboException e) {
        	e.printStackTrace();
        }
        return isOk;
    }
   
    public static void saveAuthentication(Context context,AccessToken accessToken) {
		if (null != accessToken) {
			getSharedPreferences(context)
					.edit()
					.putString(PREFERENCES_KEY_ACCESS_TOKEN,
							accessToken.getToken())
					.putString(PREFERENCES_KEY_ACCESS_TOKEN_SECRET,
							accessToken.getTokenSecret()).commit();
		}
	}
	
    /**
     * Returns false when there is no client, which means no stored token. A null or blank picPath
     * posts text only and requires non-blank content; otherwise picPath must name an existing
     * regular file, and a null content is sent as empty text. Exceptions and NoClassDefFoundError
     * are printed, and success means the service returned a non-null Status.
     */
    public static boolean sendWeiBo(final int report,final Context context,final String content, final String picPath,final int pictype) {
		boolean flag = false;
		Weibo weibo = null;
		Status status = null;
		try {
			weibo = getWeibo(context);
			if (weibo == null) {
				return flag;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return flag;
		}
		try {
			if (Utility.isEmpty(picPath)) { // 纯文本微博
				if (Utility.isEmpty(content)) {
					return flag;
				}
				status = weibo.updateStatus(content);
			} else { // 带图片微博
					File file = new File(picPath);
					if (file == null || !file.isFile()) {
						return flag;
					}
					status = weibo.uploadStatus(content == null ? "" : content,file);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (NoClassDefFoundError e) {
			e.printStackTrace();
		}
		if (status != null) {
			Log.v("新浪微博", "图片微博发布成功");
			flag = true;
		} else {
			Log.v("新浪微博", "图片微博发布失败");
		}
		return flag;
	}
	
	private static Weibo getWeibo(Context context){
		Weibo weibo = new Weibo();
		weibo.setOAuthConsumer(Weibo.CONSUMER_KEY,Weibo.CONSUMER_SECRET);
		weibo.setSource(Weibo.CONSUMER_KEY);
		AccessToken token =getAccessToken(context);
		// No stored token yields null, which sendWeiBo treats as failure.
		if(token == null){
			weibo = null;
		}else{
			weibo.setToken(token);
		}
		return weibo;
	}
	
	private static AccessToken getAccessToken(Context context) {
		AccessToken accessToken = null;
		// Once set, the cached token is used and preferences are not re-read, so a changed stored
		// token takes effect only after a new process or getAccessToken(Context, Uri).
		if (mAccessToken == null) {
			String accessTokenString = getSharedPreferences(context).getString(PREFERENCES_KEY_ACCESS_TOKEN, null);
			String accessTokenSecretString = getSharedPreferences(context).getString(PREFERENCES_KEY_ACCESS_TOKEN_SECRET, null);
			if(accessTokenString!=null){
				accessToken = new AccessToken(accessTokenString, accessTokenSecretString);
				mAccessToken = accessToken;
			}
		}else {
			accessToken=mAccessToken;
		}
		return accessToken;
	}
	private static SharedPreferences getSharedPreferences(Context context) {
		return context.getSharedPreferences( PREFERENCES_FILE_NAME_VALUES, Context.MODE_PRIVATE);
	}
	
}

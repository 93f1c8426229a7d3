/*
 * Holds the Sina Weibo OAuth state for the app and posts statuses with it. The calls must happen
 * in order: getRequestTokenUrl stores a request token in a static field, and
 * getAccessToken(Context, Uri) then uses it with the verifier from the callback URI. The resulting
 * token and secret are saved to private shared preferences. Later calls read the access token from
 * a static cache, filled from those preferences on first use, to build an authorized Weibo client
 * for sendWeiBo. The static fields are shared by every caller in the process.
 */
package com.fenvatia.ccbusiness.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.fenvatia.ccbusiness.utils.StringUtil;

import java.io.File;

import weibo4android.Status;
import weibo4android.Weibo;
import weibo4android.WeiboException;
import weibo4android.http.AccessToken;
import weibo4android.http.RequestToken;

public class SinaWeiboHelper {

    private final static String PREFERENCES_FILE_NAME_VALUES = "sinaWeiboInfo";
    private final static String PREFERENCES_KEY_ACCESS_TOKEN = "token";
    private final static String PREFERENCES_KEY_ACCESS_TOKEN_SECRET = "tokenSecret";

    /**
     * The cached access token, which stays null until a binding succeeds or the saved token is
     * first read back.
     */
    private static AccessToken mAccessToken = null;
    /**
     * Holds the request token between building the authorization URL and exchanging it, so each
     * URL supports one exchange.
     */
    private static RequestToken requestToken = null;

    public static final String NAME = "新浪微博小助手";
    public static final String ACCOUNT = "100";

    // 验证微博是否可用
    public static boolean checkAuthentication(Context ctx) {
        // Only the token key is checked, so a stored token counts as bound even when no secret is
        // stored.
        String accessToken = getSharedPreferences(ctx).getString(PREFERENCES_KEY_ACCESS_TOKEN,
                null);
        if (accessToken != null) {
            return true;
        } else {
            return false;
        }
    }

    // 用户授权页
    public static String getRequestTokenUrl(Context ctx) {
        Weibo weibo = new Weibo();
        weibo.setOAuthConsumer(Weibo.CONSUMER_KEY, Weibo.CONSUMER_SECRET);
        String url = null;

        try {
            // This is the redirect target given to the service; the verifier later arrives as a
            // query parameter on the page loaded after login.
            requestToken = weibo.getOAuthRequestToken("sinaweibo://com.scan.android.society");
            if (requestToken != null) {
                // The mobile display parameter is appended to the authentication URL; if the
                // request fails the method returns null.
                url = requestToken.getAuthenticationURL() + "&display=mobile";
            }
        } catch (WeiboException e) {
            e.printStackTrace();
        }

        return url;
    }

    // 获取并保存微博登录账户信息
    public static boolean getAccessToken(Context ctx, Uri uri) {
        try {
            if (requestToken != null) {
                AccessToken accessToken = requestToken.getAccessToken(uri
                        .getQueryParameter("oauth_verifier"));
                // Cleared once the exchange returns, so the same request token is not used twice;
                // if the exchange throws, it stays set.
                requestToken = null;
                if (accessToken != null) {
                    // Both the static cache and the preferences are updated, so posting works
                    // right away and also after a restart.
                    mAccessToken = accessToken;
                    saveAuthentication(ctx, accessToken);

                    Log.e("新浪微博", "绑定微博账户成功");
                    return true;
                }
            }
        } catch (WeiboException e) {
            e.printStackTrace();
        }

        return false;
    }

    public static void saveAuthentication(Context ctx, AccessToken accessToken) {
        if (accessToken != null) {
            // commit stores both values before returning.
            getSharedPreferences(ctx).edit()
                    .putString(PREFERENCES_KEY_ACCESS_TOKEN, accessToken.getToken())
                    .putString(PREFERENCES_KEY_ACCESS_TOKEN_SECRET, accessToken.getTokenSecret())
                    .commit();

        }
    }

    /**
     * 发送微博，图片路径为空时发送纯文字微博
     * 
     * @param tag
     *            <br/>数据类型：int
     * @param ctx
     *            <br/>数据类型：Context
     * @param text
     *            <br/>数据类型：String
     * @param imagePath
     *            图片路径<br/>数据类型：String
     * @param actID
     *            <br/>数据类型：int
     * @return 是否发送成功<br/>数据类型：boolean
     */
    public static boolean sendWeiBo(int tag, Context ctx, String text, String imagePath, int actID) {
        boolean result = false;
        Weibo weibo = null;
        Status status = null;
        try {
            // Without a stored token there is no client, and the method returns false before any
            // network call.
            weibo = getWeibo(ctx);
            if (weibo == null) {
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }
        try {
            // An empty path posts text only and needs non-empty text; otherwise the path must name
            // an existing file, and null text becomes an empty caption. For example, text "hi"
            // with an empty path calls updateStatus, while null text with a valid image path
            // uploads with the caption "".
            if (StringUtil.isEmpty(imagePath)) {
                if (StringUtil.isEmpty(text)) {
                    return result;
                }
                status = weibo.updateStatus(text);
            } else {
                File imgFile = new File(imagePath);
                if (imgFile == null || !imgFile.isFile()) {
                    return result;
                }
                status = weibo.uploadStatus(text == null ? "" : text, imgFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (NoClassDefFoundError e1) {
            e1.printStackTrace();
        }

        // Success is judged only by a non-null returned Status; any caught exception leaves it
        // null.
        if (status != null) {
            Log.v("新浪微博：", "图片微博发布成功");
            result = true;
        } else {
            Log.v("新浪微博：", "图片微博发布失败");
            result = false;
        }
        return result;
    }

    private static Weibo getWeibo(Context ctx) {
        Weibo weibo = new Weibo();
        weibo.setOAuthConsumer(Weibo.CONSUMER_KEY, Weibo.CONSUMER_SECRET);
        weibo.setSource(Weibo.CONSUMER_KEY);
        AccessToken accessToken = getAccessToken(ctx);
        if (accessToken == null) {
            return null;
        } else {
            weibo.setToken(accessToken);
        }
        return weibo;
    }

    private static AccessToken getAccessToken(Context ctx) {
        // The token is read from preferences only once; later calls reuse the cached token even if
        // the preferences change.
        if (mAccessToken == null) {
            String token = getSharedPreferences(ctx).getString(PREFERENCES_KEY_ACCESS_TOKEN, null);
            String tokenSecret = getSharedPreferences(ctx).getString(
                    PREFERENCES_KEY_ACCESS_TOKEN_SECRET, null);

            if (token != null) {
                // A missing secret is passed to the token as null.
                mAccessToken = new AccessToken(token, tokenSecret);
            } else {
                return null;
            }
        }
        return mAccessToken;
    }

    private static SharedPreferences getSharedPreferences(Context ctx) {
        return ctx.getSharedPreferences(PREFERENCES_FILE_NAME_VALUES, Context.MODE_PRIVATE);
    }
}

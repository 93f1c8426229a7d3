/*
 * Stand-in for the weibo4android client library (the weibo sign-in and posting service), which no
 * registry serves. It hands out request and access tokens and accepts posts locally; nothing is
 * sent anywhere.
 */
package weibo4android;

import java.io.File;
import java.util.UUID;

import weibo4android.http.AccessToken;
import weibo4android.http.RequestToken;

public class Weibo {
	public static String CONSUMER_KEY = "consumer-key";
	public static String CONSUMER_SECRET = "consumer-secret";

	private String consumerKey;
	private AccessToken token;

	public void setOAuthConsumer(String key, String secret) {
		consumerKey = key;
	}

	public void setSource(String source) {
	}

	public void setToken(AccessToken token) {
		this.token = token;
	}

	public RequestToken getOAuthRequestToken(String callback) throws WeiboException {
		if (consumerKey == null) {
			throw new WeiboException("no consumer");
		}
		return new RequestToken(UUID.randomUUID().toString(), callback);
	}

	public Status updateStatus(String text) throws WeiboException {
		if (token == null) {
			throw new WeiboException("not authorized");
		}
		return new Status(text);
	}

	public Status uploadStatus(String text, File file) throws WeiboException {
		if (file == null || !file.canRead()) {
			throw new WeiboException("picture not readable");
		}
		return updateStatus(text);
	}
}

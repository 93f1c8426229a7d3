/* Stand-in for weibo4android's RequestToken (see weibo4android.Weibo). */
package weibo4android.http;

import java.util.UUID;

import weibo4android.WeiboException;

public class RequestToken {
	private final String token;
	private final String callback;

	public RequestToken(String token, String callback) {
		this.token = token;
		this.callback = callback;
	}

	public String getAuthenticationURL() {
		return "http://api.weibo.example/oauth/authorize?oauth_token=" + token + "&oauth_callback=" + callback;
	}

	public AccessToken getAccessToken(String verifier) throws WeiboException {
		if (verifier == null || verifier.length() == 0) {
			throw new WeiboException("no verifier");
		}
		// This stub makes random tokens and asks no server, unlike weibo4android, which swaps the
		// verifier with Weibo.
		return new AccessToken(UUID.randomUUID().toString(), UUID.randomUUID().toString());
	}
}

/* Stand-in for weibo4android's WeiboException (see Weibo). */
package weibo4android;

public class WeiboException extends Exception {
	public WeiboException(String message) {
		super(message);
	}
}

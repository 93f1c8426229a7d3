/* Stand-in for weibo4android's Status (see Weibo): one post. */
package weibo4android;

public class Status {
	private final String text;

	public Status(String text) {
		this.text = text;
	}
}

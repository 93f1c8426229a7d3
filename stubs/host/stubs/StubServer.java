/*
 * 本地替身服务器:代替无法在此获得的外部服务 ——
 *   商城服务器 (http://shop-api.example:9200/modules/*.action),
 *   升级服务器 (http://f1.appupdate.example/CC/chk-version.jsp 与 readme),
 *   图片/安装包下载主机 (putFile/putShortFile 注册的路径),
 *   名片识别引擎 (http://203.0.113.10:9099/SrvEngine, 不做真正识别).
 * 应用中的地址不做任何修改:start() 设置 http.proxyHost/http.proxyPort,
 * 所有 http:// 请求都以代理方式发到本机 127.0.0.1 上的这个服务器,不会有流量离开本机。
 * 数据全部在内存中,每个应答都由这些数据和请求计算得出。
 */
package stubs;

import com.fenvatia.ccbusiness.httpapi.MD5;
import com.fenvatia.ccbusiness.utils.StringUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

	private static final Pattern README = Pattern.compile("/CC/download/(ds|dsplus)/([^/]+)/readme\\.txt");

	private HttpServer server;
	private ExecutorService executor;

	// 商家: {id, tmallName, secondName}
	private final List<String[]> shops = new ArrayList<String[]>();
	private int nextShopId = 1;
	// secondName -> 广告图片地址
	private final Map<String, List<String>> ads = new HashMap<String, List<String>>();
	private final Set<String> shares = new HashSet<String>();
	private final Set<String> collects = new HashSet<String>();
	// 每条为 loginId|secondName|message
	private final List<String> suggestions = new ArrayList<String>();
	// type -> {versionName, versionCode, readme}
	private final Map<String, String[]> versions = new HashMap<String, String[]>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	// 短文件:宣称的长度
	private final Map<String, Integer> announced = new HashMap<String, Integer>();

	public static StubServer start() {
		StubServer stub = new StubServer();
		try {
			stub.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		stub.executor = Executors.newCachedThreadPool(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "StubServer");
				t.setDaemon(true);
				return t;
			}
		});
		stub.server.setExecutor(stub.executor);
		final StubServer self = stub;
		stub.server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				try {
					self.handle(ex);
				} catch (IOException e) {
					// 交给HttpServer:它会关闭连接(短文件就靠这个)
					throw e;
				} catch (Exception e) {
					e.printStackTrace();
				}
				ex.close();
			}
		});
		stub.server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(stub.server.getAddress().getPort()));
		System.clearProperty("http.nonProxyHosts");
		return stub;
	}

	// 代理设置保持不变,之后的请求连不上,也不会离开本机
	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public synchronized void addShop(String secondName, String tmallName) {
		shops.add(new String[] { String.valueOf(nextShopId++), tmallName, secondName });
	}

	public synchronized void addAd(String secondName, String picUrl) {
		if (!ads.containsKey(secondName)) {
			ads.put(secondName, new ArrayList<String>());
		}
		ads.get(secondName).add(picUrl);
	}

	public synchronized List<String> suggestions() {
		return new ArrayList<String>(suggestions);
	}

	public synchronized void putFile(String path, byte[] data) {
		files.put(path, data);
		announced.remove(path);
	}

	public synchronized void putShortFile(String path, byte[] data, int announcedLength) {
		files.put(path, data);
		announced.put(path, announcedLength);
	}

	public synchronized void setVersion(String type, String versionName, String versionCode, String readme) {
		versions.put(type, new String[] { versionName, versionCode, readme });
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body = ex.getRequestBody().readAllBytes();
		String answer = null;
		byte[] data = null;
		Integer length = null;
		int failCode = 404;
		Matcher readme = README.matcher(path);
		synchronized (this) {
			if (path.startsWith("/modules/") && path.endsWith(".action")) {
				answer = shop(path.substring(9, path.length() - 7), parseForm(new String(body, "UTF-8")));
			} else if (path.equals("/CC/chk-version.jsp")) {
				failCode = 403;
				answer = checkVersion(parseForm(new String(body, "UTF-8")));
			} else if (path.equals("/SrvEngine")) {
				failCode = 403;
				answer = engine(body);
			} else if (readme.matches()) {
				String[] v = versions.get(readme.group(1).equals("ds") ? "3" : "4");
				if (v != null && v[1].equals(readme.group(2))) {
					answer = v[2];
				}
			} else {
				data = files.get(path);
				length = announced.get(path);
			}
		}
		if (answer != null) {
			data = answer.getBytes("UTF-8");
		}
		if (data == null) {
			ex.sendResponseHeaders(failCode, -1);
			return;
		}
		// 图片不标为image/*: JDK的URL.getContent()对图片类型不返回InputStream,而Android返回
		ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
		// HttpServer 中长度0表示chunked,空内容要传-1
		ex.sendResponseHeaders(200, length != null ? length : (data.length == 0 ? -1 : data.length));
		OutputStream os = ex.getResponseBody();
		os.write(data);
		os.flush();
		if (length != null) {
			// 短文件:少发字节后抛出异常,HttpServer随即关闭连接,客户端读到EOF,字节数少于Content-Length
			throw new IOException("short file " + path + ": " + data.length + " of " + length + " bytes sent");
		}
	}

	// 商城接口,未知接口返回null(404)
	private String shop(String action, Map<String, String> p) {
		String loginId = p.get("loginId");
		String numIid = p.get("numIid");
		String secondName = p.get("secondName");
		if (action.equals("ad_query")) {
			StringBuilder sb = new StringBuilder("[");
			List<String> list = ads.get(secondName);
			for (int i = 0; list != null && i < list.size(); i++) {
				sb.append(i > 0 ? "," : "").append("{\"pirUrl\":").append(JSONObject.quote(list.get(i))).append("}");
			}
			return sb.append("]").toString();
		} else if (action.equals("company_query")) {
			StringBuilder sb = new StringBuilder("[");
			for (int i = 0; i < shops.size(); i++) {
				String[] s = shops.get(i);
				sb.append(i > 0 ? "," : "").append("{\"id\":").append(s[0]).append(",\"tmallName\":").append(JSONObject.quote(s[1]))
						.append(",\"secondName\":").append(JSONObject.quote(s[2])).append("}");
			}
			return sb.append("]").toString();
		} else if (action.equals("company_add")) {
			String name = p.get("tmallName");
			if (StringUtil.isEmpty(name)) {
				return result(0);
			}
			for (String[] s : shops) {
				if (name.equals(s[1])) {
					return result(0);
				}
			}
			addShop("shop" + nextShopId, name);
			return result(1);
		} else if (action.equals("commodityShare_add") || action.equals("collectCommodity_add")) {
			if (StringUtil.isEmpty(loginId) || StringUtil.isEmpty(numIid)) {
				return result(0);
			}
			Set<String> set = action.equals("commodityShare_add") ? shares : collects;
			return result(set.add(loginId + "\n" + numIid + "\n" + secondName) ? 1 : 2);
		} else if (action.equals("suggest_add")) {
			String message = p.get("message");
			if (StringUtil.isEmpty(loginId) || StringUtil.isEmpty(message)) {
				return result(0);
			}
			suggestions.add(loginId + "|" + secondName + "|" + message);
			return result(1);
		}
		return null;
	}

	// 升级检查,校验失败或类型未知返回null(403)
	private String checkVersion(Map<String, String> p) {
		String code = p.get("client-code");
		String rand = p.get("rand");
		String verify = p.get("verify");
		String[] v = versions.get(p.get("type"));
		if (code == null || rand == null || v == null
				|| !MD5.getMD5(code + rand + "<verify-salt>").toUpperCase().equals(verify)) {
			return null;
		}
		return "<n>" + v[0] + "</n><c>" + v[1] + "</c>";
	}

	// 识别引擎替身:只校验并回报key和图片字节数
	private String engine(byte[] body) throws IOException {
		String s = new String(body, "ISO-8859-1");
		String key = tag(s, "key");
		String time = tag(s, "time");
		String verify = tag(s, "verify");
		int start = s.indexOf("< file>");
		int end = s.lastIndexOf("< /file>");
		if (key == null || time == null || start < 0 || end < start + 7
				|| !MD5.getMD5("scan" + "alicc" + key + time + "YOUR_VERIFY_SALT").toUpperCase().equals(verify)) {
			return null;
		}
		return "<result><key>" + key + "</key><size>" + (end - start - 7) + "</size></result>";
	}

	private static String tag(String s, String name) {
		int a = s.indexOf("<" + name + ">");
		int b = s.indexOf("</" + name + ">");
		return a < 0 || b < a ? null : s.substring(a + name.length() + 2, b);
	}

	private static String result(int n) {
		return "{\"result\":" + n + "}";
	}

	private static Map<String, String> parseForm(String body) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				map.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
			}
		}
		return map;
	}
}

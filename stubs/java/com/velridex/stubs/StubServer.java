/*
 * 替身服务器（stand-in）：应用的服务器在此无法取得，这是它的一个小型可用替代品。
 * 在本 JVM 内监听 127.0.0.1:80，由 stubs/hosts 把应用的各域名指向本机；
 * 初始数据来自 stubs/data.json，保存在内存中，并随修改类请求而改变。
 */
package com.velridex.stubs;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {
	private static JSONObject data;
	private static int cardVersion;

	private static boolean listening;

	/** 从数据文件重新载入数据，首次调用时开始监听；返回内存中的数据。 */
	public static synchronized JSONObject start() throws Exception {
		data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data.json")), StandardCharsets.UTF_8));
		cardVersion = 0;
		if (listening) {
			return data;
		}
		listening = true;
		final ServerSocket server;
		try {
			server = new ServerSocket(80, 50, InetAddress.getByName("127.0.0.1"));
		} catch (BindException e) {
			return data; // 同一 JVM 的另一个类加载器已经在监听
		}
		Thread accept = new Thread(() -> {
			while (true) {
				try {
					Socket s = server.accept();
					Thread t = new Thread(() -> serve(s));
					t.setDaemon(true);
					t.start();
				} catch (Exception e) {
					return;
				}
			}
		});
		accept.setDaemon(true);
		accept.start();
		return data;
	}

	private static void serve(Socket s) {
		try (Socket socket = s) {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
			String[] line = in.readLine().split(" ");
			while (!in.readLine().isEmpty()) {
				// 跳过请求头
			}
			String target = line[1].replaceFirst("^http://[^/]*", "");
			String path = target.split("\\?")[0].replaceAll("/+", "/");
			Map<String, String> q = new HashMap<>();
			if (target.contains("?")) {
				for (String pair : target.substring(target.indexOf('?') + 1).split("&")) {
					String[] kv = pair.split("=", 2);
					q.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
				}
			}
			byte[] body;
			String type = "application/json; charset=utf-8";
			int status = 200;
			synchronized (StubServer.class) {
				if (path.startsWith("/api/")) {
					Object answer = api(path.substring(5), q);
					body = answer == null ? null : answer.toString().getBytes(StandardCharsets.UTF_8);
				} else if (path.startsWith("/qr/")) {
					body = qr(user(path.substring(4).replace(".png", "")));
					type = "image/png";
				} else if (path.endsWith(".apk")) {
					body = apk();
					type = "application/vnd.android.package-archive";
				} else if (path.startsWith("/img/")) {
					body = image(path);
					type = "image/png";
				} else if (path.startsWith("/page/") || path.startsWith("/article/") || path.startsWith("/about/")) {
					body = ("<html><body>" + path + "</body></html>").getBytes(StandardCharsets.UTF_8);
					type = "text/html; charset=utf-8";
				} else {
					body = null;
				}
			}
			if (body == null) {
				status = 404;
				body = "not found".getBytes(StandardCharsets.UTF_8);
			}
			OutputStream out = socket.getOutputStream();
			out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + type
					+ "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
			out.write(body);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static JSONObject user(String uid) throws JSONException {
		JSONArray users = data.getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			if (users.getJSONObject(i).getString("uid").equals(uid)) {
				return users.getJSONObject(i);
			}
		}
		return null;
	}

	private static JSONObject result(Object result) throws JSONException {
		return new JSONObject().put("result", result);
	}

	private static JSONObject refuse(String reason) throws JSONException {
		return new JSONObject().put("error", reason);
	}

	// 各频道，按分类顺序
	private static Map<String, JSONObject> channels() throws JSONException {
		Map<String, JSONObject> all = new java.util.LinkedHashMap<>();
		JSONArray cats = data.getJSONArray("typelist");
		for (int i = 0; i < cats.length(); i++) {
			JSONArray list = cats.getJSONObject(i).getJSONArray("list");
			for (int j = 0; j < list.length(); j++) {
				all.put(list.getJSONObject(j).getString("id"), list.getJSONObject(j));
			}
		}
		return all;
	}

	private static Object api(String path, Map<String, String> q) throws Exception {
		switch (path) {
		case "info/screenlist":
			return result(data.getJSONArray("screenlist"));
		case "info/typelist":
		case "info/usertypelist":
			return typelist(path.equals("info/usertypelist") ? signedIn(q) : null, path.equals("info/usertypelist"));
		case "info/typeinfo": {
			JSONObject c = channels().get(q.get("id"));
			return c == null ? refuse("频道不存在") : result(new JSONObject().put("id", c.getString("id"))
					.put("desc", c.getString("desc")).put("count", String.valueOf(c.getJSONArray("articles").length())));
		}
		case "info/infolist": {
			JSONObject c = channels().get(q.get("type"));
			return c == null ? refuse("频道不存在") : result(c.getJSONArray("articles"));
		}
		case "sys/about":
			return result(data.getJSONObject("about"));
		case "sys/version":
			return result(data.getJSONObject("version"));
		case "user/login": {
			JSONArray users = data.getJSONArray("users");
			for (int i = 0; i < users.length(); i++) {
				JSONObject u = users.getJSONObject(i);
				if (u.getString("username").equals(q.get("username")) && u.getString("password").equals(q.get("password"))) {
					return result(new JSONObject().put("uid", u.getString("uid")).put("token", u.getString("token")));
				}
			}
			return refuse("用户名或密码错误");
		}
		}
		JSONObject u = signedIn(q);
		if (u == null) {
			return refuse("用户未登录");
		}
		switch (path) {
		case "user/addpos":
			u.append("positions", new JSONObject().put("long", q.get("long")).put("lat", q.get("lat")));
			return result(new JSONObject());
		case "user/info":
			return result(new JSONObject().put("name", u.getString("name")).put("birthday", u.getString("birthday"))
					.put("gender", u.getString("gender")));
		case "user/edit":
			u.put("name", q.get("name")).put("birthday", q.get("birthday")).put("gender", q.get("gender"));
			return result(new JSONObject().put("name", u.getString("name")));
		case "user/password":
			if (!u.getString("password").equals(q.get("oldpassword"))) {
				return refuse("原密码错误");
			}
			u.put("password", q.get("newpassword"));
			return result(new JSONObject());
		case "user/subscribe":
		case "user/unsubscribe": {
			if (!channels().containsKey(q.get("id"))) {
				return refuse("频道不存在");
			}
			JSONArray subs = u.getJSONArray("subscriptions");
			JSONArray kept = new JSONArray();
			for (int i = 0; i < subs.length(); i++) {
				if (!subs.getString(i).equals(q.get("id"))) {
					kept.put(subs.getString(i));
				}
			}
			if (path.equals("user/subscribe")) {
				kept.put(q.get("id"));
			}
			u.put("subscriptions", kept);
			return result(new JSONObject().put("id", q.get("id")).put("issubscribe", path.equals("user/subscribe") ? "1" : "0"));
		}
		case "user/cardinfo":
			return result(new JSONObject(u.getJSONObject("card").toString()).put("qr_photo_url", qrUrl(u)));
		case "user/savecard": {
			String[][] fields = {{"user_name", "username"}, {"tel_cel", "telcel"}, {"tel_work", "telwork"},
					{"tel_fax", "telfax"}, {"email", "email"}, {"url", "url"}, {"weibo", "weibo"}, {"weixin", "weixin"},
					{"facebook", "facebook"}, {"linkedin", "linkedin"}, {"org", "org"}, {"title", "title"},
					{"address", "address"}, {"note", "note"}};
			for (String[] f : fields) {
				u.getJSONObject("card").put(f[0], q.containsKey(f[1]) ? q.get(f[1]) : "");
			}
			cardVersion++;
			return result(new JSONObject().put("qrphoto", qrUrl(u)));
		}
		}
		return null;
	}

	private static JSONObject signedIn(Map<String, String> q) throws JSONException {
		JSONObject u = user(q.get("uid"));
		return u != null && u.getString("token").equals(q.get("token")) ? u : null;
	}

	private static Object typelist(JSONObject u, boolean forUser) throws JSONException {
		if (forUser && u == null) {
			return refuse("用户未登录");
		}
		JSONArray cats = data.getJSONArray("typelist");
		JSONArray out = new JSONArray();
		for (int i = 0; i < cats.length(); i++) {
			JSONArray list = cats.getJSONObject(i).getJSONArray("list");
			JSONArray items = new JSONArray();
			for (int j = 0; j < list.length(); j++) {
				JSONObject c = list.getJSONObject(j);
				JSONObject item = new JSONObject().put("id", c.getString("id")).put("icon", c.getString("icon"))
						.put("name", c.getString("name"));
				if (forUser) {
					String sub = u.getJSONArray("subscriptions").toString().contains("\"" + c.getString("id") + "\"") ? "1" : "0";
					item.put("type", c.getString("type")).put("author", c.getString("author")).put("issubscribe", sub);
				}
				items.put(item);
			}
			out.put(new JSONObject().put("cat", cats.getJSONObject(i).getString("cat")).put("list", items));
		}
		return new JSONObject().put("typelist", out);
	}

	private static String qrUrl(JSONObject u) throws JSONException {
		return "http://www.card-service.example/qr/" + u.getString("uid") + ".png?v=" + cardVersion;
	}

	// 由名片各字段生成 vCard 二维码
	private static byte[] qr(JSONObject u) throws Exception {
		if (u == null) {
			return null;
		}
		JSONObject c = u.getJSONObject("card");
		String vcard = "BEGIN:VCARD\nVERSION:3.0\nFN:" + c.getString("user_name") + "\nTEL;TYPE=CELL:" + c.getString("tel_cel")
				+ "\nTEL;TYPE=WORK:" + c.getString("tel_work") + "\nTEL;TYPE=FAX:" + c.getString("tel_fax") + "\nEMAIL:"
				+ c.getString("email") + "\nURL:" + c.getString("url") + "\nORG:" + c.getString("org") + "\nTITLE:"
				+ c.getString("title") + "\nADR:" + c.getString("address") + "\nNOTE:" + c.getString("note") + "\nEND:VCARD";
		BitMatrix m = new QRCodeWriter().encode(vcard, BarcodeFormat.QR_CODE, 240, 240,
				Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
		BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < m.getWidth(); x++) {
			for (int y = 0; y < m.getHeight(); y++) {
				img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
			}
		}
		return png(img);
	}

	// 占位图：一块纯色，颜色由图片名决定
	private static byte[] image(String path) throws Exception {
		BufferedImage img = new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB);
		Color color = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
		for (int x = 0; x < img.getWidth(); x++) {
			for (int y = 0; y < img.getHeight(); y++) {
				img.setRGB(x, y, color.getRGB());
			}
		}
		return png(img);
	}

	private static byte[] png(BufferedImage img) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	// 安装包替身：一个 zip，内含版本号与 64 KB 的填充
	private static byte[] apk() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("assets/version.txt"));
			zip.write(data.getJSONObject("version").getString("version").getBytes(StandardCharsets.UTF_8));
			byte[] filler = new byte[64 * 1024];
			ZipEntry entry = new ZipEntry("classes.dex");
			entry.setMethod(ZipEntry.STORED);
			entry.setSize(filler.length);
			CRC32 crc = new CRC32();
			crc.update(filler);
			entry.setCrc(crc.getValue());
			zip.putNextEntry(entry);
			zip.write(filler);
		}
		return out.toByteArray();
	}
}

/*
 * Makes SOAP 1.1 calls over HTTP. doSoap builds the envelope by hand, escapes each parameter
 * value, posts it to the base address plus the service path, and reads back the element named
 * after the method plus "Result". doUpHeadIcon reads a file into memory, encodes it and sends it
 * through doSoap. The other helpers open GET streams, decode bitmaps and parse JSON with the app's
 * shared Gson.
 */
package com.hr1288.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.Xml;

import com.google.gson.reflect.TypeToken;
import com.hr1288.android.HrApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * 调用webservice
 * @ClassName: Caller.java
 */
public class Caller {

	/**
	 * 服务地址：系统属性home_url指定时用它（指向本机的替代服务），否则用Constants.HOME_URL
	 */
	public static String getHomeUrl() {
		return System.getProperty("home_url", Constants.HOME_URL);
	}

	/**
	 * 只注册http：Android自带旧版org.apache.http.conn.ssl，与httpclient的SSL部分不兼容
	 */
	public static HttpClient getHttpClient(Context context) {
		// A new client is built on every call. An https address has no registered socket factory,
		// so execute throws and doSoap returns "-1".
		return HttpClients.custom().setConnectionManager(new BasicHttpClientConnectionManager(
				RegistryBuilder.<ConnectionSocketFactory>create()
						.register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
				.build();
	}

	/**
	 * SOAP 1.1调用，返回methodResult的内容；请求失败返回"-1"，结果为空返回null
	 */
	public static String doSoap(Context context, List<NameValuePair> params,
			String service, String method) {
		// 部分方法名带有尾随空格
		String name = method.trim();
		// Each parameter becomes a child element named after it. For example, strCode=200804
		// becomes <strCode>200804</strCode>.
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
				.append("<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" ")
				.append("xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" ")
				.append("xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>")
				.append("<").append(name).append(" xmlns=\"")
				.append(Constants.SOAP_NAMESPACE).append("\">");
		if (params != null) {
			for (NameValuePair p : params) {
				sb.append("<").append(p.getName()).append(">")
						.append(escape(p.getValue()))
						.append("</").append(p.getName()).append(">");
			}
		}
		sb.append("</").append(name).append("></soap:Body></soap:Envelope>");
		try {
			HttpPost post = new HttpPost(getHomeUrl() + service);
			post.setHeader("Content-Type", "text/xml; charset=utf-8");
			// The action is the namespace followed by the trimmed method name, wrapped in double
			// quotes.
			post.setHeader("SOAPAction", "\"" + Constants.SOAP_NAMESPACE + name + "\"");
			post.setEntity(new StringEntity(sb.toString(), Constants.CHAR_SET_UTF8));
			HttpResponse response = getHttpClient(context).execute(post);
			// The body is read before the status check so that error responses can be logged.
			String body = EntityUtils.toString(response.getEntity(), Constants.CHAR_SET_UTF8);
			if (response.getStatusLine().getStatusCode() != 200) {
				Log.e(Caller.class.getName(), name + ":" + body);
				return "-1";
			}
			// Returns null if the Result element is absent, and "" if it is present but empty.
			return readResult(body, name + "Result");
		} catch (Exception e) {
			Log.e(Caller.class.getName(), name + ":" + e.toString());
			return "-1";
		}
	}

	/**
	 * 上传头像：图片以Base64文本随帐号一起提交
	 */
	public static String doUpHeadIcon(Context context, File file,
			String service, String method) {
		try {
			// The whole file is held in memory, and the cast to int limits its size.
			byte[] bts = new byte[(int) file.length()];
			FileInputStream in = new FileInputStream(file);
			try {
				int off = 0;
				// A single read may return fewer bytes than asked for, so the loop continues until
				// the array is full or the stream ends.
				while (off < bts.length) {
					int n = in.read(bts, off, bts.length - off);
					if (n < 0) break;
					off += n;
				}
			} finally {
				in.close();
			}
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("AccountGuid", HrApplication.userid));
			params.add(new BasicNameValuePair("base64Str", android.util.Base64.encodeToString(bts, android.util.Base64.NO_WRAP)));
			return doSoap(context, params, service, method);
		} catch (Exception e) {
			Log.e(Caller.class.getName(), "doUpHeadIcon:" + e.toString());
			return "-1";
		}
	}

	public static InputStream getInputStreamByGet(HttpClient client, String url) {
		try {
			// The caller owns the returned stream and must close it. Any failure returns null.
			return client.execute(new HttpGet(url)).getEntity().getContent();
		} catch (Exception e) {
			Log.e(Caller.class.getName(), "getInputStreamByGet:" + e.toString());
			return null;
		}
	}

	public static Bitmap getBitMap(InputStream in) {
		// A null stream passes through as null instead of being decoded.
		return in == null ? null : BitmapFactory.decodeStream(in);
	}

	public static Object loadObjectByJsonType(String json, TypeToken<?> typeToken) {
		// The TypeToken carries the full generic type, for example ArrayList<CodeInfo>.
		return HrApplication.gson.fromJson(json, typeToken.getType());
	}

	private static String readResult(String body, String tag) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		// With namespace processing on, getName gives local names without the soap: prefix.
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(new StringReader(body));
		for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
			if (e == XmlPullParser.START_TAG && tag.equals(parser.getName())) {
				StringBuilder text = new StringBuilder();
				// Joins consecutive text events until the element closes. Entities arrive already
				// decoded.
				while (parser.next() != XmlPullParser.END_TAG) {
					text.append(parser.getText());
				}
				return text.toString();
			}
		}
		return null;
	}

	private static String escape(String s) {
		if (s == null) return "";
		// & is replaced first, so the &lt; and &gt; added afterwards are not escaped a second
		// time. For example, a<b&c becomes a&lt;b&amp;c.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}

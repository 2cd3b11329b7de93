package stub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in for the app's remote SOAP service (the .asmx web services under Constants.HOME_URL),
 * which these machines cannot reach. It binds 127.0.0.1, answers the SOAP 1.1 requests that
 * util/Caller sends (POST /&lt;Service&gt;.asmx, the method is the body's element, its children
 * the parameters) with the text of &lt;MethodResult&gt;, and keeps its state in memory. Fixed
 * data (companies, jobs, fairs, articles, code lists, the seeded account's company-side rows)
 * comes from stubs/server/data.json. An unknown method is answered with a SOAP fault.
 * Run alone: java stub.SoapServer [port]
 */
public class SoapServer {

	public interface Handler {
		String handle(Params p) throws Exception;
	}

	/** The request's parameters; names match case-insensitively, a missing one reads as "". */
	public static class Params {
		final Map<String, String> map = new java.util.TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

		public String get(String name) {
			String v = map.get(name);
			return v == null ? "" : v;
		}

		public boolean has(String name) {
			return map.containsKey(name);
		}

		public int getInt(String name, int dflt) {
			try {
				return Integer.parseInt(get(name).trim());
			} catch (NumberFormatException e) {
				return dflt;
			}
		}
	}

	public static final String DATA_FILE = "stubs/server/data.json";

	public final JsonObject data;
	public final Accounts accounts;
	public final Codes codes;
	public final Records records;
	public final Resumes resumes;
	public final Jobs jobs;
	public final Fairs fairs;
	public final Applications applications;
	public final Articles articles;
	public final Notices notices;
	private final Map<String, Handler> handlers = new HashMap<String, Handler>();
	private final Map<String, Handler> pages = new HashMap<String, Handler>();
	private HttpServer http;

	public SoapServer(String dataFile) throws IOException {
		InputStreamReader in = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8);
		try {
			data = JsonParser.parseReader(in).getAsJsonObject();
		} finally {
			in.close();
		}
		accounts = new Accounts(this);
		codes = new Codes(this);
		records = new Records(this);
		resumes = new Resumes(this);
		jobs = new Jobs(this);
		fairs = new Fairs(this);
		applications = new Applications(this);
		articles = new Articles(this);
		notices = new Notices(this);
	}

	/** Registers a method of a service, e.g. on("Account.asmx", "UserLogin", ...). */
	public void on(String service, String method, Handler handler) {
		handlers.put(service + "/" + method, handler);
	}

	/** Registers a plain GET page under /path; the handler gets the query parameters and returns HTML. */
	public void page(String path, Handler handler) {
		pages.put(path, handler);
	}

	public SoapServer start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::serve);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
		return this;
	}

	public void stop() {
		http.stop(0);
	}

	/** The base address the app is pointed at (its home_url setting). */
	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring(1);
		int status = 200;
		String type = "text/xml; charset=utf-8";
		String body;
		try {
			if ("GET".equals(ex.getRequestMethod()) && pages.containsKey(path)) {
				type = "text/html; charset=utf-8";
				body = call(pages.get(path), query(ex.getRequestURI().getRawQuery()));
			} else {
				Element method = firstElement(parse(ex.getRequestBody().readAllBytes())
						.getElementsByTagNameNS("*", "Body").item(0));
				String name = method.getLocalName().trim();
				Params p = new Params();
				for (Node n = method.getFirstChild(); n != null; n = n.getNextSibling()) {
					if (n instanceof Element) {
						p.map.put(n.getLocalName(), n.getTextContent());
					}
				}
				Handler h = handlers.get(path + "/" + name);
				if (h == null) {
					throw new IllegalArgumentException("Unknown method " + path + "/" + name);
				}
				body = envelope("<" + name + "Response xmlns=\"http://tempuri.org/\"><" + name + "Result>"
						+ escape(call(h, p)) + "</" + name + "Result></" + name + "Response>");
			}
		} catch (Exception e) {
			status = 500;
			body = envelope("<soap:Fault><faultcode>soap:Server</faultcode><faultstring>"
					+ escape(String.valueOf(e)) + "</faultstring></soap:Fault>");
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** One request at a time: the handlers share the in-memory state. */
	private synchronized String call(Handler h, Params p) throws Exception {
		return h.handle(p);
	}

	private static Params query(String raw) throws IOException {
		Params p = new Params();
		if (raw != null) {
			for (String kv : raw.split("&")) {
				int i = kv.indexOf('=');
				p.map.put(java.net.URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"),
						i < 0 ? "" : java.net.URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
		}
		return p;
	}

	private static Element firstElement(Node parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		throw new IllegalArgumentException("No element in " + parent.getNodeName());
	}

	private static String envelope(String content) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" "
				+ "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
				+ "<soap:Body>" + content + "</soap:Body></soap:Envelope>";
	}

	public static String escape(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static Document parse(byte[] xml) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
	}

	public static void main(String[] args) throws IOException {
		SoapServer server = new SoapServer(DATA_FILE).start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("Serving on " + server.url());
	}
}

/*
 * Stand-in for the app's servers (the placeholder hosts *.example in the code: banner config, op lists,
 * update config, stats collect_data, share record, and the icons and APK files their data names).
 * A small HTTP server on port 80 of the address the hosts file gives the app's hosts (127.0.0.1 in
 * stubs/hosts) that serves the files of its data folder by host and path,
 * data/<host>/<path>, the query string included (e.g. data/api.appserver.example/api/apps/
 * oplist_resource?id=1), with byte ranges for resumed downloads, and records the bodies posted to
 * it. The JVM reaches it through -Djdk.net.hosts.file=stubs/hosts. The same files are served over TLS
 * on port 443 for the app's https URLs, with the key of the keystore that the build makes and the JVM
 * trusts (-Djavax.net.ssl.trustStore, pom.xml).
 * Start: java -Djavax.net.ssl.trustStore=target/stub-tls.p12 -Djavax.net.ssl.trustStorePassword=stubtls
 * -cp <classes> stubserver.StubServer [dataDir [port]]; tests call StubServer.start().
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.conscrypt.Conscrypt;

public final class StubServer implements HttpHandler {

	public static final int PORT = 80;
	public static final int TLS_PORT = 443;
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

	/*
	 * The server and the posts live in the JVM's system properties, not in static fields: Robolectric
	 * loads this class once per sandbox, and every sandbox of a test run must share the one server.
	 */
	private static final String SERVER = "stubserver.server";
	private static final String POSTS = "stubserver.posts";
	private static final String TLS = "stubserver.tls";
	private static final String TLS_REQUESTS = "stubserver.tlsrequests";

	private final File dataDir;

	private StubServer(File dataDir) {
		this.dataDir = dataDir;
	}

	/** Starts the server on port 80 with the data of stubs/server/data (or -Dstubserver.data) once. */
	public static synchronized void start() throws IOException {
		start(new File(System.getProperty("stubserver.data", "stubs/server/data")), PORT);
	}

	public static void start(File dataDir, int port) throws IOException {
		synchronized (System.getProperties()) {
			if (System.getProperties().get(SERVER) != null) {
				return;
			}
			InetAddress address = InetAddress.getByName("api.example");
			StubServer handler = new StubServer(dataDir.getAbsoluteFile());
			HttpServer s = HttpServer.create(new InetSocketAddress(address, port), 0);
			s.createContext("/", handler);
			s.setExecutor(Executors.newCachedThreadPool());
			s.start();
			System.getProperties().put(SERVER, s);
			HttpsServer tls = HttpsServer.create(new InetSocketAddress(address, TLS_PORT), 0);
			tls.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
			tls.createContext("/", handler);
			tls.setExecutor(Executors.newCachedThreadPool());
			tls.start();
			System.getProperties().put(TLS, tls);
			System.getProperties().put(TLS_REQUESTS, Collections.synchronizedList(new ArrayList<String>()));
			System.getProperties().put(POSTS, Collections.synchronizedList(new ArrayList<String[]>()));
		}
	}

	public static void stop() {
		synchronized (System.getProperties()) {
			for (String key : new String[] { SERVER, TLS }) {
				HttpServer s = (HttpServer) System.getProperties().remove(key);
				if (s != null) {
					s.stop(0);
				}
			}
		}
	}

	/** the key of the keystore the JVM trusts, made by the build for the hosts of stubs/hosts */
	private static SSLContext tlsContext() throws IOException {
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
		try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			KeyStore keys = KeyStore.getInstance(KeyStore.getDefaultType());
			keys.load(in, password);
			KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			factory.init(keys, password);
			// Conscrypt, which Robolectric puts first among the providers: the JDK's own TLS engine fails beside it
			SSLContext context = SSLContext.getInstance("TLS", Conscrypt.newProvider());
			context.init(factory.getKeyManagers(), null, null);
			return context;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	@SuppressWarnings("unchecked")
	private static List<String[]> posts() {
		List<String[]> posts = (List<String[]>) System.getProperties().get(POSTS);
		return posts == null ? new ArrayList<String[]>() : posts;
	}

	/** the bodies posted to URLs starting with hostAndPath, e.g. "stats.example/ubc/collect_data" */
	public static List<String> postsTo(String hostAndPath) {
		List<String> bodies = new ArrayList<String>();
		List<String[]> posts = posts();
		synchronized (posts) {
			for (String[] post : posts) {
				if (post[0].startsWith(hostAndPath)) {
					bodies.add(post[1]);
				}
			}
		}
		return bodies;
	}

	/** whether a request to hostAndPath, e.g. "update.example/api/appconfig/get_update_config", came over TLS */
	public static boolean servedOverTls(String hostAndPath) {
		List<?> served = (List<?>) System.getProperties().get(TLS_REQUESTS);
		return served != null && served.contains(hostAndPath);
	}

	public static void clearPosts() {
		posts().clear();
	}

	@Override
	@SuppressWarnings("unchecked")
	public void handle(HttpExchange exchange) throws IOException {
		try {
			String host = exchange.getRequestHeaders().getFirst("Host");
			host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
			URI uri = exchange.getRequestURI();
			String path = uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
			if (exchange instanceof HttpsExchange) {
				((List<String>) System.getProperties().get(TLS_REQUESTS)).add(host + path);
			}
			String method = exchange.getRequestMethod();
			if ("POST".equals(method) || "PUT".equals(method)) {
				String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
				posts().add(new String[] { host + path, body });
			}
			File file = new File(new File(dataDir, host), path);
			if (host.isEmpty() || path.contains("..") || !file.isFile()) {
				send(exchange, 404, "text/plain", "not found: " + host + path);
				return;
			}
			serve(exchange, file);
		} finally {
			exchange.close();
		}
	}

	private static void serve(HttpExchange exchange, File file) throws IOException {
		long length = file.length();
		long start = 0;
		int status = 200;
		String range = exchange.getRequestHeaders().getFirst("Range");
		Matcher m = range == null ? null : RANGE.matcher(range.trim());
		if (m != null && m.matches()) {
			start = Long.parseLong(m.group(1));
			long end = m.group(2).isEmpty() ? length - 1 : Math.min(Long.parseLong(m.group(2)), length - 1);
			if (start >= length || end < start) {
				exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
				send(exchange, 416, "text/plain", "");
				return;
			}
			length = end - start + 1;
			status = 206;
			exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + file.length());
		}
		exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
		exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
		exchange.sendResponseHeaders(status, length);
		RandomAccessFile in = new RandomAccessFile(file, "r");
		try {
			in.seek(start);
			OutputStream out = exchange.getResponseBody();
			byte[] buffer = new byte[8192];
			long left = length;
			while (left > 0) {
				int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
				if (n < 0) {
					break;
				}
				out.write(buffer, 0, n);
				left -= n;
			}
		} finally {
			in.close();
		}
	}

	private static String contentType(String name) {
		if (name.endsWith(".png")) {
			return "image/png";
		} else if (name.endsWith(".apk")) {
			return "application/vnd.android.package-archive";
		} else if (name.endsWith(".html")) {
			return "text/html; charset=utf-8";
		}
		// the configs and op lists carry no extension
		return "application/json; charset=utf-8";
	}

	private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) {
			exchange.getResponseBody().write(bytes);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	public static void main(String[] args) throws IOException {
		File data = new File(args.length > 0 ? args[0] : System.getProperty("stubserver.data", "stubs/server/data"));
		int port = args.length > 1 ? Integer.parseInt(args[1]) : PORT;
		start(data, port);
		System.out.println("stub server on port " + port + " serving " + data.getAbsolutePath());
	}
}

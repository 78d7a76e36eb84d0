// Stand-in for the ad server at www.appmaker.example, which can't be had here: serves the given
// lines, joined by CRLF, at /ads/app.txt on a loopback port. Point AndroidAsync at it with
// AsyncHttpClient.getDefaultInstance().getSocketMiddleware().enableProxy("127.0.0.1", getPort()).
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

public class AdServer {
	private final HttpServer mServer;
	private final AtomicInteger mRequests = new AtomicInteger();

	public AdServer(String... lines) throws IOException {
		final byte[] body = String.join("\r\n", lines).getBytes(StandardCharsets.UTF_8);
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext("/ads/app.txt", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
				mRequests.incrementAndGet();
			}
		});
		mServer.start();
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	public int getRequests() {
		return mRequests.get();
	}

	public void stop() {
		mServer.stop(0);
	}
}

/*
 * STAND-IN for the maker's feedback server, which can't be had here. It listens on 127.0.0.1,
 * answers every POST with 200 and keeps each message it receives, form-decoded: it prints it,
 * appends it to the file named on its command line, and holds it for tests to take.
 *   Start: java -cp target/test-classes feedback.FeedbackServer [port] [file]
 * and point the app at it with the system property feedback.url=http://127.0.0.1:PORT/feedback
 */
package feedback;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class FeedbackServer {

	private final HttpServer server;

	private final BlockingQueue<String> received = new LinkedBlockingQueue<String>();

	/** Listens on the port (0: any free one); file may be null. */
	public FeedbackServer(int port, final Path file) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			InputStream in = exchange.getRequestBody();
			String message = URLDecoder.decode(new String(in.readAllBytes(), StandardCharsets.UTF_8),
					"UTF-8");
			System.out.println("feedback received: " + message);
			if (file != null) {
				Files.write(file, (message + "\n").getBytes(StandardCharsets.UTF_8),
						StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			}
			received.add(message);
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/feedback";
	}

	/** The next message received, or null when none comes within the seconds. */
	public String next(long seconds) throws InterruptedException {
		return received.poll(seconds, TimeUnit.SECONDS);
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		FeedbackServer server = new FeedbackServer(args.length > 0 ? Integer.parseInt(args[0]) : 8088,
				Paths.get(args.length > 1 ? args[1] : "feedback.log"));
		System.out.println("feedback server at " + server.url());
	}
}

/*
 * Stand-in for the class's servers, which this machine lacks: the report site that hands out
 * config.xml over HTTP, the report server (SAVE, LOAD, DELETE as sydator.ClientChannel speaks them)
 * and the error-collection server (mari.Client5's lines). Reports are kept while it runs.
 *
 *   java stubs/ReportServer.java [httpPort [config.xml]]     (defaults: 8000, stubs/config.xml)
 *
 * The program reaches the site through -Dhttp.proxyHost=localhost -Dhttp.proxyPort=<httpPort>.
 * The report and error-collection servers listen on the ports config.xml names for its class.
 * Text goes both ways in the platform charset, as the clients write it. This file keeps to ASCII,
 * so that it reads the same whatever charset java compiles it in.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.sun.net.httpserver.HttpServer;

public class ReportServer {
	/** Reports by user id, then by problem number: source, compile output, run output. */
	static final Map<String, TreeMap<Integer, String[]>> reports = new ConcurrentHashMap<>();

	public static void main(String[] args) throws Exception {
		int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 8000;
		Path configFile = Path.of(args.length > 1 ? args[1] : "stubs/config.xml");
		byte[] config = Files.readAllBytes(configFile);
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(configFile.toFile());
		Element server = (Element) doc.getElementsByTagName("server").item(0);
		Element log = (Element) doc.getElementsByTagName("log_server").item(0);

		HttpServer site = HttpServer.create(new InetSocketAddress(httpPort), 0);
		site.createContext("/edu/gengo0/report/config.xml", exchange -> {
			exchange.getResponseHeaders().set("Content-Type", "application/xml");
			exchange.sendResponseHeaders(200, config.length);
			exchange.getResponseBody().write(config);
			exchange.close();
		});
		site.start();
		listen(Integer.parseInt(server.getAttribute("upload")), ReportServer::report);
		listen(Integer.parseInt(log.getAttribute("port")), ReportServer::log);
		System.out.println("ReportServer: site " + httpPort + ", reports " + server.getAttribute("upload")
				+ ", log " + log.getAttribute("port"));
	}

	interface Handler {
		void handle(BufferedReader in, PrintWriter out) throws IOException;
	}

	static void listen(int port, Handler handler) throws IOException {
		ServerSocket serverSocket = new ServerSocket(port);
		new Thread(() -> {
			while (true) {
				try {
					Socket socket = serverSocket.accept();
					new Thread(() -> {
						try (socket) {
							handler.handle(new BufferedReader(new InputStreamReader(socket.getInputStream())),
									new PrintWriter(socket.getOutputStream(), true));
						} catch (IOException e) {
							System.out.println("ReportServer: " + e);
						}
					}).start();
				} catch (IOException e) {
					System.out.println("ReportServer: " + e);
				}
			}
		}).start();
	}

	static void report(BufferedReader in, PrintWriter out) throws IOException {
		String command = in.readLine();
		if ("SAVE".equals(command)) {
			String mode = in.readLine(), id = in.readLine();
			try {
				int num = Integer.parseInt(in.readLine());
				String source = text(in), compile = text(in), run = text(in);
				TreeMap<Integer, String[]> mine = reports.computeIfAbsent(id, k -> new TreeMap<>());
				if ("NO".equals(mode) && mine.containsKey(num)) {
					out.println("OVER WRITE?");
				} else {
					mine.put(num, new String[] { source, compile, run });
					out.println("OK");
				}
			} catch (RuntimeException e) {
				out.println("cannot read the report: " + e.getMessage());
			}
		} else if ("DELETE".equals(command)) {
			String id = in.readLine();
			int num = Integer.parseInt(in.readLine());
			TreeMap<Integer, String[]> mine = reports.get(id);
			out.println(mine != null && mine.remove(num) != null ? "OK" : "no report " + num);
		} else if ("LOAD".equals(command)) {
			TreeMap<Integer, String[]> mine = reports.get(in.readLine());
			if (mine == null || mine.isEmpty()) {
				out.println("0");
				return;
			}
			StringBuilder page = new StringBuilder("<html><head><meta charset=\"Shift_JIS\"></head><body>\n");
			mine.forEach((num, report) -> page.append("<h2>" + num + "</h2>\n<h3>source</h3><pre>" + escape(report[0])
					+ "</pre>\n<h3>compile</h3><pre>" + escape(report[1]) + "</pre>\n<h3>run</h3><pre>"
					+ escape(report[2]) + "</pre>\n"));
			page.append("</body></html>");
			out.println(page.toString().split("\n", -1).length);
			out.println(page);
			out.println("<<END>>");
		} else {
			out.println("unknown command: " + command);
		}
	}

	/** A length line, then that many characters. */
	static String text(BufferedReader in) throws IOException {
		char[] text = new char[Integer.parseInt(in.readLine().trim())];
		for (int read = 0; read < text.length;) {
			int n = in.read(text, read, text.length - read);
			if (n < 0) {
				throw new IllegalArgumentException("shorter than its length");
			}
			read += n;
		}
		return new String(text);
	}

	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** The first line names the user; every later line is printed with it, until _END_. */
	static void log(BufferedReader in, PrintWriter out) throws IOException {
		String user = in.readLine();
		System.out.println(user + ": connected");
		for (String line; (line = in.readLine()) != null && !line.equals("_END_");) {
			System.out.println(user + ": " + line);
		}
		System.out.println(user + ": closed");
	}
}

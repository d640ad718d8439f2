package com.drararo.adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the video-ad server, on loopback only, serving a folder. A POST with requestType 1
 * answers the folder's ads.json; one with requestType 2 records its feedbackData and answers the
 * status byte 0. A GET answers the file at its path (icons, videos), or 404.
 */
public class AdServer implements HttpHandler {
	private final File folder;
	private final HttpServer server;
	private final List feedback = Collections.synchronizedList(new ArrayList());

	public AdServer(File folder, int port) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** The feedbackData of each feedback request so far. */
	public List getFeedback() {
		return feedback;
	}

	public void handle(HttpExchange exchange) throws IOException {
		byte[] body;
		if ("POST".equals(exchange.getRequestMethod())) {
			String form = new String(read(exchange.getRequestBody()), "UTF-8");
			if (("&" + form).contains("&requestType=2")) {
				feedback.add(URLDecoder.decode(form.replaceAll(".*feedbackData=([^&]*).*", "$1"), "UTF-8"));
				body = new byte[] { 0 };
			} else {
				body = read(new FileInputStream(new File(folder, "ads.json")));
			}
		} else {
			File file = new File(folder, exchange.getRequestURI().getPath());
			if (!file.isFile()) {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			body = read(new FileInputStream(file));
		}
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0)
			bytes.write(buf, 0, n);
		in.close();
		return bytes.toByteArray();
	}
}

// Stand-in for the cloud sync web service behind http://sync.example (SOAP 1.1), which can't be had.
// Its sign-in Loginenter always answers -1 (trial over), so the trial check stays in force; every other
// operation answers a SOAP fault. Runs point the code's host at it with -Dhttp.proxyHost=127.0.0.1
// -Dhttp.proxyPort=<port>. Start: java -cp target/classes com.drareno.ckol.stubs.SyncServerStandIn <port>
package com.drareno.ckol.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

public class SyncServerStandIn {
	private static HttpServer server;

	/** Binds to 127.0.0.1 only; port 0 takes a free port. Returns the port bound. */
	public static int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				InputStream in = ex.getRequestBody();
				while (in.read() != -1)
					;
				String action = String.valueOf(ex.getRequestHeaders().getFirst("SOAPAction")).replace("\"", "");
				String ns = action.substring(0, action.lastIndexOf('/') + 1);
				String op = action.substring(action.lastIndexOf('/') + 1);
				String body;
				int status;
				if (op.equals("Loginenter")) {
					status = 200;
					body = "<LoginenterResponse xmlns=\"" + ns + "\"><LoginenterResult>-1</LoginenterResult></LoginenterResponse>";
				} else {
					status = 500;
					body = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>not served by the stand-in: "
							+ op.replace("&", "&amp;").replace("<", "&lt;") + "</faultstring></soap:Fault>";
				}
				byte[] reply = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
						+ body + "</soap:Body></soap:Envelope>").getBytes("UTF-8");
				ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
				ex.sendResponseHeaders(status, reply.length);
				OutputStream out = ex.getResponseBody();
				out.write(reply);
				out.close();
			}
		});
		server.start();
		return server.getAddress().getPort();
	}

	public static void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	public static void main(String[] args) throws IOException {
		int port = start(Integer.parseInt(args[0]));
		System.out.println("sync stand-in on 127.0.0.1:" + port + " (run the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + port + ")");
	}
}

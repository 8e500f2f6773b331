// Stand-in for the cloud sync web service behind http://sync.example (SOAP 1.1), which can't be had.
// Its sign-in Loginenter always answers -1 (trial over), so the trial check stays in force; every other
// operation answers a SOAP fault. Runs point the code's host at it with -Dhttp.proxyHost=127.0.0.1
// -Dhttp.proxyPort=<port> (it then receives proxy-style requests such as "POST http://sync.example HTTP/1.1").
// Start: java -cp target/classes com.drareno.ckol.stubs.SyncServerStandIn <port>
package com.drareno.ckol.stubs;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class SyncServerStandIn {
	private static ServerSocket server;

	/** Binds to 127.0.0.1 only; port 0 takes a free port. Returns the port bound. */
	public static int start(int port) throws IOException {
		final ServerSocket ss = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		server = ss;
		Thread t = new Thread(new Runnable() {
			public void run() {
				while (!ss.isClosed()) {
					try {
						Socket s = ss.accept();
						try {
							answer(s);
						} finally {
							s.close();
						}
					} catch (IOException e) {
						// closed by stop(), or a broken request: go on with the next one
					}
				}
			}
		}, "sync-stand-in");
		t.setDaemon(true);
		t.start();
		return ss.getLocalPort();
	}

	public static void stop() throws IOException {
		if (server != null) {
			server.close();
			server = null;
		}
	}

	@SuppressWarnings("deprecation")
	private static void answer(Socket s) throws IOException {
		DataInputStream in = new DataInputStream(s.getInputStream());
		in.readLine(); // request line
		String action = "";
		int length = 0;
		String line;
		while ((line = in.readLine()) != null && line.length() > 0) {
			int colon = line.indexOf(':');
			String name = colon < 0 ? line : line.substring(0, colon).trim();
			String value = colon < 0 ? "" : line.substring(colon + 1).trim();
			if (name.equalsIgnoreCase("SOAPAction"))
				action = value.replace("\"", "");
			else if (name.equalsIgnoreCase("Content-Length"))
				length = Integer.parseInt(value);
		}
		in.readFully(new byte[length]);
		String ns = action.substring(0, action.lastIndexOf('/') + 1);
		String op = action.substring(action.lastIndexOf('/') + 1);
		String body;
		String status;
		if (op.equals("Loginenter")) {
			status = "200 OK";
			body = "<LoginenterResponse xmlns=\"" + ns + "\"><LoginenterResult>-1</LoginenterResult></LoginenterResponse>";
		} else {
			status = "500 Internal Server Error";
			body = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>not served by the stand-in: "
					+ op.replace("&", "&amp;").replace("<", "&lt;") + "</faultstring></soap:Fault>";
		}
		byte[] reply = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ body + "</soap:Body></soap:Envelope>").getBytes("UTF-8");
		OutputStream out = s.getOutputStream();
		out.write(("HTTP/1.1 " + status + "\r\nContent-Type: text/xml; charset=utf-8\r\nContent-Length: "
				+ reply.length + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
		out.write(reply);
		out.flush();
	}

	/** Serves until the process is stopped. */
	public static void main(String[] args) throws Exception {
		int port = start(Integer.parseInt(args[0]));
		System.out.println("sync stand-in on 127.0.0.1:" + port
				+ " (run the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + port + ")");
		Thread.currentThread().join();
	}
}

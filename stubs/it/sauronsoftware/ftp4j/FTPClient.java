// Stand-in for ftp4j's FTPClient (not served by Maven Central): hands each call on to commons-net's FTPClient
// (passive mode, binary transfers, UTF-8 names). A refused step throws an IOException carrying the server's reply.
package it.sauronsoftware.ftp4j;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPReply;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FTPClient {
	private org.apache.commons.net.ftp.FTPClient ftp = new org.apache.commons.net.ftp.FTPClient();

	private IOException refused() {
		return new IOException(ftp.getReplyString().trim());
	}

	public void connect(String host, int port) throws IOException {
		ftp.setControlEncoding("UTF-8");
		ftp.connect(host, port);
		if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
			IOException e = refused();
			ftp.disconnect();
			throw e;
		}
	}

	public void login(String username, String password) throws IOException {
		if (!ftp.login(username, password))
			throw refused();
		ftp.enterLocalPassiveMode();
		if (!ftp.setFileType(FTP.BINARY_FILE_TYPE))
			throw refused();
	}

	/** Fetches remoteFileName from the current directory into localFile. */
	public void download(String remoteFileName, File localFile) throws IOException {
		OutputStream out = new FileOutputStream(localFile);
		boolean ok;
		try {
			ok = ftp.retrieveFile(remoteFileName, out);
		} finally {
			out.close();
		}
		if (!ok)
			throw refused();
	}

	/** Stores file under its own name in the current directory. */
	public void upload(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		boolean ok;
		try {
			ok = ftp.storeFile(file.getName(), in);
		} finally {
			in.close();
		}
		if (!ok)
			throw refused();
	}

	/** With sendQuitCommand the server is told QUIT first; the socket is closed either way. */
	public void disconnect(boolean sendQuitCommand) throws IOException {
		try {
			if (sendQuitCommand && ftp.isConnected())
				ftp.logout();
		} finally {
			ftp.disconnect();
		}
	}
}

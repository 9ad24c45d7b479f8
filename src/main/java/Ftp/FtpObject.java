package Ftp;

import java.io.InputStream;
import java.net.URI;
import java.util.Vector;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

/**
 * Reads files from an FTP directory given as ftp://[user[:password]@]host[:port]/dir (anonymous
 * without a user), through commons-net.
 */
public class FtpObject {
	FTPClient ftp = new FTPClient();
	URI uri;

	/**
	 * tbl (the net table's drives) is not needed for this. timeout in ms; port is used when the url
	 * names none, 0 meaning the FTP default.
	 */
	public FtpObject(String url, Vector tbl, int timeout, int port) {
		uri = URI.create(url.replace('\\', '/'));
		if (uri.getPort() > 0) port = uri.getPort();
		if (port > 0) ftp.setDefaultPort(port);
		ftp.setConnectTimeout(timeout);
		ftp.setDefaultTimeout(timeout);
	}

	public boolean loginAndSetDir() {
		try {
			ftp.connect(uri.getHost());
			String[] ui = (uri.getUserInfo() == null ? "anonymous:" : uri.getUserInfo()+":").split(":", -1);
			if (!ftp.login(ui[0], ui[1])) return false;
			ftp.enterLocalPassiveMode();
			ftp.setFileType(FTP.BINARY_FILE_TYPE);
			String dir = uri.getPath();
			return dir == null || dir.length() == 0 || ftp.changeWorkingDirectory(dir);
		} catch (Exception e) {
			System.out.println("FtpObject: "+e);
			return false;
		}
	}

	/**
	 * The first n bytes of file (fewer when it is shorter), empty when it can't be read.
	 */
	public byte[] getBytes(String file, int n) {
		try {
			InputStream in = ftp.retrieveFileStream(file);
			if (in == null) return new byte[0];
			byte[] b = in.readNBytes(n);
			in.close();
			ftp.completePendingCommand();
			return b;
		} catch (Exception e) {
			System.out.println("FtpObject: "+e);
			return new byte[0];
		}
	}

	public void closeConnect() {
		try {
			if (ftp.isConnected()) {
				ftp.logout();
				ftp.disconnect();
			}
		} catch (Exception e) {
			System.out.println("FtpObject: "+e);
		}
	}
}

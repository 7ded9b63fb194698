/*
 * Serves one HTTP client connection from files under VideoDir, reading requests and streaming file
 * bytes in 4096-byte slices. receive checks for waiting request bytes and passes them to
 * processRequest, which parses the method, path, Connection and Range headers, writes the status
 * headers and opens an EncryptFile. send then writes the next slice of the requested range each
 * time it is called, so an outside loop drives the transfer by calling receive and send in turn.
 * The range fields and the open file carry state between those calls; close releases the file,
 * streams and socket, after which isClosed reports true.
 */
package com.galvivia.dsexamination.video;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.Date;
import java.util.Locale;

public class MySocket {
	/**
	 * Shared root for all connections; the decoded request path is appended to it as is.
	 */
	public static String VideoDir;

	Socket socket;
	InputStream inputStream;
	OutputStream outputStream;
	/**
	 * Time of the last received request or sent slice; isClosed closes the connection once this is
	 * more than 40 seconds old.
	 */
	long activeTimeMillis;
	String url;
	boolean keepAlive = false;
	boolean acceptRange = false;
	/**
	 * rangeStart and rangeEnd are the inclusive byte range of the current response, rangeCurr is
	 * the next offset to send, and rangeLog is the offset at which the next progress line is
	 * logged; rangeStart -1 marks a suffix range until GET resolves it.
	 */
	long rangeStart = 0, rangeCurr = 0, rangeLog = 0, rangeEnd = -1;

	byte[] buffer = new byte[4096];
	EncryptFile inputfile = null;
	long fileSize = 0;
	private final static String TAG = StreamMediaServer.class.getName();

	public MySocket(Socket socket) {
		this.socket = socket;
		try {
			inputStream = socket.getInputStream();
			outputStream = socket.getOutputStream();
			socket.setKeepAlive(true);
			activeTimeMillis = System.currentTimeMillis();
		} catch (IOException e) {
			e.printStackTrace();
			this.close();
		}
	}

	/**
	 * Besides reporting, this tears the connection down when it has been idle over 40 seconds or
	 * when the socket was closed elsewhere (as closeSocket does), so the streams and file get
	 * released.
	 */
	public boolean isClosed() {
		if (activeTimeMillis + 40000 < System.currentTimeMillis())
			close();
		if (this.socket != null && this.socket.isClosed())
			close();
		return this.socket == null;
	}

	/**
	 * Closes only the socket; the streams and file are released later, when isClosed notices the
	 * closed socket.
	 */
	public void closeSocket() {
		try {
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public boolean receive() {
		boolean result = false;

		if (this.socket != null) {
			try {
				// available() keeps the call from blocking, so one idle client does not stall the
				// loop serving the others; only one read of up to 4096 bytes is parsed per
				// request.
				int byteCount = this.inputStream.available();

				if (byteCount > 0) {
					int len = this.inputStream.read(this.buffer, 0,
							this.buffer.length);
					// Terminates short reads with a zero byte; only the len bytes read are parsed,
					// so stale data from an earlier request is cut off.
					if (len < buffer.length)
						this.buffer[len] = 0;
					activeTimeMillis = System.currentTimeMillis();
					processRequest(new String(buffer, 0, len));
					result = true;
				}
			} catch (IOException e) {
				close();
				e.printStackTrace();
			}
		}

		return result;
	}

	public boolean send() {
		if (this.socket == null)
			return false;

		return sendFile();
	}

	private void close() {
		try {
			if (this.inputfile != null) {
				this.inputfile.close();
				this.inputfile = null;
			}
			if (this.inputStream != null) {
				this.inputStream.close();
				this.inputStream = null;
			}
			if (this.outputStream != null) {
				this.outputStream.close();
				this.outputStream = null;
			}
			if (this.socket != null) {
				this.socket.close();
				this.socket = null;
			}
			Log.d(TAG, "Close socket: " + socket.getPort() + " " + url);
		} catch (Exception e) {
		}
	}

	// true when the file lies inside VideoDir
	private static boolean isInsideVideoDir(File file) {
		try {
			String dir = new File(String.valueOf(VideoDir)).getCanonicalPath();
			// Adding the separator stops a sibling such as a directory named videos2 from matching
			// a root named videos; canonical paths resolve .. segments and links before the
			// comparison.
			String prefix = dir.endsWith(File.separator) ? dir : dir + File.separator;
			return file.getCanonicalPath().startsWith(prefix);
		} catch (IOException e) {
			// A path that cannot be resolved counts as outside.
			return false;
		}
	}

	private void processRequest(String httpContent) throws IOException {
		String[] lines = httpContent.split("\n");
		String[] firstLine = lines[0].split(" ");
		String httpMethod = firstLine[0].toUpperCase(Locale.US);
		// The path is URL-decoded, so percent-escapes such as %20 become characters before it is
		// joined to VideoDir.
		url = URLDecoder.decode(firstLine[1], "UTF-8");
		Log.d(TAG, "Http Request: " + this.socket.getPort() + " " + lines[0]);

		// Range state is reset for each request, while keepAlive carries over from earlier
		// requests when no Connection header is sent.
		boolean connParsed = false, rangeParsed = false, rangeError = false;
		acceptRange = false;
		rangeStart = 0;
		rangeEnd = -1;
		for (int i = 1; i < lines.length; i++) {
			String line = lines[i].toLowerCase(Locale.US);
			int pos = line.indexOf(':');
			if (pos > 0) {
				String atr = line.substring(0, pos).trim();
				if (atr.equals("connection")) {
					connParsed = true;
					// indexOf > 0 works because the header name comes before the value in the
					// lowercased line.
					if (line.indexOf("keep-alive") > 0)
						keepAlive = true;
					else if (line.indexOf("close") > 0)
						keepAlive = false;
					else
						Log.e(TAG, "Unknown " + firstLine[0]);

				} else if (atr.equals("range")) {
					acceptRange = true;
					rangeParsed = true;
					String val = line.substring(pos + 1).replace("bytes=", "")
							.trim();
					if (val.indexOf(',') >= 0) {
						rangeError = true;
						Log.d(TAG, "Unsupport " + firstLine[0]);
					}

					// E.g. bytes=-500 gives rangeStart -1 and rangeEnd 500 (a suffix length),
					// bytes=100- gives 100 and -1 (to the end), and bytes=100-199 gives 100 and
					// 199.
					pos = val.indexOf('-');
					if (pos == 0) {
						rangeStart = -1;
						rangeEnd = Long.parseLong(val.substring(pos + 1).trim());
					} else if (pos > 0) {
						rangeStart = Long.parseLong(val.substring(0, pos).trim());
						if (val.substring(pos + 1).trim().compareTo("") == 0)
							rangeEnd = -1;
						else
							rangeEnd = Long.parseLong(val.substring(pos + 1).trim());
					} else {
						rangeError = true;
						Log.d(TAG, "Invalid " + firstLine[0]);
					}
				}

				// Stops scanning once both headers of interest have been seen.
				if (connParsed && rangeParsed)
					break;
			}
		}

		String headers;
		File file = new File(VideoDir + url);
		// Missing paths, directories and paths that resolve outside VideoDir all get an empty 404.
		if (!file.isFile() || !isInsideVideoDir(file)) {
			headers = "HTTP/1.1 404 Not Found\r\n";
			headers += "Content-Type: text/html\r\n";
			headers += "Content-Length: 0\r\n";
			if (keepAlive)
				headers += "Connection: keep-alive\r\n";
			else
				headers += "Connection: Close\r\n";
			headers += "Location: /error.html\r\n";
			headers += "\r\n";
			this.outputStream.write(headers.getBytes());
			this.outputStream.flush();

			// A keep-alive connection stays open but drops any file left from an earlier request;
			// otherwise the connection is closed.
			if (keepAlive) {
				if (inputfile != null)
					inputfile.close();
				inputfile = null;
			} else {
				close();
			}

			return;
		}
		// A second request on the same connection closes the file left open by the first.
		if (inputfile == null) {
			inputfile = new EncryptFile(file);
		} else {
			Log.d(TAG, "Received second http request");
			inputfile.close();
			inputfile = new EncryptFile(file);
		}
		String mimeType = inputfile.getMimeType();
		fileSize = inputfile.getFileSize();

		// HEAD reports the type and full size without a body and releases the file at once.
		if (httpMethod.equals("HEAD")) {
			headers = "HTTP/1.1 200 OK\r\n";
			headers += "Content-Type: " + mimeType + "\r\n";
			headers += "Accept-Ranges: bytes\r\n";
			headers += "Content-Length: " + fileSize + "\r\n";
			headers += "\r\n";
			this.outputStream.write(headers.getBytes());
			this.outputStream.flush();
			if (keepAlive) {
				inputfile.close();
				inputfile = null;
			} else
				close();
		} else if (httpMethod.equals("GET")) {
			// Resolves the parsed range against the file size. For a 10000-byte file, bytes=-500
			// becomes 9500-9999, bytes=100- becomes 100-9999, and an end past the file is clipped
			// to 9999. Without a Range header the range is 0 to fileSize-1.
			if (rangeStart == -1) {
				rangeStart = fileSize - rangeEnd;
				rangeEnd = fileSize - 1;
			} else if (rangeEnd == -1) {
				rangeEnd = fileSize - 1;
			}
			rangeCurr = rangeLog = rangeStart;
			if (rangeEnd >= fileSize)
				rangeEnd = fileSize - 1;

			if (!rangeError && rangeStart >= 0 && rangeStart < fileSize
					&& rangeStart <= rangeEnd) {
				// For a range, only the headers go out here and the whole body is left to later
				// send calls; for a full response, the first slice is sent right after the
				// headers.
				if (acceptRange) {
					headers = "HTTP/1.1 206 Partial Content\r\n";
					headers += "Content-Type: " + mimeType + "\r\n";
					headers += "Accept-Ranges: bytes\r\n";
					headers += "Date: " + new Date().toGMTString() + "\r\n";
					headers += "Content-Length: "
							+ (rangeEnd - rangeStart + 1) + "\r\n";
					headers += "Content-Range: bytes " + rangeStart + "-"
							+ rangeEnd + "/" + fileSize + "\r\n";
					headers += "\r\n";
					this.outputStream.write(headers.getBytes());
				} else {
					headers = "HTTP/1.1 200 OK\r\n";
					headers += "Content-Type: " + mimeType + "\r\n";
					headers += "Accept-Ranges: bytes\r\n";
					headers += "Date: " + new Date().toGMTString() + "\r\n";
					headers += "Content-Length: " + fileSize + "\r\n";
					headers += "\r\n";
					this.outputStream.write(headers.getBytes());

					this.sendFile(); // send this file
				}

			} else {
				// Reached for a flagged range, a start outside the file, a start past the end, or
				// an empty file.
				headers = "HTTP/1.1 416 Requested range not satisfiable\r\n";
				headers += "Content-Type: " + mimeType + "\r\n";
				headers += "Accept-Ranges: bytes\r\n";
				headers += "Content-Length: 0\r\n";
				if (keepAlive)
					headers += "Connection: keep-alive\r\n";
				else
					headers += "Connection: Close\r\n";
				headers += "\r\n";
				this.outputStream.write(headers.getBytes());
				this.outputStream.flush();

				if (keepAlive) {
					inputfile.close();
					inputfile = null;
				} else
					close();
			}
		} else {
			// Any method other than GET or HEAD gets an empty 405.
			Log.e(TAG, "Invalid http method: " + lines[0]);

			headers = "HTTP/1.1 405 Method Not Allowed\r\n";
			headers += "Content-Type: " + mimeType + "\r\n";
			headers += "Accept-Ranges: bytes\r\n";
			headers += "Content-Length: 0\r\n";
			if (keepAlive)
				headers += "Connection: keep-alive\r\n";
			else
				headers += "Connection: Close\r\n";
			headers += "\r\n";
			this.outputStream.write(headers.getBytes());
			this.outputStream.flush();
			if (keepAlive) {
				inputfile.close();
				inputfile = null;
			} else
				close();
		}
	}

	/**
	 * Sends one slice starting at rangeCurr and returns true if bytes were written. When nothing
	 * is left to send, it closes the connection, or under keep-alive releases only the file, so
	 * later calls return false until the next request.
	 */
	private boolean sendFile() {
		boolean result = false;

		if (inputfile != null && this.socket != null) {
			try {
				// Stops at rangeEnd, so a 206 body ends with its Content-Length.
				int len = (int) Math.min(inputfile.readRange(this.buffer, rangeCurr), rangeEnd - rangeCurr + 1);

				if (len > 0) {

					this.outputStream.write(this.buffer, 0, len);
					this.outputStream.flush();

					rangeCurr += len;
					activeTimeMillis = System.currentTimeMillis();
					// Logs progress about once per mebibyte: rangeLog starts at rangeStart, so the
					// first slice logs, and the next line waits until rangeCurr reaches rangeStart
					// + 1 MiB.
					if (rangeCurr >= rangeLog) {
						rangeLog += 1024 * 1024;
						Log.d(TAG, "Send buffer: " + rangeCurr / 1024 / 1024
								+ "MB");
					}
					result = true;
				} else {
					if (!keepAlive) {
						close();
					}
					else {
						inputfile.close();
						inputfile = null;
					}
						
				}
			} catch (Exception e) {
				// Any read or write failure, such as the client hanging up, closes the whole
				// connection.
				close();
			}
		}

		return result;
	}
}

/*
 * Gives random-access reads over one media file on disk and reports its MIME type and size. When
 * the file name ends in .dse, each read undoes a byte-wise XOR on the fly. The constructor fixes
 * the size, the type and a per-file key byte from the file name and length. readRange opens the
 * file lazily on first use and keeps track of its position, so consecutive reads need no seek;
 * close releases the handle.
 */
package com.galvivia.dsexamination.video;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Locale;

public class EncryptFile {
	private File videoFile;
	private RandomAccessFile file = null;
	private long videoSize = 0;
	/**
	 * File offset just past the last read; -1 at first, so the first read seeks to its position.
	 */
	private long currPos = -1;
	private boolean encrypted = false;	

	private String mimeType = "video/mp4";

	// placeholder key
	private final byte[] sharedKey =  {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
	private byte privateKey = 0;

	public EncryptFile(File file) {
		videoFile = file;
		currPos = -1;
		videoSize = file.length();
		
		String fileName = file.getName();
		int pos = fileName.lastIndexOf(".");
		if (pos >= 0) {
			String fileType = fileName.substring(pos+1);
			if (fileType.compareToIgnoreCase("dse") == 0)
				encrypted = true;
			// Every extension, dse included, goes through the table in getMimeType; dse is not
			// listed there, so it yields application/octet-stream. A name with no dot keeps the
			// video/mp4 default.
			mimeType = getMimeType(fileType);
		}
		
		// Key byte derived from the file length, so it is fixed per file; e.g. a 311100-byte file
		// gives 311100/1037 = 300, and 300 % 256 = 44.
		privateKey = (byte)((videoSize/1037) % 256);
	}

	/**
	 * Case-insensitive lookup of a bare extension without the dot; anything not in the table falls
	 * back to application/octet-stream.
	 */
	public static String getMimeType(String fileType) {
		String mimeType = "application/octet-stream";
		String fileLowType = fileType.toLowerCase(Locale.US);

		if (fileLowType.equals("3gp") || fileLowType.equals("3gpp"))
			mimeType = "video/3gpp";
		else if (fileLowType.equals("mp4") || fileLowType.equals("m4v"))
			mimeType = "video/mp4";
		else if (fileLowType.equals("mpeg"))
			mimeType = "video/mpg";
		else if (fileLowType.equals("avi"))
			mimeType = "video/avi";

		else if (fileLowType.equals("rm"))
			mimeType = "application/vnd.rn-realmedia";
		else if (fileLowType.equals("rmvb"))
			mimeType = "application/vnd.rn-realmedia-vbr";
		else if (fileLowType.equals("wmv"))
			mimeType = "video/x-ms-wmv";
		else if (fileLowType.equals("wma"))
			mimeType = "audio/x-ms-wma";
		else if (fileLowType.equals("mp3"))
			mimeType = "audio/mpeg";
		else if (fileLowType.equals("wav"))
			mimeType = "audio/x-wav";
		else if (fileLowType.equals("ogg"))
			mimeType = "application/ogg";

		return mimeType;
	}

	public String getMimeType() {
		return mimeType;
	}

	public long getFileSize() {
		return videoSize;
	}
	
	/**
	 * Does nothing when no handle is open; an error while closing is only printed, and the handle
	 * is dropped either way.
	 */
	public void close() {
		if (file != null) {
			try {
				file.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			file = null;
		}
	}
	
	/**
	 * Reads up to buffer.length bytes starting at seekPos and returns the count. Returns 0 when
	 * seekPos is at or past the size recorded at construction; otherwise returns what
	 * RandomAccessFile.read returns, which is -1 at end of file.
	 */
	public int readRange(byte[] buffer, long seekPos) throws IOException {
		if (seekPos >= videoSize)
			return 0;
		
		if (file == null) {
			file = new RandomAccessFile(videoFile, "r");
		}
		// Skips the seek when this read continues exactly where the last one ended.
		if (currPos != seekPos)
			file.seek(seekPos);
		int len = file.read(buffer, 0, buffer.length);
		
		if (encrypted)
			decrypt(buffer, seekPos, len);
		
		currPos = seekPos + len;
		return len;
	}
	
	private byte[] decrypt(byte[] buffer, long seekPos, long bufLen) {
		for (int i=0; i<bufLen; i++) {
			// The key index uses the absolute file offset i+seekPos rather than i, so the output
			// is the same however the file is split into reads; e.g. with the 10-entry key, byte 3
			// of a read at offset 4095 uses index 4098 % 10 = 8.
			buffer[i] = (byte) (buffer[i]^sharedKey[(int) ((i+seekPos) % sharedKey.length)]^privateKey);
		}
		
		return buffer;
	}

	private static int toInt(byte[] buffer, int startPos) {
		int val = 0;
		for (int i=0; i<4; i++) {
			val += ( (buffer[startPos+i] & 0x00ff) << (i*8) );
		}
		
		return val;
	}
	
	private static short toShort(byte[] buffer, int startPos) {
		return (short) ( (buffer[startPos] & 0x00ff) + ((buffer[startPos + 1] & 0x00ff) << 8) );
	}

}

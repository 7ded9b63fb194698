/* Part of the stand-in for the app's backend server (not reachable from here): makes the files whose
 * URLs the server hands out: small PNG images, course videos in the app's encrypted ".dse" form
 * (with the MD5 value that the app checks) and an update package that is not a signed APK. */
package com.pelredor.stubserver;

import com.galvivia.dsexamination.video.EncryptFile;
import com.galvivia.dsexamination.video.MD5Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

class StubFiles {

	/** A video as served: the ".dse" bytes and the MD5 value (MD5Util.getMD5 of those bytes). */
	static class Video {
		final byte[] bytes;
		final String md5;

		Video(byte[] bytes, String md5) {
			this.bytes = bytes;
			this.md5 = md5;
		}
	}

	private static final Charset ASCII = Charset.forName("US-ASCII");

	/**
	 * Builds a video file: an MP4 "ftyp" box, then an "mdat" box filled from the video id, encrypted
	 * the way EncryptFile reads it back (its XOR scheme is its own inverse, so reading a plain file
	 * named ".dse" through EncryptFile gives the encrypted bytes). The MD5 value comes from
	 * MD5Util.getMD5(File) on the encrypted file, as VideoListActivity.verifyVideo computes it.
	 */
	static Video makeVideo(long id, int size) throws IOException {
		byte[] plain = new byte[size];
		byte[] ftyp = { 0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 0, 1, 'i', 's', 'o', 'm', 'm', 'p', '4', '1' };
		System.arraycopy(ftyp, 0, plain, 0, ftyp.length);
		int mdatSize = size - ftyp.length;
		writeInt(plain, ftyp.length, mdatSize);
		System.arraycopy("mdat".getBytes(ASCII), 0, plain, ftyp.length + 4, 4);
		byte[] filler = new byte[size - ftyp.length - 8];
		new Random(id).nextBytes(filler);
		System.arraycopy(filler, 0, plain, ftyp.length + 8, filler.length);

		File dir = Files.createTempDirectory("stubserver").toFile();
		File file = new File(dir, id + ".dse");
		try {
			writeFile(file, plain);
			byte[] encrypted = new byte[size];
			EncryptFile reader = new EncryptFile(file);
			byte[] buffer = new byte[8192];
			int pos = 0;
			while (pos < size) {
				int len = reader.readRange(buffer, pos);
				if (len <= 0) {
					break;
				}
				System.arraycopy(buffer, 0, encrypted, pos, len);
				pos += len;
			}
			reader.close();
			writeFile(file, encrypted);
			return new Video(encrypted, MD5Util.getMD5(file));
		} finally {
			file.delete();
			dir.delete();
		}
	}

	/** The update package: bytes that are no APK, so the app's signature check refuses them. */
	static byte[] makeUpdatePackage(String versionName) {
		return ("dsexamination update " + versionName + " (not a signed package)\n").getBytes(ASCII);
	}

	/** A one-colour PNG, the colour taken from the name. */
	static byte[] makePng(String name, int width, int height) {
		int rgb = name.hashCode() & 0xffffff;
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			for (int y = 0; y < height; y++) {
				raw.write(0); // filter: none
				for (int x = 0; x < width; x++) {
					raw.write(rgb >> 16 & 0xff);
					raw.write(rgb >> 8 & 0xff);
					raw.write(rgb & 0xff);
				}
			}
			ByteArrayOutputStream idat = new ByteArrayOutputStream();
			DeflaterOutputStream deflater = new DeflaterOutputStream(idat);
			deflater.write(raw.toByteArray());
			deflater.close();

			byte[] ihdr = new byte[13];
			writeInt(ihdr, 0, width);
			writeInt(ihdr, 4, height);
			ihdr[8] = 8; // bit depth
			ihdr[9] = 2; // colour type: RGB

			ByteArrayOutputStream png = new ByteArrayOutputStream();
			png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			writeChunk(png, "IHDR", ihdr);
			writeChunk(png, "IDAT", idat.toByteArray());
			writeChunk(png, "IEND", new byte[0]);
			return png.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void writeChunk(OutputStream out, String type, byte[] data) throws IOException {
		byte[] length = new byte[4];
		writeInt(length, 0, data.length);
		out.write(length);
		byte[] typeBytes = type.getBytes(ASCII);
		out.write(typeBytes);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(typeBytes);
		crc.update(data);
		byte[] crcBytes = new byte[4];
		writeInt(crcBytes, 0, (int) crc.getValue());
		out.write(crcBytes);
	}

	private static void writeInt(byte[] buffer, int pos, int value) {
		buffer[pos] = (byte) (value >>> 24);
		buffer[pos + 1] = (byte) (value >>> 16);
		buffer[pos + 2] = (byte) (value >>> 8);
		buffer[pos + 3] = (byte) value;
	}

	private static void writeFile(File file, byte[] data) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}
}

/*
 * Builds short fingerprints from MD5. The byte variant hashes its input and keeps 16 uppercase hex
 * characters. The file variant feeds it either the whole file or three sampled 10 KiB slices.
 */
package com.galvivia.dsexamination.video;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;

public class MD5Util {
	public final static String getMD5(byte[] btInput) {

		char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'A', 'B', 'C', 'D', 'E', 'F' };
		try {
		    MessageDigest mdInst = MessageDigest.getInstance("MD5");
		    mdInst.update(btInput);
		    byte[] md = mdInst.digest();
		    int j = md.length;
		    char str[] = new char[j * 2];
		    int k = 0;
		    for (int i = 0; i < j; i++) {
			byte byte0 = md[i];
			str[k++] = hexDigits[byte0 >>> 4 & 0xf];
			str[k++] = hexDigits[byte0 & 0xf];
		    }
		    
		    // Keeps hex characters 8 through 23 of the 32-character digest, that is, the middle 8
		    // digest bytes.
		    return new String(str).substring(8, 24);
		} catch (Exception e) {
		    e.printStackTrace();
		    return null;
		}
    }
    public final static String getMD5(File file)
    {
		RandomAccessFile rafile = null;
		try {
			rafile = new RandomAccessFile(file, "r");
			final int PAGE_SIZE = 1024*10;
			byte[] buffer = null;
			 
			// Files of at most 50000 bytes are hashed whole; longer ones are sampled, so two large
			// files that differ only outside the sampled slices give the same result. E.g. a
			// 1,000,000-byte file is read at offsets 0, 500000 and 989760.
			if (file.length() <= 50000) {
				buffer = new byte[(int)file.length()];
				rafile.read(buffer);
			} else {
				// larger files: hash only three pages of data
				buffer = new byte[PAGE_SIZE*3];
				//the first page of data
				rafile.read(buffer, 0, PAGE_SIZE);
		
				//middle page of data
				rafile.seek(file.length()/2);
				rafile.read(buffer, PAGE_SIZE, PAGE_SIZE);

				//last page of data
				rafile.seek(file.length()-PAGE_SIZE);
				rafile.read(buffer, PAGE_SIZE*2, PAGE_SIZE);
			}

			return MD5Util.getMD5(buffer);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (rafile != null) {
				try {
					rafile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
    	// Reached only after an exception, such as a missing file, so the caller gets null.
    	return null;
     }
}

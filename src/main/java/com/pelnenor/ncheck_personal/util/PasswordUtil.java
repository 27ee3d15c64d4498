/*
 * Turns passwords and files into MD5 digests. The password forms hash the UTF-8 or US-ASCII bytes
 * and return either lowercase hex or raw bytes, and return null when the algorithm or charset is
 * unavailable. The file form streams the file in 1 KB chunks and returns lowercase hex, passing
 * exceptions to the caller.
 */
package com.pelnenor.ncheck_personal.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class PasswordUtil {

	private static final String MD5 = "MD5";

	private static final String UTF_8 = "UTF-8";

	private PasswordUtil() {
	}

	private static final String LOG_TAG = PasswordUtil.class.getSimpleName();

	public static String convertToHash(String password) {
		MessageDigest md;
		try {
			md = MessageDigest.getInstance(MD5);
			
			byte[] md5Bytes = md.digest(password.getBytes(UTF_8));

			StringBuilder hexValue = new StringBuilder();

			for (byte md5Byte : md5Bytes) {
				// Masking with 0xFF turns a negative byte into 0–255; toHexString then gives one
				// or two digits. For example, 0x0A gives "a", padded to "0a", while -1 gives "ff".
				String tmp = Integer.toHexString(0xFF & md5Byte);

				if (tmp.length() == 1) {
					hexValue.append('0');
				}
				hexValue.append(tmp);
			}

			return hexValue.toString();
		} catch (NoSuchAlgorithmException e) {
			Log.d(LOG_TAG, e.toString());
		} catch (UnsupportedEncodingException e) {
			Log.d(LOG_TAG, e.toString());
		}

		return null;

	}
	
	public static byte[] convertToHashByteAscii(String password) {
		MessageDigest md;
		try {
			md = MessageDigest.getInstance(MD5);
			
			byte[] md5Bytes = md.digest(password.getBytes("US-ASCII"));

			// The 16 digest bytes are decoded and re-encoded as US-ASCII, and each byte maps to
			// one character, so the result still has 16 bytes.
			return new String(md5Bytes, "US-ASCII").getBytes("US-ASCII");
		} catch (NoSuchAlgorithmException e) {
			Log.d(LOG_TAG, e.toString());
		} catch (UnsupportedEncodingException e) {
			Log.d(LOG_TAG, e.toString());
		}

		return null;

	}
	
	public static String convertToHash(File file) throws NoSuchAlgorithmException, IOException {
		
			InputStream fis = new FileInputStream(file);
		      
		     byte[] buffer = new byte[1024];
		     MessageDigest complete = MessageDigest.getInstance("MD5");
		     int numRead;
		 
		         do {
		           // read() returns -1 at end of stream; counts of zero are skipped, so only real
		           // data enters the digest.
		           numRead = fis.read(buffer);
		           if (numRead > 0) {
		        	   complete.update(buffer, 0, numRead);
		     	}
		     } while (numRead != -1);
		 	Log.d(LOG_TAG, "File:" + file.getAbsolutePath());
		     fis.close();
		 
		     byte[] b = complete.digest();
		     String result = "";

		     for (int i=0; i < b.length; i++) {
		         // Adding 0x100 forces three hex digits, and dropping the first one leaves two.
		         // For example, 0x0A gives 0x10A, "10a" and then "0a".
		         result += Integer.toString( ( b[i] & 0xff ) + 0x100, 16).substring( 1 );
		     }
		     Log.d(LOG_TAG, "Result:" + result);
		     return result;
	}
}

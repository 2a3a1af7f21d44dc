/*
 * Computes MD5 either over a string's UTF-8 bytes or over a file streamed in 8 KB blocks. hex
 * renders the 16-byte digest as 32 lower-case hex characters. Any failure yields an empty string
 * rather than an exception.
 */
package com.netease.cc.record.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;

/** MD5 digests as lower-case hex. */
public class Md5 {

	public static String encode(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			return hex(md.digest(text.getBytes(Charset.forName("UTF-8"))));
		} catch (Exception e) {
			// Also reached for null text, whose getBytes throws NullPointerException.
			return "";
		}
	}

	/** The digest of the file's whole content, or "" when it cannot be read. */
	public static String getFileMD5(String path) {
		try (InputStream in = new FileInputStream(path)) {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				md.update(buffer, 0, len);
			}
			return hex(md.digest());
		} catch (Exception e) {
			return "";
		}
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Masking with 0xff turns a negative byte such as -1 into 255, printed as "ff"; %02x
			// pads 10 to "0a".
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}

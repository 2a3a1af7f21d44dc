/*
 * String and path helpers: building and splitting file paths, reading text from assets or disk,
 * joining lists, formatting byte counts and writing text to a file. StringFromFile sends paths
 * beginning with "assets" to StringFromAssets and all other paths to StringFromDisk.
 * StringFromAssets reads through NtBetaUtil.getContext, so the activity must be set there first.
 * StringFromDisk logs only when NtBetaSdk.ENABLE_LOG is true, and read failures return null
 * instead of throwing.
 */
package com.netease.betasdk.utils;

import android.util.Log;

import com.netease.betasdk.NtBetaSdk;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class NtStringUtil {
	
	public static String getFileName(String fullPath) {
		Log.i("NtBetaSdk", "getFileName:"+fullPath);
		return new File(fullPath.trim()).getName();			
	}
	
	public static String getFileDir(String fullPath) {
		return new File(fullPath.trim()).getParent();
	}
	
	public static String joinFilePath(String... paths) {		
		StringBuilder res = new StringBuilder();		
		
		// Null and empty parts are skipped, and a slash follows every part except the last index
		// unless the part already ends with one. For example, ("a","b/","c") gives "a/b/c", and
		// ("a","b",null) gives "a/b/" because "b" is not at the last index.
		int lastIndex = paths.length - 1;
		for (int i = 0; i <= lastIndex; i++) {
			if (paths[i] != null && paths[i].length() != 0) {
				res.append(paths[i]);				
				if (i < lastIndex) {
					if (!paths[i].endsWith("/")) {
						res.append("/");
					}
				}
			}			
		}	
		return res.toString();		
	}
	
	public static String convertStreamToString(InputStream is) {
		try {
			StringBuilder sb = new StringBuilder();
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
				String line = null;
				while ((line = reader.readLine()) != null) {
					// Every line, including the last, gets "\n", so the result always ends with a
					// newline and "\r\n" endings are normalised. Decoding uses the platform
					// default charset.
					sb.append(line).append("\n");
				}
				return sb.toString();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String StringFromAssets(String fullpath) {
		try {
			String filename = fullpath;
			
			if (fullpath.startsWith("assets")) {
				// replaceAll strips every "assets/" occurrence, so "assets/cfg/a.json" opens
				// "cfg/a.json". Unlike readAssetsText, the bytes are decoded with the default
				// charset.
				filename = filename.replaceAll("assets/", "");
			}
			try (InputStream is = NtBetaUtil.getContext().getAssets().open(filename)) {
				int size = is.available();
				byte[] buffer = new byte[size];
				new DataInputStream(is).readFully(buffer);
				return new String(buffer);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String StringFromDisk(String fullpath) {
		if(NtBetaSdk.ENABLE_LOG)
			Log.e("NtPatchSystem", "StringFromDisk:"+fullpath);

		File file = new File(fullpath);
		if (!file.exists()) {
			if(NtBetaSdk.ENABLE_LOG)
				Log.e("NtPatchSystem", "no file:>>>StringFromDisk:\n"+fullpath);
			return null;
		}

		// The buffer is sized to the file length converted to int and filled by a single read
		// call.
		int size = Long.valueOf(file.length()).intValue();
		byte[] buff = new byte[size];
		try (FileInputStream in = new FileInputStream(file)) {
			in.read(buff);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		String content = null;
		try {
			// If UTF-8 is unsupported, content stays null and null is returned.
			content = new String(buff, "UTF-8");
			if(NtBetaSdk.ENABLE_LOG)
				Log.e("NtPatchSystem", ":StringFromDisk:"+fullpath+", content:"+content);
		} catch (UnsupportedEncodingException e) {
			if(NtBetaSdk.ENABLE_LOG)
				Log.e("NtPatchSystem", "StringFromDisk:"+fullpath+", error:"+e.getLocalizedMessage());
			System.err.println("The OS does not support " + "UTF-8");
			e.printStackTrace();
		}
		return content;
	}
	
	
	public static String StringFromFile(String fullPath) {
		if(fullPath==null)
			return null;
		if(fullPath.startsWith("assets")){
			return StringFromAssets(fullPath);
		}
		else {
			return  StringFromDisk(fullPath);
		}		
	}
	
	public static String join(ArrayList<String> strArray, String separator) {
		// Returns null for a null or empty list.
		if(strArray == null || strArray.size() == 0)	return null;
		
		StringBuffer value = new StringBuffer();
		for (String item : strArray) {			
			value.append(item);
			value.append(separator);
		}
		// A separator is appended after every item, and the last one is cut off, e.g. ["a","b"]
		// with "," becomes "a,b," and then "a,b".
		return value.toString().substring(0, value.toString().length()-separator.length());
	}
	
	// 数据大小格式化
	public static String calculationDataWithBytes(long bytes) {
		// Uses the same thresholds as NtBetaUtil's version but with two decimals, so 1536 bytes
		// gives "1.50KB".
		String ret = null;
		if ((double) bytes > 1024.0) {
			if ((double) bytes / 1024 > 1024) {
				if ((double) bytes / 1024 / 1024 > 1024) {
					if (((double) bytes / 1024 / 1024 / 1024) > 1024) {
						ret = String.format("%.2fTB",
								(double) bytes / 1024 / 1024 / 1024 / 1024);
					} else {
						ret = String.format("%.2fGB",
								(double) bytes / 1024 / 1024 / 1024);
					}
				} else {
					ret = String.format("%.2fMB",
							(double) bytes / 1024 / 1024);
				}
			} else {
				ret = String.format("%.2fKB",
						(double) bytes / 1024);
			}
		} else {
			ret = bytes + "B";
		}
		return ret;
	}
	
	public static boolean writeToFile(String content, String path) {
		try {
			File filename = new File(path);
	        // FileWriter without append replaces any existing content. A missing parent directory
	        // makes createNewFile throw, and the method returns false.
	        if (!filename.exists()) {
	            filename.createNewFile();
	        }
	        try (BufferedWriter out = new BufferedWriter(new FileWriter(filename))) {
	            out.write(content);
	            out.flush();
	        }
	        return true;
		}catch(IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	

}

/*
 * Static helpers for an SDK that reach the host app through the shared mainActivity field.
 * Preferences, package version and name lookups, and asset reads all go through getActivity or
 * getContext, so mainActivity must be assigned before any of them runs. Alongside these sit
 * file-system helpers that test, create, move, recursively delete and measure files, MD5 hex
 * digests of strings and files, and a recursive copy of an asset tree onto disk. Most failures
 * come back as false, null, an empty string or zero rather than as thrown exceptions.
 */
package com.netease.betasdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class NtBetaUtil {
	/**
	 * Shared state for every context-dependent helper; it stays null until assigned.
	 * GetSharedPreferences checks for null, while the package and asset helpers dereference it
	 * directly.
	 */
	public static Activity mainActivity;
	
	/**
	 * Calls getApplicationContext without a null check, so this throws NullPointerException while
	 * mainActivity is unset.
	 */
	public static Context getContext() {
		return getActivity().getApplicationContext();
	}
	
	
	public static Activity getActivity() {
		return mainActivity;
	}

	/**
	 * Returns null while no activity is set, and GetSharedPreferencesEditor then returns null too;
	 * the store is named "NtBetaSdk" and opened in private mode.
	 */
	public static SharedPreferences GetSharedPreferences() {
		SharedPreferences prefs = null;
		Activity act = getActivity();
		if(act != null){
			prefs = act.getSharedPreferences("NtBetaSdk", Context.MODE_PRIVATE);
		}
		return prefs;
	}

	/**
	 * Changes made through the returned editor take effect only after the caller calls commit or
	 * apply on it.
	 */
	public static SharedPreferences.Editor GetSharedPreferencesEditor() {
		SharedPreferences.Editor edit = null;
		SharedPreferences prefs = GetSharedPreferences();
		if(prefs != null){
			edit = prefs.edit();
		}
		return edit;
	}
	
	
	/**
	 * Goes to standard output with no space before the message, e.g. ShowLog("Net", "ok") prints
	 * "[NtBetaSdk][Net]ok".
	 */
	public static void ShowLog(String TAG, String str) {
		System.out.println("[NtBetaSdk]["+TAG+"]"+str);
	}
	
	public static boolean hasNetwork () {
		return true;
	}
	
	/**
	 * Ends with a slash so callers can append a file name directly; the directory itself is not
	 * created here.
	 */
	public static String getWritablePath() {
		return (Environment.getExternalStorageDirectory().getPath() + "/betakit/");
	}
	
	
	public static String getVersionName() {  
	    // 获取packagemanager的实例  
		Activity mainActivity = NtBetaUtil.getActivity(); 
	    PackageManager packageManager = mainActivity.getPackageManager();    
	    
	    PackageInfo packInfo = null;
		Log.e("NtDeviceUtil", "NtDeviceUtil>>>getVersionName" );
	    String version = null;
		try {
			// If the lookup fails, version stays null and the method returns null.
			packInfo = packageManager.getPackageInfo(mainActivity.getPackageName(),0);
			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	/*
	 * 获取当前软件版本号
	 */
	public static String getVersionCode() {
		// versionCode stays 0 when the lookup fails, so failure yields the string "0" rather than
		// null, unlike getVersionName.
		int versionCode = 0;    
		Activity mainActivity = NtBetaUtil.getActivity();
	       try { 
	    	   versionCode = mainActivity.getPackageManager().getPackageInfo(mainActivity.getPackageName(),0).versionCode;    
	       } catch (PackageManager.NameNotFoundException e) { 
	    	   e.printStackTrace();
	       }  
	       return versionCode + "";
	}
	
	public static String getPackageName() {
		Activity mainActivity = NtBetaUtil.getActivity();
		PackageManager mPackageManager = mainActivity.getPackageManager();
		try {
			return mPackageManager.getPackageInfo(mainActivity.getPackageName(), 0).packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Reached only when the lookup throws, so callers get an empty string instead of null.
		return "";
	}
	
	/**
	 * Any package name that is not installed makes getPackageInfo throw; packageInfo then stays
	 * null and the method returns false after printing the stack trace.
	 */
	public static boolean isExistApp(String packageName)
	{
		PackageInfo packageInfo = null;
        try {
        	Context context = NtBetaUtil.getContext();
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
	}
	
	
	// 文件大小计算
	public static String calculationDataWithBytes(long bytes) {
		String ret;
		// Each level divides by 1024 again and moves up a unit only when the value is strictly
		// above 1024. So 1536 bytes gives "1.5KB", but 1048576 bytes gives "1024.0KB" rather than
		// "1.0MB". String.format uses the default locale, so the decimal separator can differ.
		if ((double) bytes > 1024.0) {
			if ((double) bytes / 1024 > 1024) {
				if ((double) bytes / 1024 / 1024 > 1024) {
					if (((double) bytes / 1024 / 1024 / 1024) > 1024) {
						ret = String.format("%.1f",
								(double) bytes / 1024 / 1024 / 1024 / 1024) + "TB";
					} else {
						ret = String.format("%.1f",
								(double) bytes / 1024 / 1024 / 1024) + "GB";
					}
				} else {
					ret = String.format("%.1f",
							(double) bytes / 1024 / 1024) + "MB";
				}

			} else {
				ret = String.format("%.1f", (double) bytes / 1024)
						+ "KB";
			}
		} else {
			ret = bytes + "B";
		}
		return ret;
	}

	public static boolean existFile(String filePath) {
		File file = new File(filePath);
		return  file.isFile();
	}

	public static boolean existDir(String dir) {
		File file = new File(dir);
		return  file.isDirectory();
	}

	public static boolean createDir(String path) {
		File folder = new File(path);
		boolean flag = false;
		// Also returns true when the directory already exists. It returns false when mkdirs fails,
		// including when the path is an existing file.
		if (!folder.isDirectory()) {
			flag = folder.mkdirs();
		} else {
			flag = true;
		}
		return flag;
	}

	/**
	 * Empties the directory through delAllFile, then removes the directory itself. The result of
	 * delete is not checked, so false comes back only when an exception is thrown. The loop body
	 * runs once.
	 */
	public static boolean deleteDir(String path) {
		boolean flag = true;
		for(int i = 0; i < 1; i++) {
			try {
				delAllFile(path);
				File myFilePath = new File(path);
				myFilePath.delete();
			} catch (Exception e) {
				e.printStackTrace();
				flag = false;
			}
		}
		return flag;
	}

	/**
	 * Returns true only when at least one subdirectory was found. Plain files are deleted with
	 * their results ignored. A missing path, a non-directory or an unreadable listing gives false.
	 */
	public static boolean delAllFile(String dir) {
		boolean flag = false;
		File file = new File(dir);
		if (!file.exists()) {
			return flag;
		}
		if (!file.isDirectory()) {
			return flag;
		}
		String[] fileList = file.list();
		if (fileList == null) { 
			return flag; 
		} 
		for (int i = 0; i < fileList.length; i++) {
			File f = null;
			// Avoids a doubled separator when dir already ends with one. The recursive calls below
			// join with "/" directly.
			if (dir.endsWith(File.separator)) {
				f = new File(dir + fileList[i]);
			} else {
				f = new File(dir + File.separator + fileList[i]);
			}
			if (f.isFile()) {
				f.delete();
			}
			if (f.isDirectory()) {
				// Clears the subdirectory first; deleteDir then runs delAllFile again on the
				// now-empty folder before deleting it.
				delAllFile(dir + "/" + fileList[i]);
				deleteDir(dir + "/" + fileList[i]);
				flag = true;
			}
		}
		return flag;
	}
	
	public static long diskOfFreeSizeMBytes() {
		return 0;
	}

	public static long diskOfAllSizeMByte() {
		return 0;
	}
	
	public static String readAssetsText(String fileName) {
		try {
			Activity mainActivity = NtBetaUtil.getActivity();
	        try (InputStream is = mainActivity.getAssets().open(fileName)) {
	            // The buffer is sized from available(), and readFully reads exactly that many
	            // bytes. The text is then decoded as UTF-8, and an IOException gives null.
	            int size = is.available();
	            byte[] buffer = new byte[size];
	            new DataInputStream(is).readFully(buffer);
	            return new String(buffer, "utf-8");
	        }
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	    return null;
	}
	
	public static boolean deleteFile(String path){
		File mFile = new File(path);
		// Directories and missing paths return false without any attempt to delete.
		if(mFile.isFile()){
			return mFile.delete();
		}
		return false;
	}
 	
	public static boolean moveFile(String oldpath, String newpath){
		File mFile1 = new File(oldpath);
		if (mFile1.isFile()) {
			File mFile2 = new File(newpath);
			// An existing target is deleted first so the rename can take its place. When there is
			// no target, its parent directories are created.
			if(mFile2.exists()){
				mFile2.delete();
			}else{
				File mFile3 = new File(mFile2.getParent());
				if(!mFile2.isDirectory()){
					mFile3.mkdirs();
				}
			}
			// The boolean from renameTo is the method's result; a missing source returns false
			// before any of this runs.
			return mFile1.renameTo(mFile2);
		}

		return false;
	}

	
	public static long getFileSize(String path){
		File mFile = new File(path);
		// Missing paths and directories both give 0, which cannot be told apart from an empty
		// file.
		if(mFile.isFile()){
			return mFile.length();
		}
		return 0;
	}
	
	/**
	 * Hashes the UTF-8 bytes and returns 32 lowercase hex characters; an empty string means the
	 * algorithm or the charset was unavailable.
	 */
	public static String md5(String value) {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
			digest.update(value.getBytes("UTF-8"));
			return bytesToHex(digest.digest());
		} catch (NoSuchAlgorithmException e) {
			return "";
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}
	
	private static String bytesToHex(byte[] bytes) {  
		  StringBuilder sb= new StringBuilder();  
	       for(int i=0;i<bytes.length;i++){  
	           // Masking with 0xFF treats the byte as unsigned, so -1 gives "ff" rather than
	           // "ffffffff". Single digits get a leading "0", so 0x0A becomes "0a" and every byte
	           // is exactly two characters.
	           String tmp=Integer.toHexString(bytes[i] & 0xFF);  
	           if (tmp.length()==1) {  
	               sb.append("0");  
	           }  
	           sb.append(tmp);  
	        }      
		return sb.toString();  
	}

	public static String fileMd5(String path) {
		StringBuilder sb= new StringBuilder();
		FileInputStream in = null;
		try {
	        File file = new File(path);
	        in = new FileInputStream(file);
	        // Maps the whole file read-only and hashes the mapping in one update. Any exception,
	        // such as a missing file, leaves sb empty, so the result is "". The stream is closed
	        // in finally on every path.
	        MappedByteBuffer byteBuffer = in.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file.length());
	        MessageDigest md5 = MessageDigest.getInstance("MD5");
	        md5.update(byteBuffer);
	        byte[] bytes = md5.digest();
	        for(byte b : bytes){
	        	 String tmp = Integer.toHexString(b & 0xFF);
		          if (tmp.length() == 1) {
		        	  sb.append("0");
		          }
		        sb.append(tmp);
	        }        
		} catch (Exception e) {
	        e.printStackTrace();
		} finally {
	        if (in != null) {
	            try {
	                in.close();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        }
	    }
		return sb.toString();
	}
	
	public static String intToString(int number) {
		return String.valueOf(number);
	}
	
	public static boolean CopyAssets(String fromDir, String toDir) {
		Log.i("NtBetaSdk", "CopyAssets: " + fromDir + "-->" + toDir);
		// Uses the global context, so mainActivity must be set; the start and the result are
		// logged around the recursive copy.
		boolean success = CopyAssets(NtBetaUtil.getContext(), fromDir , toDir);
		Log.i("NtBetaSdk", "CopyAssets end:" + success);
		return success;
	}
	
	public static boolean CopyAssets(Context context, String oldPath,String newPath) {
		Log.e("dddd", "copy:"+oldPath + " to " + newPath);
        try {
            String fileNames[] = context.getAssets().list(oldPath);// 获取assets目录下的所有文件及目录名
            // A non-empty listing is treated as a directory. The target folder is created and each
            // child is copied recursively. Any other listing is opened as a single file.
            if (fileNames.length > 0) {// 如果是目录
                File file = new File(newPath);
                file.mkdirs();// 如果文件夹不存在，则递归, 注意mkdir与mkdirs区别
                for (String fileName : fileNames) {
                    // The first failing child stops the copy and returns false; anything already
                    // written stays on disk.
                    if (!CopyAssets(context, oldPath + "/" + fileName, newPath + "/" + fileName)) {
                    	return false;
                    }
                }
            } else {// 如果是文件
                try (InputStream is = context.getAssets().open(oldPath);
                     FileOutputStream fos = new FileOutputStream(new File(newPath))) {
                    // Copies in 1024-byte chunks until read returns -1. Both streams are closed by
                    // try-with-resources, and any exception makes the method return false.
                    byte[] buffer = new byte[1024];
                    int byteCount = 0;
                    while ((byteCount = is.read(buffer)) != -1) {// 循环从输入流读取 buffer字节
                        fos.write(buffer, 0, byteCount);// 将读取的输入流写入到输出流
                    }
                    fos.flush();// 刷新缓冲区
                }
            }
        } catch (Exception e) {
        	Log.e("NtBetaSdk", "CopyAssets error:" + e);
            e.printStackTrace();
            return false;
        }

        return true;
    }
	public static long currentTime() {
		return 0;
	}
	public static String getNetworkTypeStr() {
		return "";
	}
	public static int getNetworkType() {
		return 0;
	}
	public static String getPreferencesPath()
	{
		return "";
	}

}

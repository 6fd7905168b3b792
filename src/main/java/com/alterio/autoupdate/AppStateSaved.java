/*
 * Keeps a static key/value map that mirrors a file of key=value lines at a path on storage.
 * newInstance fixes that path once and loads the file, and reset reloads it. put changes only
 * memory until refresh writes the map back. A missing file seeds the map with the LARGE package
 * type. Because refresh deletes the file whenever any value is LARGE, the LARGE state is kept as
 * the absence of the file. isWithBaseRes reports BASE only while the file exists.
 */
package com.alterio.autoupdate;

import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * 描述应用程序状态的配置文件类，即AppState.txt
 *
 */
public class AppStateSaved {
	public static final String KEY_RES_PACKAGE_TYPE = "RES_PACKAGE_TYPE";
	/**
	 * 取值：LARGE，BASE
	 */
	public static final String RES_TYPE_LARGE = "LARGE";
	public static final String RES_TYPE_BASE = "BASE";
	
	/**
	 * 基础资源版本号
	 */
	public static final String KEY_BASE_RES_VER = "BASE_RES_VER";

	public final static String APP_STATE_FILENAME = "config" + File.separator + "AppState.txt";

	private static String path;

	/**
	 * Shared by every static method here, whether or not newInstance has run.
	 */
	private static HashMap<String, String> kvs = new HashMap<String,String>();
	private static AppStateSaved instance = null;

	private AppStateSaved() {
		
	}
	
	/**
	 * Only the first call sets the path and loads the file. Later calls with a different path are
	 * ignored.
	 */
	public static void newInstance(String sdPath, String baseDir) {
		if (instance == null) {
			instance = new AppStateSaved();
			instance.readAppStateConfig(sdPath, baseDir);
		}
	}
	
	public static int getInt(String key) {
		String v = kvs.get(key);
		// A missing or empty value gives 0. Any other value must parse as an int.
		return (v == null || v.equals("")) ? 0 : Integer.valueOf(v);
	}

	public static String getString(String key) {
		return kvs.get(key);
	}

	public static void put(String key, String value) {
		kvs.put(key, value);
	}
	public static void put(String key, int value) {
		kvs.put(key, ""+value);
	}
	public static void reset() {
		kvs.clear();
		// Keeps the path set by newInstance. If that has not run, the path is null and nothing is
		// loaded.
		readAppStateConfig();
	}
	/**
	 * 读文件内容
	 * 说明：
	 * 	1.含有“#”的行会被跳过
	 * 	2.若文件不存在，则写入默认值。
	 */
	private  void readAppStateConfig(String sdPath, String baseDir) {
		path = sdPath + baseDir + APP_STATE_FILENAME;
		readAppStateConfig();
	}
	
	private static void readAppStateConfig() {
		FileInputStream is = null;
		DataInputStream dis = null;
		boolean isOpened = false;
		boolean disOpened = false;
		try {
			Log.d("Unity", "AppStateSaved的路径: " + path);
			if (path != null && !"".equals(path)) {
				File file = new File(path);
				if (file.exists()) {
					Log.d("Unity", "AppStateSaved文件存在");
					is = new FileInputStream(file);
					isOpened = true;
					dis = new DataInputStream(is);
					disOpened = true;
					for (String line = null; (line = dis.readLine()) != null;) {
						// A '#' anywhere skips the whole line, so no stored value can contain '#'.
						if (line.trim().equals("") || line.startsWith("#")
								|| line.contains("#")) {
							continue;
						}
						// Only the first two parts are kept. "A=B=C" stores A->B, and "A=" splits
						// to one part and is dropped.
						String[] arr = line.split("=");
						if (arr.length >= 2) {
							kvs.put(arr[0], arr[1]);
						}
					}
				} else{
					initAndcreate();
				}
			}
		} catch (IOException e) {
		} finally {
			try {
				if (isOpened) {
					is.close();
				}
				if (disOpened) {
					dis.close();
				}
			} catch (IOException e) {
			}
		}
	}

	/**
	 * 初始化
	 */
	private static void initAndcreate(){
		kvs.put(KEY_RES_PACKAGE_TYPE, RES_TYPE_LARGE);
		refresh();
	}
	public static void refresh(){
		 // With no path or an empty map, the file on disk is left as it is.
		 if(path == null || "".equals(path) || kvs.size() == 0){
			 return;
		 }
		 StringBuilder sb = new StringBuilder();
		 File file = new File(path);
		 for(String key : kvs.keySet()){
			 // Any LARGE value deletes the file and writes nothing, whatever else the map holds.
			 // For example, {RES_PACKAGE_TYPE=BASE, BASE_RES_VER=3} writes two lines, but setting
			 // the type to LARGE removes the file.
			 if(kvs.get(key).equals(RES_TYPE_LARGE)){//LARGE类型不用记录
				 //移除以前存在的文件
				 if(file.exists()){
					 file.delete();
				 }
				 return;
			 }
			 sb.append(key).append("=").append(kvs.get(key)).append("\r\n");
		 }
		 FileOutputStream fos = null;
		 try {
			// Opening without append replaces the whole file with the current map.
			fos = new FileOutputStream(file);
			fos.write(sb.toString().getBytes("UTF-8"));
			fos.flush();
		} catch (IOException e) {
		}finally{
			if(fos != null){
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
	}
	/**
	 * 删除AppState.txt文件
	 */
	public static void deleteAppStateFile() {
		// Relies on the path set by newInstance.
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}
	/**
	 * 安装包是否带有base资源
	 * @return
	 */
	public static boolean isWithBaseRes() {
		if (instance == null) {
			return false;
		}
		File file = new File(path);
		// Without the file, the state counts as LARGE, so this returns false even if the map says
		// BASE.
		if (file.exists()) {
			String value = AppStateSaved.getString(AppStateSaved.KEY_RES_PACKAGE_TYPE);
			if (value != null) {
				return value.equals(AppStateSaved.RES_TYPE_BASE);
			}
		}
		return false;
	}

}

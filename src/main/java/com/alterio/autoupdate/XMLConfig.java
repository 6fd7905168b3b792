/*
 * Holds the update settings as public fields that other update classes read and write directly,
 * for example ApkTempFile from DownLoadMgr and curresver from UnZipTask.
 */
package com.alterio.autoupdate;

import com.alterio.util.CommonUtils;

/**
 * 版控文件中的更新配置，由AutoUpdate.InitVariable填写
 */
public class XMLConfig {
	public String verurl;
	public String testverurl;
	/** 资源目录，以"/"开头和结尾；读取版控文件之前为"/" */
	public String dirbase = "/";
	public int curresver;
	public int svrapkver;
	public int svrresver;
	public int allresver;
	public String apkurl;
	public String resurl;
	public String md5Apk;
	public String md5AllRes;
	public String[] md5Res;
	public String serverip;
	public int section;
	public String[] sectionName;
	public String[] sectionIp;
	public String apkUrlBase;
	public String md5ApkBase;
	public String extResUrl;
	public String md5ExtResAll;
	public String baseResUrl;
	public String md5BaseResAll;
	public int baseResVersionUpdated;
	public int baseResVersionAll;
	/** 版控文件没有基础包资源时，仍可填写其第0项 */
	public String[] md5BaseResUpdated = new String[1];
	public int iver;
	public String UploadIp;
	public String UploadPort;
	public String DownloadIp;
	public String DownloadPort;
	public String picurl;
	public int picsize;
	public String[] md5Pic;
	public int nIsServerMaintain;
	public String strServerMaintain;
	public int nIsServerOpen;
	public String strServerOpen;
	/**
	 * Absolute path of a finished .apk download, set by DownLoadMgr before installation is
	 * flagged.
	 */
	public String ApkTempFile;

	/**
	 * Valid only when CommonUtils.isEmpty rejects neither resurl nor dirbase.
	 */
	public boolean IsConfigValid() {
		return !CommonUtils.isEmpty(resurl) && !CommonUtils.isEmpty(dirbase);
	}

	/**
	 * 分步资源包的地址前缀，其后接 N.zip
	 */
	public String GetResUrl() {
		return resurl;
	}
}

/*
 * Runs the start-up update flow for a Unity-hosted Android game: it checks storage, reads an
 * optional local override of the version-control URL, then on a background thread fetches and
 * parses the server's version XML into the shared static XMLConfig. Each outcome is posted as a
 * message code to mHandler, which chooses between server selection, a connection-failure alert,
 * first-run asset extraction, resource patch download, APK update and finally the Unity callback
 * that starts the game. Downloads and unzips are Task objects queued on the ResourceLoader
 * singleton, which is handed mHandler so it can post back here. The static fields activity,
 * config, dialog and resPath are shared by instances and static helpers, so a constructor must run
 * before getSDPath or any helper that touches activity. Local state lives as small text files
 * under getSDPath() + config.dirbase + "config/".
 */
package com.alterio.autoupdate;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.util.Log;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.alterio.common.activity.BaseActivity;
import com.alterio.common.config.AppConfig;
import com.alterio.common.inface.SDKManager;
import com.alterio.util.CommonUtils;
import com.alterio.util.DDLLog;
import com.alterio.util.FileUtils;
import com.alterio.util.PreferencesUtil;
import com.alterio.util.Strings;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint({"HandlerLeak", "NewApi"})
public class AutoUpdate {
	// Static and assigned by both constructors, so the most recently constructed instance decides
	// which activity every static helper (dialogs, storage lookup, APK install) uses.
	public static BaseActivity activity = null;
	// Chunk size for reading the small text files in ReadVersionUrl, ReadLocalVer and
	// DeleteTempApkFile.
	int BUFF_SIZE = 1024;
	// Shared holder for both version URLs and every value parsed from the server XML; InitVariable
	// can replace it with a new object when switching to the review server, so code must read
	// AutoUpdate.config each time instead of keeping a reference.
	public static XMLConfig config;
	// Properties parsed from the version XML; stays null until InitVariable parses successfully,
	// which getProperties checks.
	private Properties pro;

	// Set by IsContinueDownLoad to the resume record of the file being checked, or to null when no
	// record could be loaded.
	public static Config downloadxml; // //---the downloadxml is class of the
										// DownLoadXml
	static WelcomeLoadingView dialog = null;
	// Task queue built by resUpdate; createDownLoadTask adds tasks in pairs, an even id for the
	// download and the next odd id for its unzip.
	private Vector<Task> allTask = new Vector<Task>();
	ProgressDialog proDialog = null;
	private static Context context = null;
	// Cache for the resolved resource root; empty means unresolved, and getSDPath fills it on
	// first use.
	private  static String resPath = "";

	static String DATA_PATH = "";
	static String MKDIR = "";
	static String Version_Path = "";
	// Set when the extension package download is started through message 10000039; the completion
	// branch of 10000015 reads it to notify Unity instead of starting the game.
	static boolean extpackageDownloading = false;

	static String fromVersionDir = "";
	static String channel;
	private boolean apkUnzipable;
	// When true at the end of a completed load, the handler installs the downloaded APK instead of
	// starting the game.
	static boolean needInstallApk = false;
	private static final String TAG = "AutoUpdate";
	
	// 100 000 ms connect and 300 000 ms read timeouts.
	static final int TIMEOUT_CONNECT = 1000 * 100;
	static final int TIMEOUT_READ = 1000 * 300;
	static String _iMkDirs[]; // 要求创建的目录列表

	// 30 000 ms each, applied to the probe connection InitVariable opens to the version URL.
	static final int AUTOUPDATE_TIMEOUT_CONNECT = 1000 * 30;
	static final int AUTOUPDATE_TIMEOUT_READ = 1000 * 30;

	/**
	 * //---constructor without params from unity for global apk
	 */
	public AutoUpdate(BaseActivity activity, int _nAppIconID, String  verUrl,String testVerUrl,Context context) {
		// Assigning through this still writes the static field, so it is shared by all instances.
		this.activity = activity;
		// Created only once; a later constructor keeps earlier parsed fields and overwrites only
		// the two URLs.
		if (config == null) {
			config = new XMLConfig();
		}
		config.verurl = verUrl;
		config.testverurl = testVerUrl;
		AutoUpdate.context = context;
		DDLLog.I(activity, "正式服版控地址: "+verUrl + "----审核服版控地址: "+testVerUrl, TAG);
	} // end constructor

	/**
	 * //---constructor with params from unity for domestic apk
	 */
	public AutoUpdate(BaseActivity activity, int _nAppIconID, String  verUrl,String testVerUrl,Context context,String _channel) {
		this.channel = _channel;
		this.activity = activity;
		if (config == null) {
			config = new XMLConfig();
		}
		config.verurl = verUrl;
		config.testverurl = testVerUrl;
		AutoUpdate.context = context;
		DDLLog.D(activity, "正式服版控地址: "+verUrl +" 审核服版控地址: "+testVerUrl+"平台标识: "+_channel, TAG);
	} // end constructor

	//---Check() is called by unity
	public void Check() {
		Log.d(TAG, "---Check()---");
		// Without mounted external storage a box is shown whose OK button exits the process, so
		// the update never starts.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			DDLMessageBox(activity.getResources().getString(ResourceUtil.getStringId(activity,"ddl_no_sdcard")));
		} else {
			// getAvailableMemorySize() without arguments reports free RAM in MB, not storage;
			// below 200 only a toast appears and the flow still continues.
			if(getAvailableMemorySize()<200){
				Toast.makeText(activity, activity.getResources().getString(ResourceUtil.getStringId(activity,"ddl_money_short")), Toast.LENGTH_SHORT).show();
			}
			Begin();
		}
	}

	/**
	 * //---Begin() is called by Check()
	 */
	private void Begin() {
		Log.d(TAG, "---begin()---");
		// ReadVersionUrl fails only on an IOException; a missing urlxml.txt still counts as
		// success and keeps the constructor's URL, while a file holding only whitespace leaves
		// verurl empty and lands here too.
		if (!ReadVersionUrl() || config.verurl.equals("")){
			DDLMessageBox(activity.getResources().getString(ResourceUtil.getStringId(activity,"ddl_connection_timeout")));
		}else{
			// The network fetch runs off the UI thread, and InitVariable reports back only through
			// mHandler messages.
			InitVariableInThread();
		}
	}

	/**
	 * Start()
	 */
	private void Start() {
		Log.d(TAG, "---Start()---");
		boolean allExists = isAllExists(activity);
		Log.i(TAG, "---是否存在baseall---" + allExists);
		// A bundled full zip in the assets plus a missing first-run marker triggers extraction
		// first; the 10000015 handler branch then writes the marker and calls Start again, so the
		// second pass goes to resUpdate.
		if (allExists && isFirst()) {
			Log.i(TAG, "---新用户首次大、中包解压任务---");
			this.copyAssetsResToSdCard();
		} else {
			Log.i(TAG, "---新用户小包---");
			this.resUpdate();
		}
	}

	/**
	 * //---called from Start() and mHandler
	 */
	public void resUpdate() {
		Log.d(TAG, "---resUpdate()---");
		boolean needUpdate = false;
		Log.i(TAG, "---resUpdate更新资源===");
		// Fills config.curresver from version8.txt, writing 0 when the file is missing.
		if (ReadLocalVer()) {// 获得本地的号码
			DDLLog.I(activity, "version8.txt是否存在: " + ReadLocalVer(), TAG);
			if(config.IsConfigValid()){
				// ----检查是否需要更新,true:需要更新apk,false:不需要更新apk
				if (getCurrentVersion() < config.svrapkver) {
					String mApkUrl = getAppUrl();
					if(mApkUrl!= null && mApkUrl.contains("play.google.com") && !mApkUrl.endsWith(".apk")){
						mHandler.sendEmptyMessage(10000082);
						return;
					}
				}
				//---删除临时文件
				DeleteTempApkFile();
				String resUrl;
				// Advanced by 2 per createDownLoadTask call because each call uses taskId and
				// taskId + 1.
				int taskId = 0;
				// With base resources the target is baseResVersionUpdated, otherwise svrresver;
				// the same choice is made in getResVersionSub, getResUrl and the 10000015 check.
				int resversion = AppStateSaved.isWithBaseRes() ?
						config.baseResVersionUpdated : config.svrresver;
				Log.i(TAG, "---当前资源版本号---" + config.curresver + "---服务器资源版本号---" + resversion);
				// ----检查是否需要更新资源？
				if (config.curresver < resversion) {
					needUpdate = true;
					resUrl = getResUrl(config.curresver);
					Log.i(TAG, "---资源下载路径---" + resUrl);
					// A full-package URL becomes one download/unzip pair.
					if (resUrl.endsWith("all.zip") || resUrl.endsWith("baseall.zip")) {
						createDownLoadTask(taskId, resUrl);
						taskId += 2;
					} else {
						// Incremental path, one pair per version step. Example: curresver 5,
						// svrresver 8, allresver at most 5 gives versionSub 3 and the URLs
						// config.GetResUrl() followed by 6.zip, 7.zip and 8.zip, with task ids
						// 0/1, 2/3 and 4/5.
						int versionSub = getResVersionSub();
						for (int subIndex = 0; subIndex < versionSub; subIndex++) {
							resUrl = getResUrl(config.curresver + subIndex);
							createDownLoadTask(taskId, resUrl);
							taskId += 2;
						}
					}
				}
				// ----检查是否需要更新apk
				if (getCurrentVersion() < config.svrapkver) {
					// An outdated APK with no URL is fatal: the box exits the process on OK.
					if(CommonUtils.isEmpty(config.apkurl)){
						DDLMessageBox(activity.getResources().getString(ResourceUtil.getStringId(activity,"ddl_apk_url_error")));
						return;
					}
					Log.d("DDLLog", "AutoUpdate:222 "+getAppUrl());
					String mApkUrl = getAppUrl();
					// Only URLs ending in .apk or containing cdn are queued; any other URL adds no
					// task, so if resources are current too needUpdate stays false and the game
					// starts. The APK task takes the next id after the resource pairs.
					if(mApkUrl!= null && (mApkUrl.endsWith(".apk") || mApkUrl.contains("cdn"))){
						needUpdate = true;
						Task task = new DownloadTask(taskId, getAppUrl());
						task.tipText = activity.getResources().getString(ResourceUtil.getStringId(activity,"ddl_updating_main"));
						allTask.add(task);
					}
				}
				// ----是否需要更新资源？
				if (needUpdate) {
					Log.d(TAG, "---是否需要更新---" + needUpdate);
					showWaitDialog("");
					// The loader receives the queue and mHandler so its results arrive back in
					// handleMessage.
					ResourceLoader loader = ResourceLoader.getInstance();
					loader.init(allTask, mHandler);
					loader.start();
				} else {
					// Nothing to download, so the game is entered directly.
					StartMainGame();// 进入主线
				}
			}else {
				DDLMessageBox(activity.getResources().getString(ResourceUtil.getStringId(activity,"ddl_boot_configuration_errors")));
			}
		}else {
			DDLMessageBox(activity.getResources().getString(ResourceUtil.getStringId(activity,"ddl_local_res_error")));
		}
	}

	/**
	 * @param updateType
	 */
	public void confirmUpdateAPKFromGP(final int updateType) {
		// Both buttons end in System.exit(0); confirming with code 10000082 first opens the store
		// page, so the outdated app never continues past this dialog.
		new AlertDialog.Builder(activity)
		.setTitle(activity.getResources().getString(ResourceUtil.getStringId(activity,"ddl_prompt")))
		.setIcon(ResourceUtil.getDrawableId(activity,"app_icon"))
		.setMessage(activity.getResources().getString(ResourceUtil.getStringId(activity,"ddl_new_gp_apk_update")))
		.setPositiveButton(activity.getResources().getString(ResourceUtil.getStringId(activity,"ddl_confirm")), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
				switch (updateType) {
				case 10000082:
					googleAPKDownload();
					break;
				default:
					break;
				}
				System.exit(0);
			}
		})
		.setNegativeButton(activity.getResources().getString(ResourceUtil.getStringId(activity,"ddl_cancel")), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
				System.exit(0);
			}
		})
		.show();
	}

	/**
	 * @description  GooglePlay下载
	 */
	private void googleAPKDownload() {
		// Uses Unity's current activity rather than the stored activity field.
		Context mContext = UnityPlayer.currentActivity;
		String appPackageName = mContext.getPackageName();
		try {
			mContext.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id="+appPackageName)));
		} catch (ActivityNotFoundException anfe) {
			String url = config.apkurl;
			mContext.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse(url)));
		}
	}
	
	// Restarts the loader with whatever queue it was last given through init, so an earlier init
	// call is required.
	public void confirmUpdate() {
		ResourceLoader loader = ResourceLoader.getInstance();
		showWaitDialog("");
		loader.start();
		dialog.showProcess();
	}

	/**
	 * @param taskId
	 * @param resUrl
	 */
	void createDownLoadTask(int taskId, String resUrl) {
		Task downloadResTask = new DownloadTask(taskId, resUrl);
		downloadResTask.tipText = activity.getResources().getString(ResourceUtil.getStringId(activity,"ddl_updating_res"));
		allTask.add(downloadResTask);

		String zipPath = DownloadTask.getSavePath(resUrl);
		File zipFile = new File(zipPath);
		Task unZipTask = new UnZipTask(taskId + 1, zipFile, getSDPath() + config.dirbase);
		unZipTask.needTaskId = downloadResTask.taskId;
		unZipTask.tipText = activity.getResources().getString(ResourceUtil.getStringId(activity,"ddl_extract"));
		allTask.add(unZipTask);
	}

	private void createExtpackageDownloadTask() {
		// Clears the main queue so the extension package is the only pair, with ids 0 and 1.
		allTask.clear();
		showWaitDialog("");
		createDownLoadTask(0, config.extResUrl);
		ResourceLoader loader = ResourceLoader.getInstance();
		loader.init(allTask, mHandler);
		// Starts without the loader's confirmation step, then lets a cancel on the loading view
		// ask whether to abort.
		loader.setNeedConfirm(false);
		loader.start();
		addCancelExtPackageListener();
		dialog.showProcess();
	}

	private void addCancelExtPackageListener() {
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface arg0) {
				cancelExtPackageMessageBox();
			}
		});
	}
	
	// Number of incremental zips needed, target minus current; for example baseResVersionUpdated
	// 12 and curresver 9 gives 3.
	private int getResVersionSub() {
		return AppStateSaved.isWithBaseRes() ? config.baseResVersionUpdated- config.curresver
				: config.svrresver - config.curresver;
	}
	
	private String getResUrl(int curresver){
		return AppStateSaved.isWithBaseRes() ? getBaseResUrl(curresver) : getAllResUrl(curresver);
	}
	
	private String getAllResUrl(int curresver){
		String _strResUrl;
		// Compares config.curresver, not the parameter, so within resUpdate's loop every step
		// makes the same full-or-incremental choice. Example: allresver 10 and curresver 7 selects
		// allresurl, which InitVariable copied into AppConfig.
		if (config.curresver < config.allresver) {
			// ----更新整个包ZIP（全量更新）
			_strResUrl = AppConfig.getInstance().getProperty("allresurl");
		} else {
			// ----获得当前版本的下一个版本,然后对比,有一个相差1个整数的版本差
			_strResUrl = config.GetResUrl() + Integer.toString(curresver + 1) + ".zip";
		}
		return _strResUrl;
	}
	
	private String getBaseResUrl(int curresver){
		String _strResUrl;
		// Same rule against baseResVersionAll; incremental names look like baseResUrl +
		// "base5.zip" for curresver 4.
		if(config.curresver < config.baseResVersionAll) {
			// ----更新整个包ZIP（全量更新）
			_strResUrl = AppConfig.getInstance().getProperty("baseallresurl");
		}else {
			// ----获得当前版本的下一个版本,然后对比,有一个相差1个整数的版本差
			_strResUrl = config.baseResUrl + "base" + Integer.toString(curresver + 1) + ".zip";
		}
		return _strResUrl;
	}
	
	private String getAppUrl() {
		return config.apkurl;
	}

	/**
	 * //---Start Init Application Thread
	 */
	private void InitVariableInThread() {
		try {
			// InitVariable's exceptions are swallowed inside run, so an exception escaping it
			// would send no handler message.
			new Thread(new Runnable() {
				public void run() {
					try {
						InitVariable();
					} catch (Exception e) {
					}
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * ------同步方法：InitVariable(获取游戏各项配置信息，版控地址、资源地址、apk地址) 
	 */
	private void InitVariable() {
		String strURLVersion = config.verurl;//---version.xml在服务器上的地址
		Log.e(TAG, "---读取版控地址---" + strURLVersion);
		DDLLog.I(activity, "---读取版控地址---"+ strURLVersion, TAG);
		// A URL that is not http or https posts 10000011, which shows the connection-failed alert.
		if (!URLUtil.isNetworkUrl(strURLVersion)) {
			Log.e(TAG,"AutoUpdate:strURLVersion: " + strURLVersion+ "isNetworkUrl: "+ URLUtil.isNetworkUrl(strURLVersion));
			mHandler.sendEmptyMessage(10000011);
		} else {
			try {
				// Probe connection that only confirms the server answers; ParseXML later fetches
				// the same URL on its own connection, which is why this one is disconnected before
				// parsing.
				URL url = new URL(strURLVersion);//---检查服务器是否可以连上version.xml
											
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();//---openConnection是建立连接
				// Asks the server for an uncompressed body.
				conn.setRequestProperty("Accept-Encoding", "identity");
				conn.setUseCaches(false);// ---不使用缓存
				// 设置连接超时的时间(自动更新)
				conn.setConnectTimeout(AUTOUPDATE_TIMEOUT_CONNECT);
				// 设置读取数据超时时间(自动更新)
				conn.setReadTimeout(AUTOUPDATE_TIMEOUT_READ);
				conn.connect();// ---连接远程地址
				InputStream is = conn.getInputStream();// ---获取服务端返回的流
				if (is == null) {
					mHandler.sendEmptyMessage(10000011);
				} else {
					conn.disconnect(); // ---ParseXML读取自己的连接
					ParseXML parser = new ParseXML();
					try {
						parser.parse(strURLVersion); // ---解析XML文件,读取相关信息
					} catch (Exception e) {
						mHandler.sendEmptyMessage(10000011);
						return;
					}
					pro = parser.getProps(); // ----返回到VersionInfo对象
					// AppConfig receives the same properties; getAllResUrl and getBaseResUrl read
					// allresurl and baseallresurl from it.
					AppConfig.getInstance().setProperties(pro);
					
					// parseInt on a missing key throws NumberFormatException, which the outer
					// catch turns into 10000011; allresver, resver, ismaintain, isopen, apkver,
					// section and iver must all be present and numeric.
					config.allresver = Integer.parseInt(pro
							.getProperty("allresver"));
					Downloader._CURDOWNLOAD = Integer.parseInt(pro
							.getProperty("resver"));
					
					config.nIsServerMaintain = Integer.parseInt(pro
							.getProperty("ismaintain"));
					config.strServerMaintain = pro
							.getProperty("strmaintain");
					config.nIsServerOpen = Integer.parseInt(pro
							.getProperty("isopen"));
					
					config.strServerOpen = pro
							.getProperty("stropen");
					config.svrapkver = Integer.parseInt(pro
							.getProperty("apkver"));
					config.svrresver = Integer.parseInt(pro
							.getProperty("resver"));
					config.apkurl = pro
							.getProperty("apkurl");
					config.resurl = pro
							.getProperty("resurl");
					config.dirbase = pro
							.getProperty("dirbase");
					config.md5Apk = pro
							.getProperty("md5apk");
					config.md5AllRes = pro
							.getProperty("md5allres");
	
					// One MD5 per resource version, indexed 0 to svrresver from keys md5res0
					// onward; resver 3 gives four entries.
					config.md5Res = new String[config.svrresver + 1];
					for (int i = 0; i <= config.svrresver; i++) {
						config.md5Res[i] = pro
								.getProperty("md5res"
										+ Integer.toString(i));
					}
					// Must run before resUpdate, because AppStateSaved.isWithBaseRes drives every
					// base-versus-full choice there.
					AppStateSaved.newInstance(getSDPath(), config.dirbase);
					
					config.serverip = pro
							.getProperty("serverip");
					config.section = Integer.parseInt(pro
							.getProperty("section"));
					// Clamped to at least 1 so the section arrays always have index 1, which the
					// single-section branch reads.
					if (config.section <= 0) {
						config.section = 1;
					}
	
					// Section arrays are 1-based; index 0 is left null.
					config.sectionName = new String[config.section + 1];
					for (int i = 1; i <= config.section; i++) {
						config.sectionName[i] = pro
								.getProperty("sectionname"
										+ Integer.toString(i));
					}
	
					config.sectionIp = new String[config.section + 1];
					for (int i = 1; i <= config.section; i++) {
						config.sectionIp[i] = pro
								.getProperty("sectionip"
										+ Integer.toString(i));
					}
	
					config.apkUrlBase = pro
							.getProperty("apkurlbase");
					config.md5ApkBase = pro
							.getProperty("md5apkbase");
	
					// 扩包资源
					if (pro.containsKey("extresurl")) {
						config.extResUrl = pro
								.getProperty("extresurl");
						config.md5ExtResAll = pro
								.getProperty("extmd5");
					}
	
					/**
					 * 基础包扩展资源
					 */
					if(pro.containsKey("baseresurl")){
						config.baseResUrl = pro.getProperty("baseresurl");
						config.md5BaseResAll = pro.getProperty("basemd5allres");
						config.baseResVersionUpdated = Integer.valueOf(pro.getProperty("baseresver").trim());
						config.baseResVersionAll = Integer.valueOf(pro.getProperty("baseallresver").trim());
						config.md5BaseResUpdated = new String[config.baseResVersionUpdated + 1];
					}
					// Fills basemd5res0 through basemd5resN, N being baseResVersionUpdated.
					for (int i = 0; i <= config.baseResVersionUpdated; i++) {
						config.md5BaseResUpdated[i] = pro.getProperty("basemd5res" + i);
					}
					
					// 审核服需要更新的版本号
					config.iver = Integer.parseInt(pro
							.getProperty("iver"));
	
					config.UploadIp = pro.getProperty("uploadip");
					config.UploadPort = pro.getProperty("uploadport");
					config.DownloadIp = pro.getProperty("downloadip");
					config.DownloadPort = pro.getProperty("downloadport");
					// picurl
					if (pro.containsKey("picurl")) {
						config.picurl = pro.getProperty("picurl");
						if (pro.containsKey("picsize")) {
							config.picsize = Integer.parseInt(pro
									.getProperty("picsize"));
						} else {
							config.picsize = 0;
						}
						config.md5Pic = new String[config.picsize + 1];
						for (int i = 1; i <= config.picsize; i++) {
							config.md5Pic[i] = pro
									.getProperty("md5pic"
											+ Integer.toString(i));
						}
					}
					// 审核服控制
					int nCurApkVer = getCurrentVersion();
					// 审核服控制：如果当前本地APK版本比线上正式服大iver个，则展示另外一套版控信息
					if (nCurApkVer - config.svrapkver >= config.iver) {
						String testverurl = config.testverurl;

						// ----重新加载审核服版本信息
						config = new XMLConfig();
						config.verurl = testverurl;

						mHandler.sendEmptyMessage(10000029);
					} else {
						Log.d("Unity", "version=" + config.verurl);
						// Runs the leftover-zip cleanup once per resource root; cleanBadFiles
						// writes config/clean.txt so later launches skip it.
						if(isClean()) cleanBadFiles();
						// Writes "yes" to BaseActivity.filePath when BaseActivity.isFirstInstalled
						// is empty.
						if(CommonUtils.isEmpty(BaseActivity.isFirstInstalled)) FileUtils.writeToFile("yes", BaseActivity.filePath,false);
						
						// A single section takes sectionIp[1] and continues with 10000028; several
						// sections send 10000010, which does nothing, so the flow waits for
						// selectServerSuccess.
						if (config.section <= 1) {
							config.serverip = config.sectionIp[1];// ----服务器地址
							mHandler.sendEmptyMessage(10000028);
						} else {
							mHandler.sendEmptyMessage(10000010);
						}
					}
				}
			} catch (Exception e) {// ---连接异常
				e.printStackTrace();
				mHandler.sendEmptyMessage(10000011);
			}

		}
	}

	// Null before a successful parse or for a key the XML did not contain.
	public String getProperties(String key) {
		if (pro != null)
			return (String) pro.get(key);
		else
			return null;
	}

	/**
	 * * //---方法名：ReadVersionUrl 读取本地SD卡里的版控URL
	 */
	private boolean ReadVersionUrl() {
		FileInputStream istream = null;
		ByteArrayOutputStream ostream = null;
		try {
			Log.d(TAG, "---ReadVersionUrl()---");
			//---urlxml.txt
			File ret = new File(getSDPath() + config.dirbase
					+ "config/urlxml.txt");
			Log.d(TAG, "file: " + ret);
			if (ret.exists()) {
				istream = new FileInputStream(ret);
				if (istream != null) {
					int len = 0;
					byte[] buffer = new byte[BUFF_SIZE];
					ostream = new ByteArrayOutputStream();
					while ((len = istream.read(buffer)) != -1) {
						ostream.write(buffer, 0, len);
					}
					// ReplaceBlank removes every whitespace character, so a trailing newline or
					// spaces in the file do not end up in the URL.
					config.verurl = ReplaceBlank(new String(ostream.toByteArray()));
					Log.d(TAG, "AutoUpdate:" + config.verurl);
					istream.close();
					ostream.close();
				}
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 保存本地的版本号 即把获得的version8.txt文件到本地-SD..../config/version8.txt"
	 */
	public static boolean SaveLocalVer() {
		FileOutputStream fos = null;
		boolean success = false;
		try {
			//---version8.txt文件
			fos = new FileOutputStream(getRealFileName(getSDPath()
					+ config.dirbase, "config/version8.txt"));
			if (fos != null) {
				Log.d(TAG, "SaveLocalVer:" + Integer.toString(config.curresver).getBytes());
				fos.write(Integer.toString(config.curresver).getBytes());//--- 即字符串转换成字节数组 
				fos.close();
			}
			success = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * //读取本地的版本号
	 */
	private boolean ReadLocalVer() {
		// Cases: missing file sets 0 and returns whether writing it succeeded; empty or
		// whitespace-only content gives 0; non-numeric content gives 0; " 12\n" gives 12. Only an
		// IOException returns false.
		FileInputStream istream = null;
		ByteArrayOutputStream ostream = null;
		boolean success = false;
		try {
			File ret = new File(getSDPath() + config.dirbase+ "config/version8.txt");
			Log.d(TAG, "---version8文件路径---"+ ret);
			DDLLog.I(activity, "version8文件路径： "+ ret, TAG);
			String nVersion = "";// ---读取SD卡版本号
			if (ret.exists()) {
				istream = new FileInputStream(ret);
				if (istream != null) {
					int len = 0;
					byte[] buffer = new byte[BUFF_SIZE];
					ostream = new ByteArrayOutputStream();
					while ((len = istream.read(buffer)) != -1) {
						ostream.write(buffer, 0, len);
					}
					nVersion = new String(ostream.toByteArray());
					nVersion = ReplaceBlank(nVersion);
					Log.d(TAG, "---version8.txt中的资源版本号---" + nVersion);
					DDLLog.I(activity, "version8.txt中的资源版本号: "+ nVersion, TAG);
					if ((nVersion == null) || ("".equals(nVersion))
							|| (nVersion.length() <= 0)) {// 读出来的是空
						config.curresver = 0; // 本地版本号,即version8.txt的版本号
					} else {
						try {
							config.curresver = Integer.parseInt(nVersion); // 读出来的字符串转换成整数型
							DDLLog.I(activity, "获取当前资源版本号: "+ config.curresver, TAG);
						} catch (Exception e) {
							config.curresver = 0;
							Log.d(TAG, "---获取到的当前资源版本号是乱码---" + nVersion);
							DDLLog.I(activity, "ReadLocalVer config.curresver numberformat exception:"+nVersion, TAG);
						}
					}
					istream.close();
					ostream.close();
				}
				
				success = true;
			} else {
				config.curresver = 0;
				success = SaveLocalVer();
			}
		} catch (IOException e) {
			return false;
		}
		return success;
	}

	/**
	 * //方法：获取当前包的版本号
	 * 
	 */
	private int getCurrentVersion() {
		// Returns the installed versionCode, or 0 if the package lookup fails, in which case any
		// positive svrapkver counts as newer.
		int nCurVersion = 0;
		try {
			PackageManager manager = activity.getPackageManager();
			PackageInfo info = manager.getPackageInfo(activity.getPackageName(),
					0);
			nCurVersion = info.versionCode; // ----取得当前最新版本号
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return nCurVersion;
	}

	/**
	 * 重要信息提示框，只有单独的“确定”按钮，没有其它选项与操作，比如后台连接失败时
	 */
	private void DDLMessageBox(String strMessage) {
		// Every box from here is terminal: its only button exits the process.
		new AlertDialog.Builder(activity)
		.setTitle(activity.getResources().getString(ResourceUtil.getStringId(activity,"ddl_prompt")))
		.setIcon(ResourceUtil.getDrawableId(activity,"app_icon"))
		.setMessage(strMessage)
		.setPositiveButton(activity.getResources().getString(ResourceUtil.getStringId(activity,"ddl_confirm")), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
				System.exit(0);
			}
		}).show();
	}
	
	private void cancelExtPackageMessageBox() {
		new AlertDialog.Builder(activity)
		.setTitle(activity.getResources().getString(ResourceUtil.getStringId(activity,"ddl_prompt")))
		.setIcon(ResourceUtil.getDrawableId(activity,"app_icon"))
		.setMessage(activity.getString(ResourceUtil.getStringId(activity,"ddl_cancel_extpackage_tip")))
		.setPositiveButton(activity.getResources().getString(ResourceUtil.getStringId(activity,"ddl_confirm")), new DialogInterface.OnClickListener() {
			// The parameter is d, so dialog here is the static loading view: it shows the
			// cancelling text, loses its cancel listener so this prompt cannot reopen, and the
			// loader is stopped.
			public void onClick(DialogInterface d, int whichButton) {
				dialog.showLoading(activity.getString(ResourceUtil.getStringId(activity,"ddl_canceling_extpackage")));
				d.dismiss();
				dialog.setOnCancelListener(null);
				ResourceLoader.getInstance().stop();
			}
		}).setNegativeButton(activity.getResources().getString(ResourceUtil.getStringId(activity,"ddl_cancel")),
				new DialogInterface.OnClickListener() {
					// Here the parameter named dialog hides the static field, so only this prompt
					// closes and the download keeps running.
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
			}
		})
		.show();
	}
	
	/**
	 * //---方法：显示自定义进度条（UI层）
	 */
	public static void showWaitDialog(String strMessage) {
		// Closing the previous view first keeps a single loading view on screen.
		if (dialog != null) {
			dialog.closeDialog();
		}
		dialog = new WelcomeLoadingView(activity);
		dialog.initDialog();
		dialog.myDialogShow();
	}

	// apktemp.txt holds the path of an APK handed to the installer by installAPK.
	private void DeleteTempApkFile() {
		FileInputStream istream = null;
		ByteArrayOutputStream ostream = null;
		String strApkTempFileName = null; // 记录空间的 临时apk文件名
		try {
			String strApkTempFile = getSDPath() + config.dirbase
					+ "config/apktemp.txt";
			File ret = new File(strApkTempFile);//---apktemp.txt
			if (ret.exists()) {
				istream = new FileInputStream(ret);
				if (istream != null) {
					int len = 0;
					byte[] buffer = new byte[BUFF_SIZE];
					ostream = new ByteArrayOutputStream();
					while ((len = istream.read(buffer)) != -1) {
						ostream.write(buffer, 0, len);
					}
					istream.close();
					ostream.close();

					strApkTempFileName = new String(ostream.toByteArray());
					strApkTempFileName = ReplaceBlank(strApkTempFileName);
					File apkFile = new File(strApkTempFileName);
					// ---服务器上版本更高
					if(getCurrentVersion() < config.svrapkver //---low apk ver
							&& apkFile.exists() //---有路径
							&& config.md5Apk.equalsIgnoreCase(MD5Util.getFileMD5String(apkFile))){//---md5要相同
						return;
					}
					// The length check keeps empty or very short contents from being used as a
					// path to delete.
					if (strApkTempFileName.length() >= 5) {
						delFile(strApkTempFileName);
					}
				}
				// ---本配置文件删除
				delFile(strApkTempFile);
				// Also removes the APK's resume record, named by appending _config to its path.
				File configFile = new File(strApkTempFileName + "_config");
				if (configFile.exists()) {
					configFile.delete();
				}
			}
		} catch (IOException e) {
			return;
		}
	}

	/**
	 * 用于记录apk的临时文件名，以便下次开始时删除。
	 */
	private static void SaveTempApkFile(String strTempApkFile) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(getRealFileName(getSDPath()
					+ config.dirbase, "config/apktemp.txt"));
			if (fos != null) { 
				fos.write(strTempApkFile.getBytes());//---字节数组 
				fos.close();
			}
		} catch (IOException e) {
			return;
		}
	}

	/**
	 * 获得config/version.txt文件里的资源版本号，读取后删除该文件
	 */
	public static int getResAllVersion() {
		Log.d(TAG, "---获得ZIP完整包里的version.txt文件里的版本号---");
		String path = getSDPath() + config.dirbase+ "config/version.txt";//---version.txt
		int version = -1;
		File file = new File(path);
		if (file.exists()) {
			FileInputStream is = null;
			DataInputStream dis = null;
			try {
				is = new FileInputStream(file);
				//---读字符文件
				dis = new DataInputStream(is);
				String line = dis.readLine();
				if (line != null && !line.trim().equals("")) {
					version = Integer.valueOf(line.trim());
				}
			} catch (IOException e) {
			} finally {
				try {
					if (dis != null)
						dis.close();
					if (is != null)
						is.close();
				} catch (IOException e) {
				}
			}
			file.delete();
		}
		return version;
	}


	private void StartMainGame() {
		if (dialog != null) {
			// Completes the progress display before closing it.
			dialog.myDialogCancel(); // 使进度条结束到达 100%
			dialog.closeDialog();
		}

		AppStateSaved.reset();

		// The box does not block: the Unity callback below is still sent straight after it is
		// shown.
		if (config.nIsServerOpen != 1) {
			DDLMessageBox(config.strServerOpen);
		}
		Log.e("Unity", "StartMainGame########################");
		
		SDKManager.sendUnityMessage("OnUpdateEndCallback","");
	}

	/**
	 * //获得一个配置对象
	 */
	private static Config GetDownLoadXmlConfig(String configPath) {
		// Null for a null or empty path and when loading fails, which IsContinueDownLoad treats as
		// nothing to resume.
		Config config = null;
		if (configPath == null || "".equals(configPath)) {
			return null;
		} else {//---指定配置文件
			try {
				config = ConfigFactory.loadConfig(configPath);
			} catch (Exception e) {
			}
		}
		return config;// ---返回xml文件Object
	}

	/**
	 * //---if true,continue download
	 */
	public static boolean IsContinueDownLoad(String strPath) {
		// Example: ".../base7.zip" gives fileName "base7", fileExt "zip" and the record
		// config/base7.zip_config. The path needs a dot after its last slash for these substrings.
		String fileName = strPath.substring(strPath.lastIndexOf("/") + 1,
				strPath.lastIndexOf(".")); // fileName---base7
		String fileExt = strPath.substring(strPath.lastIndexOf(".") + 1,
				strPath.length()); // fileExt---zip
		//---base7.zip_config
		downloadxml = GetDownLoadXmlConfig(getSDPath() + config.dirbase+ "config" + File.separator + fileName + "." + fileExt+ "_config");
		//---对比DownLoadXmlConfig
		boolean continueDownload = false; 
		// Resumes only when the record's name matches and its length is positive; an APK record
		// must also carry the current server apkver as its id. Otherwise the record is deleted and
		// the download starts over.
		if (downloadxml != null && downloadxml.getName().equals(fileName)) {
			if (fileExt.equals("apk")
					&& config.svrapkver != Integer.parseInt(downloadxml.getId())) {
				downloadxml.delete();// ---是否是最新的apk
			} else if (downloadxml.getLength() <= 0) {
				downloadxml.delete();
			} else {//---downloadxml.getLength() > 0
				continueDownload = true;// ---存在断点，开始断点续传
			}
		}
		return continueDownload;
	}

	/**
	 * 安装APK
	 */
	private static void InstallAPK(File f) {
		// Hands the file to the package installer, then finishes the activity and exits so the
		// installer takes over.
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(f),"application/vnd.android.package-archive");
		activity.startActivity(intent);
		activity.finish();
		System.exit(0);
	}

	/**
	 * 删除文件
	 */
	private void delFile(String strFileName) {
		File myFile = new File(strFileName);
		if (myFile.exists()) {
			myFile.delete();
		}
	}

	/**
	 * //---获得SD卡的目录
	 */
	public static String getSDPath() {

		// Resolution order: cached value, then the saved resPath preference, then
		// firstRecordResPath when the preference is empty or its config directory is gone; the
		// chosen path is saved for later launches.
		if(CommonUtils.isEmpty(resPath)){
			resPath = PreferencesUtil.get("resPath");
			Log.e("Unity", "1.savePath=="+ resPath);
			if (CommonUtils.isEmpty(resPath)|| !checkResValid()) {
				resPath = firstRecordResPath();
				Log.e("Unity", "2.savePath=="+ resPath);
				PreferencesUtil.save("resPath", resPath);
			}
			Log.e("Unity", "getSDPath=="+ resPath);
		}
		return resPath;
	}

	/**
	 * @Description: 是否需要更换资源路径
	 */
	private static boolean checkResValid() {
		// A saved path counts as valid only while <path><dirbase>config exists; config may be
		// created here so dirbase can be read before InitVariable runs.
		boolean exists = false;
		if (config == null) {
			config = new XMLConfig();
		}
		String resPathTemp = PreferencesUtil.get("resPath");
		if (CommonUtils.isEmpty(resPathTemp)) {
			exists = false;
		} else {
			// ---检查第三方客户端是否存在
			File ret = new File(resPathTemp+ config.dirbase+ "config");
			exists = ret.exists();
		}
		return exists;
	}

	/**
	 * @Description:第一次选择的目录
	 */
	private static String firstRecordResPath() {
		// Index 0 is the first non-removable volume, index 1 the first removable one; either may
		// be null.
		String[] sdPaths = new String[] {
				getStoragePath(activity, false), //---获取机身存储路径
				getStoragePath(activity, true)}; //---获取SD卡存储路径
		Log.d("Unity", "sdPaths[0]=="+ sdPaths[0]);
		Log.d("Unity", "sdPaths[1]=="+ sdPaths[1]);
		
		// 2 GiB, 2 147 483 648 bytes; the L suffix keeps the product in long, since this value
		// exceeds the int range by one.
		long memorySize = 2L * 1024 * 1024 * 1024;
		File file0 = null;
		File file1 = null;
		long defaultSize = 0;
		long externalSize = 0;
		if (sdPaths[1] != null) {
			file1 = new File(sdPaths[1]);
			externalSize = getAvailableMemorySize(file1);
		}
		String resPath = null;
		String existPath = "";
		
		Log.d("Unity", "现有资源路径=="+ sdPaths.length);
		DDLLog.I(activity, "现有资源路径:"+ sdPaths.length+" ,资源1： "+ sdPaths[0]+"--资源2： "+sdPaths[1], TAG);
		// An install already found on either volume wins over any size comparison.
		existPath = findExistingResPath(sdPaths);
		
		Log.d("Unity", "存在资源路径=="+ existPath);
		
		if (CommonUtils.isEmpty(existPath)) {
			if (sdPaths[0] != null) {
				file0 = new File(sdPaths[0]);
				defaultSize = getAvailableMemorySize(file0);
				// Choice for a new install: internal storage with more than 2 GiB free, else
				// removable storage with more than 2 GiB, else the larger of the two. Example:
				// internal 1.5 GiB and card 1 GiB picks internal.
				if (defaultSize > memorySize) {
					Log.d("Unity", "==defaultSize > memorySize==");
					resPath = sdPaths[0];
				} else {
					if (sdPaths[1] != null) {
						file1 = new File(sdPaths[1]);
						externalSize = getAvailableMemorySize(file1);
						if (externalSize > memorySize) {
							Log.d("Unity", "==externalSize > memorySize==");
							resPath = sdPaths[1];
						} else {
							Log.d("Unity", "==defaultSize:" + defaultSize + "||externalSize:"
									+ externalSize + "||sdPath" + resPath);
							if (defaultSize > externalSize) {
								resPath = sdPaths[0];
							} else {
								resPath = sdPaths[1];
							}
						}
					} else {
						Log.d("Unity", "==all null sdcard==");
						resPath = getPackageContentPath();
					}
				}
			} else {
				// With no internal volume the removable one is used without a size check; with
				// neither, the app's own content directory is used.
				if (sdPaths[1] != null) {
					resPath = sdPaths[1];
				} else {
					Log.d("Unity", "==all null sdcard==");
					resPath = getPackageContentPath();
				}
			}
			Log.d("Unity", "==compare size==defaultSize:" + defaultSize
					+ "||externalSize:" + externalSize + "||sdPath" + resPath);
			if (CommonUtils.isEmpty(resPath)) {
				// getPackageContentPath already returns the app directory, so no suffix is
				// appended.
				resPath = getPackageContentPath();
			} else {
				// A volume root gets the app-specific suffix, e.g.
				// <volume>/Android/data/<package>/files.
				resPath = resPath + "/Android/data/" + activity.getPackageName()
						+ "/files";
				File dir = new File(resPath);
				if (!dir.exists()) {
					// mkdir creates only the last level, so it succeeds only when the package
					// directory above it already exists.
					dir.mkdir();
				}
			}
			existPath = resPath;
		}
		return existPath;
	}

	/**
	 * @param sdPaths
	 */
	private static String findExistingResPath(String[] sdPaths) {
		String existPath = null;
		if (config == null) {
			config = new XMLConfig();
		}
		if (!CommonUtils.isEmpty(sdPaths)) {
			String dataPath = getPackageContentPath();
			
			Log.e("Unity", "现有资源路径=="+ dataPath);
			DDLLog.I(activity, "现有资源路径:"+ dataPath, TAG);
			if (CommonUtils.isEmpty(dataPath)) {
				Log.d("Unity", "dataPath is null=="+ dataPath);
				showSDPathExceptionDialog();
			} else {
				// Takes the app-specific suffix from the app's files directory, e.g.
				// "/storage/emulated/0/Android/data/pkg/files" becomes "/Android/data/pkg/files",
				// then tries it on each volume root and returns the first one whose dirbase config
				// directory exists.
				int index = dataPath.indexOf("/Android/data");
				if (index > 0) {
					dataPath = dataPath.substring(dataPath.indexOf("/Android/data"));
					for (String sd : sdPaths) {
						File sdDir = new File(sd + dataPath
								+ config.dirbase + "config");
						Log.e("Unity", "sdDir=="+ sdDir);
						DDLLog.I(activity, "sdDir: "+ sdDir, TAG);
						if (sdDir.exists()) {
							existPath = sd + dataPath;
							Log.e("Unity", "config路径=="+ existPath);
							DDLLog.I(activity, "config路径:"+ existPath, TAG);
							break;
						}
					}
				} else {
					// A files path without "/Android/data" after its first character, such as the
					// internal files fallback, shows the storage error toast and returns null.
					showSDPathExceptionDialog();
				}
			}
		}
		return existPath;
	}

	private static void showSDPathExceptionDialog() {
		// Posted to the UI thread because callers can run on InitVariable's background thread
		// through getSDPath.
		SDKManager.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				String sdErrorTip = activity
						.getResources()
						.getString(
								ResourceUtil.getStringId(activity,
										"ddl_sdcard_exception"));
				Toast.makeText(SDKManager.currentActivity, sdErrorTip,
						Toast.LENGTH_LONG).show();
				Log.e("Unity",
						"----游戏进入失败，请您重启手机后，再尝试进入游戏，谢谢----");
			}
		});
	}

	/**
	 * @return 已保存资源路径所在存储的剩余空间
	 */
	static long getCurrentAvailableMemorySize() {
		// Reads the saved preference rather than the cached resPath and returns bytes.
		String resPath = PreferencesUtil.get("resPath");
		Log.e("Unity", "资源所在位置 =="+ resPath);
		DDLLog.I(activity, "资源所在位置 :"+ resPath, TAG);
		return getAvailableMemorySize(new File(resPath));
	}

	/**
	 * @param absFileName
	 * @return
	 */
	public static File getRealFileName(String baseDir, String absFileName) {
		// Splits on "/" and creates the parent directories. Example: base "/sd/game/" and
		// "config/version8.txt" creates /sd/game/config and returns /sd/game/config/version8.txt;
		// a name without "/" is placed directly under base without creating anything.
		String[] dirs = absFileName.split("/");
		File ret = new File(baseDir);
		if (dirs.length > 1) {
			for (int i = 0; i < dirs.length - 1; i++) {
				String substr = dirs[i];
				try {
					// Re-decodes each component's ISO-8859-1 bytes as GB2312; ASCII names come
					// through unchanged.
					substr = new String(dirs[i].getBytes("8859_1"), "GB2312");

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				ret = new File(ret, substr);
			}
			if (!ret.exists())
				ret.mkdirs();
			String substr = dirs[dirs.length - 1];

			try {
				substr = new String(dirs[dirs.length - 1].getBytes("8859_1"),
						"GB2312");

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			ret = new File(ret, substr);

		} else if (dirs.length == 1)
			ret = new File(ret, absFileName);
		return ret;
	}

	/**
	 * //---方法：去掉字符串的制表符
	 */
	public static String ReplaceBlank(String str) {
		String dest = "";
		if (null != str) {
			// Removes every whitespace character anywhere in the string, not only tabs; " 12\r\n"
			// becomes "12" and null becomes "".
			Pattern p = Pattern.compile("\\s*|\t|\r|\n");
			Matcher m = p.matcher(str);
			dest = m.replaceAll("");
		}
		return dest;
	}

	// --获取剩余内存，单位：M
	private long getAvailableMemorySize() {
		ActivityManager activityManager = (ActivityManager) activity
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo minfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(minfo);
		// Converts bytes to MB; availMem 524 288 000 gives 500.
		long amem = minfo.availMem / (1024 * 1024);
		DDLLog.I(activity, "获取当前资源位置的剩余空间:"+ amem, TAG);
		return amem;

	}
	/**
	 * @Description:获取路径所在存储的剩余空间，单位：B
	 */
	public static long getAvailableMemorySize(File path) {
		// Bytes available to the app on the path's file system; 0 for a null or missing path or
		// when StatFs fails.
		long size = 0;
		if (path != null && path.exists()) {
			try {
				StatFs stat = new StatFs(path.getPath());
				long blockSize = stat.getBlockSize();
				long availableBlocks = stat.getAvailableBlocks();
				Log.e("Unity", "资源所在位置剩余空间=="+ availableBlocks * blockSize);
				DDLLog.I(activity, "资源所在位置剩余空间():"+ availableBlocks * blockSize, TAG);
				//---单位为B
				size = availableBlocks * blockSize;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return size;
	}
	/**
	 * @Description:读取asset内容到字符流中
	 */
	public String readAssetTxt(Context context, String fileName) {
		InputStreamReader inputReader;
		String line;
		String content;

		try {
			inputReader = new InputStreamReader(context.getResources()
					.getAssets().open(fileName));

			BufferedReader bufReader = new BufferedReader(inputReader);
			LineNumberReader reader = new LineNumberReader(bufReader);
			line = reader.readLine();
			content = "";
			// Lines are joined without separators, so "a\nb" returns "ab"; null is returned on any
			// failure.
			while (line != null) {
				content += line;
				line = reader.readLine();

			}
			reader.close();
			bufReader.close();
			return content;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * @Description :拷贝资源
	 */
	public void copyAssetsResToSdCard() {
		Vector<Task> tasks = new Vector<Task>();
		// Uses its own one-task queue with id 3, leaving allTask untouched.
		Task copyAssetsTask = new AssetsResToSdCardTask(3);
		copyAssetsTask.tipText = activity.getResources().getString(ResourceUtil.getStringId(activity,"ddl_extract"));
		showWaitDialog("");
		ResourceLoader loader = ResourceLoader.getInstance();
		tasks.add(copyAssetsTask);
		loader.init(tasks, mHandler);
		loader.start();
		dialog.showProcess();
		
		// Tells the next 10000015 message that the finished job was the asset extraction rather
		// than a download.
		apkUnzipable = true;
	}	

	/**
	 * 该判断用于判断是否为新用户，以此处理尚未解压base7资源问题
	 */
	public boolean isFirst() {
		// The marker name comes from the first line of the asset isFirst.txt and is looked up
		// under config/; true means the marker is missing and extraction is still due. An
		// IOException, such as a missing asset, returns false and skips extraction.
		boolean firstDownloaded = false;
		try {
			InputStream in = activity.getAssets().open("isFirst.txt");
			BufferedReader brd = new BufferedReader(new InputStreamReader(in));
			String isfirst = "config" + File.separator + brd.readLine();
			brd.close();
			File ret = new File(getSDPath() + config.dirbase + isfirst);
			if (!ret.exists()) {
				firstDownloaded = true;//---isFirst.txt文件
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return firstDownloaded;
	}

	/**
	 * @Description :检查服务器是否维护，否则开始更新流程
	 */
	public void chackCopyRes() {
		// A maintenance flag of 1 shows the maintenance text and exits on OK; otherwise the update
		// flow starts.
		if (config.nIsServerMaintain == 1) {
			DDLMessageBox(config.strServerMaintain);
		} else {
			Start();
		}
	}

	/**
	 * 标注新用户首次大、中包解压完成
	 */
	static boolean save_isFirst() {
		// Writes "true" to the marker file isFirst names, so the next Start goes to resUpdate.
		boolean saved = false;
		try {
			InputStream in = activity.getAssets().open("isFirst.txt");
			BufferedReader brd = new BufferedReader(new InputStreamReader(in));
			String isfirst = "config" + File.separator + brd.readLine();
			brd.close();
			FileOutputStream fos = new FileOutputStream(
					getRealFileName(getSDPath() + config.dirbase, isfirst));

			if (fos != null) {
				try {
					fos.write("true".getBytes());
				} finally {
					fos.close();
				}
			}
			saved = true;
		} catch (IOException e) {
		}
		return saved;

	}

	/**
	 * //---act >> mHandler message.main >> autoupdate.isAllExist() >>
	 * autoupdate.start() >> resunzip.zip
	 * 
	 * @return 用于判断是否包含baseall.zip大包
	 */
	public boolean isAllExists(Context context) {
		// Looks only inside the asset folder lwts for all.zip or baseall.zip.
		boolean exists = false;
		AssetManager assets = context.getAssets();
		String[] fileNames;
		try {
			fileNames = assets.list("lwts");
			if (fileNames == null || fileNames.length == 0) {
				return false;
			}
			for (int i = 0; i < fileNames.length; i++) {
				String name = fileNames[i];
				if ("all.zip".equals(name) || "baseall.zip".equals(name)) {
					return true;
				}
			}
		} catch (IOException e) {
		}
		return exists;
	}

	/**
	 * 用于判断游戏清除残留zip文件及其对应的config文件是否完成。
	 */
	public boolean isClean() {
		// Returns true while config/clean.txt is absent, which is when InitVariable still runs
		// cleanBadFiles.
		boolean clean = true;
		try {
			File ret = new File(getSDPath() + config.dirbase+ "config/clean.txt");
			if (ret.exists()) {//---该文件存在
				clean = false;
			}
		} catch (Exception e) {
		}
		return clean;
	}
	
	/**
	 * 清除残余文件
	 */
	private boolean cleanBadFiles() {
		// Wildcard patterns are passed to DeleteFile.deleteFileWithSign for leftover zips, partial
		// zips and their resume records, then the marker is written.
		DeleteFile.deleteFileWithSign(getSDPath() + config.dirbase+ "config/*.zip");
		//---删除*.zip_
		DeleteFile.deleteFileWithSign(getSDPath() + config.dirbase+ "config/*.zip_");
		//---删除*.zip_config
		DeleteFile.deleteFileWithSign(getSDPath() + config.dirbase+ "config/*.zip_config");
		return save_isClean();
	}
	
	/**
	 * 标注清楚残余包的文件完成
	 */
	private boolean save_isClean() {
		boolean saved = false;
		try {
			FileOutputStream fos = new FileOutputStream(getRealFileName(getSDPath() + config.dirbase, "config/clean.txt"));

			if (fos != null) {
				fos.write("true".getBytes());
				fos.close();
			}
			saved = true;
		} catch (IOException e) {
		}
		return saved;
	}
	
	/**
	 * @Description:选择服务器成功后
	 */
	public void selectServerSuccess(String serverIp, String serverName) {
		// Continuation of the multi-section path; serverName is not stored.
		config.serverip = serverIp;
		mHandler.sendEmptyMessage(10000028);
	}

	/**
	 * 运行设置命令
	 */
	public boolean execCommand(String command) {
		boolean success = false;
		try {
			// Blocks until the process ends; true means no exception was thrown, whatever the exit
			// code.
			Runtime.getRuntime().exec(command).waitFor();
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * 更新游戏用
	 */
	static void installAPK(){
		// Records the path before installing so the next launch can reuse or delete the file; does
		// nothing if the file is missing.
		File myFile = new File(config.ApkTempFile);
		if (myFile.exists()) {
			SaveTempApkFile(config.ApkTempFile); // ---APK的临时文件
			InstallAPK(myFile); // ---调用安装
		}
	}
	
	public void showDownloadExtraPackage() {
		// Goes through the handler so the flag is set and the tasks are built in handleMessage.
		mHandler.sendEmptyMessage(10000039);
	}

	public boolean isBasePackage() {
		return AppStateSaved.isWithBaseRes();
	}
	
	public String getExtraPackageSize() {
		String result = "";
		try {
			URL u = new URL(config.extResUrl);
			HttpURLConnection uc;
			// getContentLength sends the request on the calling thread and returns -1 when the
			// server gives no length; any exception yields the string "-1".
			uc = (HttpURLConnection) u.openConnection();
			uc.setRequestProperty("Accept-Encoding", "identity");
			long totalBytes = uc.getContentLength();
			result = Strings.getUnitFileSize(totalBytes);
		} catch (Exception e) {
			Log.d(TAG, "---getExtraPackageSize=-1 ---");
			result = "-1";
		}
		return result;
	}
	
	public void onExtPackageDownloaded() {
		SDKManager.sendUnityMessage("OnPackageDownloaded", "");
	}
	
	// Uses reflection on StorageManager.getVolumeList and StorageVolume.getPath/isRemovable,
	// returning the first volume whose removable flag matches, or null if none matches or
	// reflection fails.
	private static String getStoragePath(Context mContext,
			boolean is_removale) {
		// 获取sdcard的路径：外置和内置
		StorageManager mStorageManager = (StorageManager) mContext
				.getSystemService(Context.STORAGE_SERVICE);
		try {
			Class<?> storageVolumeClazz = Class
					.forName("android.os.storage.StorageVolume");
			Method getVolumeList = mStorageManager.getClass().getMethod(
					"getVolumeList");
			Method getPath = storageVolumeClazz.getMethod("getPath");
			Method isRemovable = storageVolumeClazz.getMethod("isRemovable");
			Object result = getVolumeList.invoke(mStorageManager);
			final int length = Array.getLength(result);
			for (int i = 0; i < length; i++) {
				Object storageVolumeElement = Array.get(result, i);
				String s = (String) getPath.invoke(storageVolumeElement);
				boolean removable = (Boolean) isRemovable
						.invoke(storageVolumeElement);
				if (is_removale == removable) {
					return s;
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	// Null when activity is unset; otherwise the external files directory when storage is mounted
	// and it exists, else the internal files directory.
	private static String getPackageContentPath(){
		String dataPath = null;
		if (activity==null) {
			Log.d("Unity", "==AutoUpdate.activity is null=="+ activity);
			return dataPath;
		}
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			File baseDirFile = activity.getExternalFilesDir(null);
			if(baseDirFile==null){
				dataPath = activity.getFilesDir().getAbsolutePath();
				Log.d("Unity", "资源路径1=="+ dataPath);
				DDLLog.I(activity, "资源路径:1dataPath"+ dataPath, TAG);
			}else{
				dataPath = baseDirFile.getAbsolutePath();
				Log.d("Unity", "资源路径2=="+ dataPath);
				DDLLog.I(activity, "资源路径： 2dataPath:"+ dataPath, TAG);
			}
		}else{
			dataPath = activity.getFilesDir().getAbsolutePath();
			Log.d("Unity", "资源路径3: dataPath=="+ dataPath);
			DDLLog.I(activity, "资源路径:"+ dataPath, TAG);
		}
		return dataPath;
	}
	
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Nothing happens here; the flow resumes when selectServerSuccess is called.
				case 10000010:
					// 多个服务器时等待selectServerSuccess
					break;
				case 10000011:
					activity.showConnectionFailedAlert();
					break;
				case 10000012:
					resUpdate();
					break;
				// Sent when a loader run finishes; apkUnzipable separates first-run extraction
				// from downloads.
				case 10000015:
					//---游戏入口时候，第一次运行游戏时候 apkUnzipable == true
					if(apkUnzipable) {//---解压apk文件+首次大包BaseAll+中包All
						// A full zip carries its own version in config/version.txt, which becomes
						// the local version when present.
						int version = getResAllVersion(); //---获得ZIP完整包里的version.txt文件里的版本号
						Log.e(TAG, "---获得ZIP完整包里的version.txt文件里的版本号---" + version);
						if (version!=-1) { //---返回version!=-1 
							config.curresver = version;//---本地version8.txt的资源版本号
							SaveLocalVer(); //---保存资源版本号
						}
						save_isFirst();//---新用户首次大、中包解压任务
						apkUnzipable = false;
						if(dialog != null){
							dialog.myDialogCancel();
							dialog.closeDialog();
						}
						// Restarts the flow; with the marker written, Start now goes to resUpdate.
						Start(); //---继续更新流程
					}else {
						// 不解压，只判断版本情况
						//---最新的资源版本号/最新的包基础版本号
						int curResVersion = AppStateSaved.isWithBaseRes() ?
								config.baseResVersionUpdated : config.svrresver;
						// After downloads the local version must equal the target chosen the same
						// way as in resUpdate; any mismatch shows a box that exits.
						if(config.curresver != curResVersion) {//---跟本地version8.txt的资源版本号 跟服务器的配置版本号碰撞检查 (资源有误)
							DDLMessageBox(activity.getString(ResourceUtil.getStringId(activity,"ddl_version_exception_tip")));
						}else {
							//---资源加载完毕
							if(extpackageDownloading) {//---完整包下载中
								extpackageDownloading = false;
								// The extension package completes the resources, so the
								// base-resource state file is removed before Unity is notified.
								AppStateSaved.deleteAppStateFile();
								onExtPackageDownloaded();//---通知游戏资源完整包下载完成
								if(dialog!=null) dialog.closeDialog();
							}else if(needInstallApk) {//---判断需要更新apk 
								installAPK();
							}else {
								StartMainGame();//---进入游戏
							}
						}
					}
					break;
				case 10000023:
					DDLMessageBox(activity.getResources().getString(ResourceUtil.getStringId(activity,"ddl_network_error")));
					break;
				case 10000028:
					chackCopyRes();
					break;
				case 10000029:// 版本控制地址
					InitVariableInThread();
					break;
				// Clears the extension flag and closes the loading view.
				case 10000035: 
					if(extpackageDownloading)extpackageDownloading = false;
					if(dialog!=null)dialog.closeDialog();
					break;
				// Re-attaches the cancel prompt to the loading view.
				case 10000036:
					addCancelExtPackageListener();
					break;
				case 10000039:
					extpackageDownloading = true;
					createExtpackageDownloadTask();
					break;
				// Shows the store-update dialog, whose buttons both exit.
				case 10000082:
					//---确认更新
					confirmUpdateAPKFromGP(10000082);
					break;
				default:
					break;
			}// end switch
		}// end handleMessage
	};// end Handler
}// end Autoupdate.java

/*
 * Keeps JSON config files in step with a version server and chooses which copy the app reads: a
 * downloaded cache file or the bundled asset of the same name. init stores the connection values,
 * loads the certificate list through loadConfigWithFallback, then requests lastVersion.json and
 * hands the reply to ConfigCallback. checkFileMd5 and checkFileWithVersion compare the local copy
 * with the server's digest or version. They then either call downloadFile or post a DownloadEvent
 * with code 0. Names matching VpnAppFilter.containsKeyword use separate app-private directories
 * and other JSON readers.
 */
package app.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppUtils;
import app.update.cert.CertTrustList;
import app.update.event.DownloadEvent;
import app.util.log.Logger;
import org.greenrobot.eventbus.EventBus;
import lib.net.http.request.RequestClient;
import lib.net.http.request.RequestParams;

/*
 * 使用方法 <code>
 *  UpdateManager.getInstance().init(this, serverUrl, sdk_appid, sdk_p1);
 * </code>
 */
public final class UpdateManager {
	public static final String TAG = "f";

	// 远程控制服务器地址
	public String serverUrl;
	public Context context;
	public static UpdateManager instance;
	public boolean ready;
	public StatusObservable notifier = new StatusObservable();
	/**
	 * bundleId and appUuid are added to every request as the query parameters "bundleId" and
	 * "appUUID", but only when non-empty.
	 */
	public String bundleId;
	public String appUuid;
	public HashMap<String, Object> fileRecords = new HashMap<>();

	/**
	 * init calls deleteObservers, so observers added before init are dropped; register them after
	 * it.
	 */
	public void addStatusObserver(StatusObserver o) {
		notifier.addObserver(o);
	}

	/**
	 * Code 1 marks a status event, while the check methods post code 0 when a file is already
	 * current.
	 */
	public static void postStatus(UpdateManager manager, String status) {
		manager.notifier.setStatus(status);
		EventBus.getDefault().post(new DownloadEvent(status, 1));
	}

	/**
	 * Lazily creates the shared instance; the second null check inside the lock stops two threads
	 * that both saw null from each creating one.
	 */
	public static UpdateManager getInstance() {
		if (instance == null) {
			synchronized (UpdateManager.class) {
				if (instance == null) {
					instance = new UpdateManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Must run before the check and download methods, which read context, serverUrl, bundleId and
	 * appUuid from these fields.
	 */
	public void init(Context context, String serverUrl, String bundleId,
			String appUuid) {
		this.context = context;
		this.serverUrl = serverUrl;
		this.bundleId = bundleId;
		this.appUuid = appUuid;

		notifier.deleteObservers();
		// Loaded before the serverUrl checks, so the list is set even with no server configured.
		// Only the first key's array is read, and its strings replace CertTrustList.certs.
		JSONObject certTrustList = loadConfigWithFallback(context, "cer_trust_list.json");
		if (certTrustList != null) {
			try {
				Iterator<String> keys = certTrustList.keys();
				if (keys.hasNext()) {
					JSONArray jsonArray = certTrustList.getJSONArray(keys
							.next());
					String[] certStrings = new String[jsonArray.length()];
					for (int i = 0; i < certStrings.length; i++) {
						certStrings[i] = jsonArray.getString(i);
					}
					CertTrustList.certs = certStrings;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		// An empty or null serverUrl ends init here, with no request and no error.
		if (TextUtils.isEmpty(this.serverUrl)) {
			return;
		}
		// downloadFile builds relative URLs by plain concatenation, so a missing trailing slash is
		// rejected outright.
		if (!this.serverUrl.endsWith("/")) {
			throw new RuntimeException(
					"Version Control Server url error! (url needs ends with '/')");
		}

		final String url = this.serverUrl + "lastVersion.json";
		Logger.i("checkFileUpdate!");
		Map<String, String> paramMap = null;
		if (!TextUtils.isEmpty(bundleId)) {
			// LinkedHashMap keeps insertion order, so the query lists bundleId before appUUID.
			// With both ids empty, paramMap stays null and the URL stays bare.
			paramMap = new LinkedHashMap<>();
			paramMap.put("bundleId", bundleId);
		}

		if (!TextUtils.isEmpty(appUuid)) {
			if (paramMap == null) {
				paramMap = new LinkedHashMap<>();
			}
			paramMap.put("appUUID", appUuid);
		}
		String requestUrl = url;
		if (paramMap != null && requestUrl != null && !paramMap.isEmpty()) {// 增加查询参数
			Uri.Builder builder = Uri.parse(requestUrl).buildUpon();
			for (String key : paramMap.keySet()) {
				String newValue = paramMap.get(key);
				builder.appendQueryParameter(key, newValue);
			}
			requestUrl = builder.build().toString();
		}
		RequestParams params = new RequestParams(requestUrl, null, paramMap,
				null, 0);
		new RequestClient(params).execute(new ConfigCallback(this));
	}

	/**
	 * Does nothing for an empty uriString. Otherwise it makes the URI absolute, adds the id query
	 * parameters and hands the download to DownloadCallback.
	 */
	public final void downloadFile(final String fileName, String uriString,
			final String appVersion) {
		if (TextUtils.isEmpty(uriString))
			return;
		String jsonName = fileName;
		// Only the URI decides the suffix: with fileName "rules", a URI ending ".json" gives
		// "rules.json", while any other URI keeps "rules".
		if (uriString.endsWith(".json")) {
			jsonName = fileName + ".json";
		}
		// URIs not starting with "http" are taken as relative to serverUrl, which ends with '/'
		// (init checks it), so a leading '/' of uriString is dropped.
		if (!uriString.startsWith("http")) {
			if (uriString.startsWith("/")) {
				uriString = serverUrl + uriString.substring(1);
			} else {
				uriString = serverUrl + uriString;
			}
		}

		// Uses forDownload true, so keyword-matching names get the private_dir cache rather than
		// the encrypt_dir one that the check methods read with false.
		final String filePath = getConfigCacheDir(context, true,
				VpnAppFilter.containsKeyword(fileName));
		Logger.d("下载目录:" + filePath);
		String requestUrl = uriString;
		Map<String, String> paramMap = null;
		final boolean isEncrypted = VpnAppFilter.containsKeyword(fileName);

		if (!TextUtils.isEmpty(bundleId)) {
			if (paramMap == null) {
				paramMap = new LinkedHashMap<>();
			}
			paramMap.put("bundleId", bundleId);
		}
		if (!TextUtils.isEmpty(appUuid)) {
			if (paramMap == null) {
				paramMap = new LinkedHashMap<>();
			}
			paramMap.put("appUUID", appUuid);
		}

		if (paramMap != null && requestUrl != null && !paramMap.isEmpty()) {// 增加查询参数
			Uri.Builder builder = Uri.parse(requestUrl).buildUpon();
			for (String key : paramMap.keySet()) {
				String newValue = paramMap.get(key);
				builder.appendQueryParameter(key, newValue);
			}
			requestUrl = builder.build().toString();
		}
		RequestParams params = new RequestParams(requestUrl, null, paramMap,
				null, 0);
		// filePath and jsonName are each passed twice, along with the absolute uriString,
		// appVersion and the encryption flag.
		new RequestClient(params).execute(new DownloadCallback(this, filePath,
				jsonName, uriString, jsonName, appVersion, filePath, isEncrypted));
	}

	/**
	 * Re-downloads unless the local copy's MD5 equals newMD5, which must be non-null. A missing or
	 * unopenable file also triggers a download, and a match posts DownloadEvent code 0.
	 */
	public final void checkFileMd5(final String jsonFile, final String newMD5,
			final String fileUrl, final String appVersion) {
		final String path = getDownloadedFileUrl(context, jsonFile, false);
		if (!TextUtils.isEmpty(path)) {
			boolean fromAssets = false;
			InputStream inputStream = null;
			if (path.startsWith("file:")) {
				fromAssets = true;
				try {
					inputStream = context.getAssets().open(
							toJsonFileName(jsonFile));
				} catch (Exception e) {
				}
			} else {
				fromAssets = false;
				try {
					inputStream = new FileInputStream(path);
				} catch (Exception e) {
				}
			}
			if (inputStream != null) {
				// Stays empty if hashing fails, so the comparison fails and forces a re-download
				// unless newMD5 is also empty.
				String md5Local = "";
				if (fromAssets) {
					try {
						MessageDigest digester = MessageDigest.getInstance("MD5");
						byte[] bytes = new byte[1024 * 1024 * 10];
						int byteCount;
						while ((byteCount = inputStream.read(bytes)) > 0) {
							digester.update(bytes, 0, byteCount);
						}
						// BigInteger drops leading zero digits, so the hex is left-padded to 32
						// characters. A digest starting with byte 0x0a gives 31 digits and gains
						// one '0'.
						BigInteger bi = new BigInteger(1, digester.digest());
						md5Local = bi.toString(16);
						while (md5Local.length() < 32) {
							md5Local = "0" + md5Local;
						}
					} catch (NoSuchAlgorithmException | IOException e) {

					} finally {
						AppUtils.closeQuietly(inputStream);
					}
				} else {
					// local file
					if (VpnAppFilter.containsKeyword(jsonFile)) {
						// Keyword-matching files are not hashed: their digest comes from the main
						// preference keyed by the file name, defaulting to "" when absent.
						File f = new File(path);
						if (f.exists()) {
							md5Local = (String) AppUtils.getMainPreference(
									context, f.getName(), "");
						}
					} else {
						md5Local = AppUtils.getFileMd5(new File(path));
					}
				}

				Logger.i("Local MD5:" + md5Local + ", Server MD5:"
						+ newMD5);
				if (!newMD5.equals(md5Local)) {
					// 校验不成功，重新下载
					downloadFile(jsonFile, fileUrl, appVersion);
				} else {
					EventBus.getDefault().post(
							new DownloadEvent(jsonFile, 0));
				}
				AppUtils.closeQuietly(inputStream);
			} else {
				// 文件不存在，重新下载
				downloadFile(jsonFile, fileUrl, appVersion);
			}
		} else {
			// 文件不存在，重新下载
			downloadFile(jsonFile, fileUrl, appVersion);
		}
	}

	/**
	 * Downloads when serverVersion is greater than the "version" field of the local or asset copy,
	 * by AppUtils.isVersionGreater; otherwise it posts DownloadEvent code 0. A missing file,
	 * unparsable JSON or absent "version" all fall through to a download.
	 */
	public final void checkFileWithVersion(final String jsonFile,
			final String serverVersion, final String fileUrl,
			final String appVersion) {
		JSONObject jsonObject = null;
		final String path = getDownloadedFileUrl(context, jsonFile, false);
		Logger.i("f[checkFileWithVersion]" + jsonFile + "["
				+ serverVersion + "]");
		if (!TextUtils.isEmpty(path)) {
			if (path.startsWith("file:")) {
				String logicFile = toJsonFileName(jsonFile);
				InputStream inputStream = null;
				try {
					inputStream = context.getAssets().open(logicFile);
					// Keyword-matching assets are parsed with readJsonStream; others are read as
					// text first, and empty text leaves jsonObject null.
					if (VpnAppFilter.containsKeyword(jsonFile)) {
						jsonObject = AppUtils.readJsonStream(inputStream);
					} else {
						String configs = null;
						try {
							configs = AppUtils.readStreamToString(inputStream);
							if (!TextUtils.isEmpty(configs)) {
								jsonObject = new JSONObject(configs);
							}

						} catch (Exception e) {
						} finally {
							AppUtils.closeQuietly(inputStream);
						}

					}
				} catch (IOException e) {
				}
			} else {
				if (VpnAppFilter.containsKeyword(jsonFile)) {
					jsonObject = AppUtils.readJsonFile(path);
				} else {
					jsonObject = AppUtils.readJsonPath(path);
				}
			}
			if (jsonObject != null) {// 存在
				try {
					String oldVersion = jsonObject.getString("version");
					Logger.d("f[O]" + oldVersion + " [N]" + serverVersion);
					if (AppUtils.isVersionGreater(serverVersion, oldVersion,
							false)) {
						// 本地版本旧，重新下载
						downloadFile(jsonFile, fileUrl, appVersion);
					} else {
						EventBus.getDefault().post(
								new DownloadEvent(jsonFile, 0));
					}
					return;
				} catch (Exception e) {
				}

			}
		}
		// 文件不存在
		downloadFile(jsonFile, fileUrl, appVersion);
	}

	/**
	 * 获取下载下来的配置文件的路径 <code>
	 * 业务流程： 
	 * 1、查看本地缓存中(SD卡/手机)是否有下载好的配置文件，若有，则以此为准。
	 * 2、否则使用assets中的同名文件，都不存在时返回null。
	 * </code> 
	 */
	public static String getDownloadedFileUrl(Context context, String fileName,
			boolean forDownload) {
		String logicFile = toJsonFileName(fileName);

		String path = getConfigCacheDir(context, forDownload,
				VpnAppFilter.containsKeyword(fileName));// 返回文件目录
		path += File.separator + logicFile;
		if (!AppUtils.fileExists(path)) {
			try {
				context.getResources().getAssets()
						.open(logicFile);
				path = "file:///android_asset/" + logicFile;
			} catch (IOException e) {
				path = null;
			}
		}
		return path;
	}

	/**
	 * Returns the cached config only when a version is stored under the "<name>.json-v" preference
	 * and isVersionGreater(lastVersion, clientVersion, true) holds; otherwise it reads the bundled
	 * asset. The result is the "body" object if present, else the whole object, and null when
	 * nothing parses.
	 */
	public static JSONObject loadConfigWithFallback(Context context,
			String fileName) {
		String logicFile = toJsonFileName(fileName);
		JSONObject readModel = null;
		boolean isEncrypted = VpnAppFilter.containsKeyword(fileName);

		// newModel
		String cachePath = getConfigCacheDir(context, false, isEncrypted);
		String path = cachePath;
		path += File.separator + logicFile;
		if (AppUtils.fileExists(path)) {
			if (!VpnAppFilter.containsKeyword(logicFile)) {
				readModel = AppUtils.readJsonPath(path);
			} else {
				readModel = AppUtils.readJsonFile(path);
			}
		}

		if (readModel != null) {

			Logger.v("f[newModel] " + cachePath + "/" + logicFile
					+ " @\n" + readModel);
			String lastVersion = (String) AppUtils.getMainPreference(context,
					logicFile + "-v", "");
			// With no stored version, for example "cer_trust_list.json-v" unset, the cached copy
			// is discarded.
			boolean isAbandon = TextUtils.isEmpty(lastVersion);
			if (isAbandon) {
				Logger.e("#" + TAG + "# not find version, ignore the download file!");
				readModel = null;
			} else {
				PackageManager manager = context.getPackageManager();
				try {
					PackageInfo info = manager.getPackageInfo(
							context.getPackageName(), 0);
					String clientVer = info.versionName;
					// Despite its name, isAbandon true here keeps the cached model, and false
					// sends the lookup on to the assets.
					isAbandon = AppUtils.isVersionGreater(lastVersion,
							clientVer, true);

					if (isAbandon) {
						Logger.e("#" + TAG + "# find version@"
								+ lastVersion);
					} else {
						readModel = null;
						Logger.e("#" + TAG + "# find version@"
								+ lastVersion
								+ " too old, ignore the download file!");
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
		}

		// assets model
		if (readModel == null) {
			// Any failure here is only logged, leaving readModel null so the method returns null.
			try {
				if (!VpnAppFilter.containsKeyword(logicFile)) {
					String jsonContent = AppUtils.readStreamToString(context
							.getAssets().open(logicFile));
					readModel = new JSONObject(jsonContent);
				} else {
					readModel = AppUtils.readJsonStream(context
							.getAssets().open(logicFile));
				}
			} catch (Exception e) {
				Logger.d(e.toString());
			}
			Logger.v("f[newModel] assets @\n" + readModel);
		}
		JSONObject result = null;
		if (readModel != null) {
			// {"body":{...}} yields the inner object. A "body" that is not an object makes
			// getJSONObject throw, and the result stays null.
			if (!readModel.has("body")) {// 没有body时使用最外层的json数据
				result = readModel;
			} else {
				try {
					result = readModel.getJSONObject("body");
				} catch (JSONException e) {

				}
			}
		}
		return result;
	}

	public static String getConfigCacheDir(Context context, boolean forDownload,
			boolean isEncrypted) {
		// For encrypted files, forDownload chooses "private_dir" or "encrypt_dir". Other files use external
		// cache when it is mounted and usable, else internal cache. The path is returned even if
		// mkdirs fails.
		if (isEncrypted) {
			if (forDownload) {
				File baseDir = context.getDir("private_dir", Context.MODE_PRIVATE);
				File dir = new File(baseDir, "config_cache");// 获取手机内部的某个目录
				if (!dir.exists()) {
					dir.mkdirs();
				}
				return dir.getAbsolutePath();
			} else {
				File baseDir = context.getDir("encrypt_dir", Context.MODE_PRIVATE);
				File dir = new File(baseDir, "config_cache");// 获取手机内部的某个目录
				if (!dir.exists()) {
					dir.mkdirs();
				}
				return dir.getAbsolutePath();
			}
		} else {
			String cacheDir;
			File externalCacheDir;
			// The assignment inside the condition runs only when storage is mounted, and the
			// directory is used only if it exists or can be created.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)
					&& (externalCacheDir = context.getExternalCacheDir()) != null
					&& (externalCacheDir.exists() || externalCacheDir.mkdirs())) {
				cacheDir = externalCacheDir.getAbsolutePath();
			} else {
				cacheDir = context.getCacheDir().getAbsolutePath();
			}
			File dir = new File(cacheDir, "config_cache");// 获取SDK卡/手机的某个目录
			if (!dir.exists()) {
				dir.mkdirs();
			}
			return dir.getAbsolutePath();
		}
	}

	public static String toJsonFileName(String fileName) {
		// Only the exact lowercase ".json" suffix is recognised, so "rules.JSON" becomes
		// "rules.JSON.json".
		return fileName.endsWith(".json") ? fileName : fileName + ".json";
	}
}

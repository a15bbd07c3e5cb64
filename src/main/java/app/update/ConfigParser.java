/*
 * Parses the downloaded JSON configuration on a worker thread. For each listed file, it may delete
 * the cached copy, then asks the UpdateManager to check the file by MD5 or by version. The list
 * comes from a files-<version> array chosen through usableVersions, and otherwise from files. Any
 * exception is logged and stops the remaining entries.
 */
package app.update;

import app.log.AppLog;
import app.util.AppUtils;
import app.update.event.DownloadEvent;
import java.io.File;
import java.io.IOException;
import org.json.JSONArray;
import org.json.JSONObject;
import org.greenrobot.eventbus.EventBus;

public class ConfigParser implements Runnable
{
    public final UpdateManager updater;
    public final String json;

    @Override
    public void run()
    {
        JSONArray files = null;
        try
        {
            JSONObject config = new JSONObject(json);
            String[] usableVersions;
            if (config.has("usableVersions"))
            {
                JSONArray versions = config.getJSONArray("usableVersions");
                int length = versions.length();
                usableVersions = new String[length];
                for (int i = 0; i < length; i++)
                {
                    usableVersions[i] = versions.getString(i);
                }
            }
            else
            {
                usableVersions = null;
            }
            String versionName = updater.context.getPackageManager().getPackageInfo(updater.context.getPackageName(), 0).versionName;
            if (usableVersions != null && updater.context != null)
            {
                // Walk the usable versions from the last one and keep the last file list found before the first mismatch
                String matchedVersion = versionName;
                // Example: usableVersions [1.0, 2.0, 3.0], where isVersionGreater accepts 3.0 and
                // 2.0 against the installed version but not 1.0. The loop reads files-3.0, then
                // files-2.0 if present, and stops at 1.0, so files-2.0 wins and versionName
                // becomes 2.0.
                for (int i = usableVersions.length - 1; i >= 0; i--)
                {
                    String candidate = usableVersions[i];
                    if (!AppUtils.isVersionGreater(candidate, versionName, true))
                    {
                        break;
                    }
                    String key = "files-" + candidate;
                    if (config.has(key))
                    {
                        files = config.getJSONArray(key);
                        matchedVersion = candidate;
                    }
                }
                // The chosen version, not the installed one, is what checkFileMd5 and
                // checkFileWithVersion receive below.
                versionName = matchedVersion;
            }
            if (files == null)
            {
                // getJSONArray throws when files is absent, ending the run through the catch.
                files = config.getJSONArray("files");
            }
            for (int i = 0; i < files.length(); i++)
            {
                JSONObject entry = files.getJSONObject(i);
                String fileUrl = "";
                String fileName;
                if (entry.has("fileName"))
                {
                    fileName = entry.getString("fileName");
                }
                else
                {
                    fileName = "";
                }
                if (entry.has("fileUrl"))
                {
                    fileUrl = entry.getString("fileUrl");
                }
                // The keyword test on the name becomes the last argument, so the directory depends
                // on whether the name contains vpn.
                String cacheDir = UpdateManager.getConfigCacheDir(updater.context, false, VpnAppFilter.containsKeyword(fileName));
                // Rejects names that resolve outside the cache directory, such as ../x, and
                // continues with the next entry.
                if (!isInside(cacheDir, fileName))
                {
                    AppLog.log("f skip " + fileName);
                    continue;
                }
                if (entry.has("reset"))
                {
                    if (entry.getBoolean("reset"))
                    {
                        String localName = UpdateManager.toJsonFileName(fileName);
                        String path = cacheDir + "/" + localName;
                        File localFile = new File(path);
                        if (isInside(cacheDir, localName) && localFile.exists())
                        {
                            localFile.delete();
                            updater.fileRecords.remove(fileName);
                            EventBus.getDefault().post(new DownloadEvent(fileName, 1));
                        }
                    }
                    // Posted whenever a reset key is present, whether it is true or false and
                    // whether a local file was deleted.
                    EventBus.getDefault().post(new DownloadEvent(fileName, 3));
                }
                if (entry.has("md5"))
                {
                    // md5 takes precedence over version; an entry with neither is not checked.
                    updater.checkFileMd5(fileName, entry.getString("md5"), fileUrl, versionName);
                }
                else if (entry.has("version"))
                {
                    updater.checkFileWithVersion(fileName, entry.getString("version"), fileUrl, versionName);
                }
            }
        }
        catch (Exception e)
        {
            AppLog.log("f handle " + e.toString());
        }
    }

    /**
     * Compares canonical paths, so .. segments are resolved first. Example: dir /a/cache and name
     * ../b give /a/b, which lacks the prefix /a/cache/ and is rejected; an empty name gives the
     * directory itself and is accepted.
     */
    private static boolean isInside(String dir, String name) throws IOException
    {
        String base = new File(dir).getCanonicalPath();
        String target = new File(dir + "/" + name).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }

    public ConfigParser(UpdateManager updater, String json)
    {
        this.updater = updater;
        this.json = json;
    }
}

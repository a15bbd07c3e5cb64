/*
 * Decodes a downloaded encrypted file's content into the cache directory under fileName on a
 * worker thread and records the MD5 of the downloaded file. Afterwards it always deletes the
 * download and reports status.
 */
package app.update;

import app.log.AppLog;
import app.util.AppUtils;
import java.io.File;
import java.io.IOException;

public class DecryptTask implements Runnable
{
    public final UpdateManager updater;
    public final File file;
    public final String fileName;

    @Override
    public void run()
    {
        try
        {
            String fileBase64 = AppUtils.readFileToString(file.getAbsolutePath());
            // The directory is chosen from the downloaded file's own name, not from fileName.
            String dir = UpdateManager.getConfigCacheDir(updater.context, false, VpnAppFilter.containsKeyword(file.getName()));
            String out = dir + File.separator + fileName;
            String base = new File(dir).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            // Refuses an output path whose canonical form leaves the cache directory, for example
            // a fileName of ../x.
            if (!new File(out).getCanonicalPath().startsWith(prefix))
            {
                throw new IOException("Invalid file name: " + fileName);
            }
            AppLog.log("encrypt Out:" + out);
            AppUtils.writeBase64File(fileBase64, out);
            // The hash is of the downloaded file, which still exists here because deletion happens
            // only in the finally block.
            String md5File = AppUtils.getFileMd5(file);
            AppUtils.saveMainPreference(updater.context, file.getName(), md5File);
        }
        catch (Exception e)
        {
            // Failures are ignored; the downloaded file is removed below either way.
        }
        finally
        {
            file.delete();
            UpdateManager.postStatus(updater, fileName);
        }
    }

    public DecryptTask(UpdateManager updater, File file, String fileName)
    {
        this.updater = updater;
        this.file = file;
        this.fileName = fileName;
    }
}

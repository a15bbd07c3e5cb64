/*
 * Passes an existing PDF file unchanged to the Android print framework. onLayout names the job
 * after the file without its extension, and onWrite copies the file's bytes into the sink and
 * reports all pages as written.
 */
package app.print;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public final class PdfPrintAdapter extends PrintDocumentAdapter {
    public final File file;

    public PdfPrintAdapter(File file) {
        this.file = file;
    }

    @Override
    public void onLayout(
            PrintAttributes oldAttributes,
            PrintAttributes newAttributes,
            CancellationSignal cancellationSignal,
            LayoutResultCallback callback,
            Bundle extras) {
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }
        // Removes the last extension only: "report.final.pdf" becomes "report.final", and a name
        // with no dot stays unchanged.
        String name = file.getName().replaceFirst("[.][^.]+$", "");
        PrintDocumentInfo info =
                new PrintDocumentInfo.Builder(name)
                        .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                        .build();
        // true marks the layout as changed, so the framework goes on to call onWrite.
        callback.onLayoutFinished(info, true);
    }

    @Override
    public void onWrite(
            PageRange[] pages,
            ParcelFileDescriptor sink,
            CancellationSignal cancellationSignal,
            WriteResultCallback callback) {
        try (FileInputStream input = new FileInputStream(file);
             FileOutputStream output = new FileOutputStream(sink.getFileDescriptor())) {
            // Copies in 1 KB chunks until read returns -1 at the end of the file.
            byte[] buf = new byte[1024];
            int bytesRead;
            while ((bytesRead = input.read(buf)) > 0) {
                output.write(buf, 0, bytesRead);
            }
            // The whole file was copied, so all pages are reported whatever range was requested.
            callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while opening or copying is reported with the exception's message.
            callback.onWriteFailed(e.getMessage());
        }
    }
}

package app.print;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintDocumentAdapter;
import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PdfPrintAdapterTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void printWritesTheWholeFileToTheSink() throws Exception {
    File pdf = tmp.newFile("doc.pdf");
    byte[] bytes = new byte[3000];
    for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) i;
    Files.write(pdf.toPath(), bytes);
    File sink = tmp.newFile("sink.pdf");
    boolean[] finished = {false};
    try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(sink, ParcelFileDescriptor.MODE_WRITE_ONLY)) {
      new PdfPrintAdapter(pdf).onWrite(new PageRange[] {PageRange.ALL_PAGES}, fd, new CancellationSignal(),
          new PrintDocumentAdapter.WriteResultCallback() {
            @Override public void onWriteFinished(PageRange[] pages) { finished[0] = true; }
          });
    }
    assertTrue(finished[0]);
    assertArrayEquals(bytes, Files.readAllBytes(sink.toPath()));
  }
}

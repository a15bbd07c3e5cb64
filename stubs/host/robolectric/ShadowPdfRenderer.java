// Robolectric shadow of android.graphics.pdf.PdfRenderer (and its Page): SDK 35's renderer needs the native pdfium
// library, which the host lacks, so page count, page size and rendering hand on to Apache PDFBox. Registered for
// every run in src/test/resources/robolectric.properties (shadows=).
package host.robolectric;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.WeakHashMap;

@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {
    private static final Map<PdfRenderer, ShadowPdfRenderer> OPEN = new WeakHashMap<>();

    @RealObject
    private PdfRenderer realRenderer;
    private PDDocument document;
    private boolean pageOpen;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        if (input == null) {
            throw new NullPointerException("input cannot be null");
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = new FileInputStream(input.getFileDescriptor());
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        try {
            document = PDDocument.load(bytes.toByteArray());
        } catch (IOException e) {
            throw new IOException("file not in PDF format or corrupted", e);
        }
        synchronized (OPEN) {
            OPEN.put(realRenderer, this);
        }
    }

    @Implementation
    protected int getPageCount() {
        return document.getNumberOfPages();
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        if (index < 0 || index >= getPageCount()) {
            throw new IllegalArgumentException("Invalid page index");
        }
        if (pageOpen) {
            throw new IllegalStateException("Current page not closed");
        }
        try {
            Constructor<PdfRenderer.Page> c = PdfRenderer.Page.class.getDeclaredConstructor(PdfRenderer.class, int.class);
            c.setAccessible(true);
            pageOpen = true;
            return c.newInstance(realRenderer, index);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected void close() {
        // No check for an open page or an earlier close here, while the platform throws
        // IllegalStateException in both cases.
        try {
            document.close();
        } catch (IOException ignored) {
        }
    }

    @Implements(PdfRenderer.Page.class)
    public static class ShadowPage {
        private ShadowPdfRenderer owner;
        private int index;
        private PDRectangle box;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
            synchronized (OPEN) {
                owner = OPEN.get(renderer);
            }
            this.index = index;
            box = owner.document.getPage(index).getCropBox();
            int rotation = owner.document.getPage(index).getRotation();
            if (rotation % 180 != 0) {
                box = new PDRectangle(box.getHeight(), box.getWidth());
            }
        }

        @Implementation
        protected int getIndex() {
            return index;
        }

        /** Width in points (1/72 inch), as the platform reports it. */
        @Implementation
        protected int getWidth() {
            return (int) box.getWidth();
        }

        @Implementation
        protected int getHeight() {
            return (int) box.getHeight();
        }

        /** Draws the page, scaled to the whole bitmap, over what the bitmap holds. */
        @Implementation
        protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
            try {
                // destClip, transform and renderMode are ignored, and the page is scaled by width
                // alone, so a 612-point page in a 1224-pixel bitmap renders at 2x and a taller
                // result is cut at the bitmap's bottom. The platform, given no clip or transform,
                // stretches the page over the whole bitmap in both directions, and it also checks
                // the bitmap format and the render mode.
                float scale = destination.getWidth() / box.getWidth();
                BufferedImage image = new PDFRenderer(owner.document).renderImage(index, scale, ImageType.ARGB);
                int w = Math.min(image.getWidth(), destination.getWidth());
                int h = Math.min(image.getHeight(), destination.getHeight());
                int[] src = image.getRGB(0, 0, w, h, null, 0, w);
                int[] dst = new int[w * h];
                destination.getPixels(dst, 0, w, 0, 0, w, h);
                for (int i = 0; i < src.length; i++) {
                    dst[i] = over(src[i], dst[i]);
                }
                destination.setPixels(dst, 0, w, 0, 0, w, h);
            } catch (IOException e) {
                throw new IllegalStateException("page " + index + " cannot be rendered", e);
            }
        }

        @Implementation
        protected void close() {
            owner.pageOpen = false;
        }

        private static int over(int src, int dst) {
            int a = src >>> 24;
            if (a == 255 || (dst >>> 24) == 0) {
                return a == 0 ? dst : src;
            }
            int r = (((src >> 16) & 255) * a + ((dst >> 16) & 255) * (255 - a)) / 255;
            int g = (((src >> 8) & 255) * a + ((dst >> 8) & 255) * (255 - a)) / 255;
            int b = ((src & 255) * a + (dst & 255) * (255 - a)) / 255;
            return 0xFF000000 | (r << 16) | (g << 8) | b;
        }
    }
}

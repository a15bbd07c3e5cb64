/*
 * Copies a PDF given by a content Uri into a temporary file in the cache directory. It then checks
 * that copy for an encryption entry in its last trailer and, if none is found, opens it with
 * PdfRenderer. The pages are shown one at a time in a horizontal carousel with a "current/total"
 * indicator. The static start method puts the Uri under the "pdfFilePath" extra that initViews
 * reads back; any failure along that path leaves the renderer null and finishes the screen before
 * views are bound. The temporary copy is shared by initViews, by the print fallback in onViewClick
 * and by onDestroy, which deletes it.
 */
package com.mobile.translator.ui.pdf;

import android.content.Context;
import android.content.Intent;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.base.BaseActivity;
import app.pdf.thumbnail.PdfPageAdapter;
import app.util.AppUtils;

import com.azoft.carousellayoutmanager.CarouselLayoutManager;
import com.azoft.carousellayoutmanager.CarouselZoomPostLayoutListener;
import com.azoft.carousellayoutmanager.CenterScrollListener;
import com.mobile.translator.ui.PhotoTranslationActivity;
import com.snap.hi.translator.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;

/**
 * Displays the PDF file according to the given path.
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class PdfTranslationActivity extends BaseActivity {
    public RecyclerView pageList;
    public PdfPageAdapter pageAdapter;
    public TextView pageIndicator;
    public CarouselLayoutManager layoutManager;
    public View statusBarView;
    /**
     * Uri received from the launching intent; kept so that printing can try to resolve it to a
     * real file path.
     */
    public Uri pdfUri;
    /**
     * Cache-directory copy of the PDF that backs the renderer; once created it stays set even when
     * opening fails, so onDestroy removes it.
     */
    public File tempFile;

    /**
     * Finds the system status-bar background view through the resource id named
     * "statusBarBackground" in the "android" package and paints it with the gradient drawable. The
     * view is cached on the activity after the first successful lookup; while the lookup returns
     * null, each call tries again and paints nothing.
     */
    public static void applyStatusBarStyle(final PdfTranslationActivity activity) {
        if (activity.statusBarView == null) {
            final Window window = activity.getWindow();
            activity.statusBarView = window.findViewById(activity.getResources().getIdentifier("statusBarBackground", "id", "android"));
        }
        if (activity.statusBarView != null) {
            activity.statusBarView.setBackgroundResource(R.drawable.color_gradient_shape);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_pdf_translation;
    }

    @Override
    public void onPostCreate(@Nullable final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Deferred until the main message queue is idle, so the first lookup runs only after the
        // messages already queued during start-up are handled.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                applyStatusBarStyle(PdfTranslationActivity.this);
                final View decor = getWindow().getDecorView();
                // Re-applies the gradient after every layout pass of the decor view, so the colour
                // is set again whenever the window lays out anew.
                decor.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        applyStatusBarStyle(PdfTranslationActivity.this);
                    }
                });
                // Returning false removes the idle handler after one run, so only one layout
                // listener is ever added.
                return false;
            }
        });
    }

    @Override
    public void initViews() {

        PdfRenderer renderer = null;

        try {
            // The extra is cast to Uri, matching what start puts under the same key; without the
            // extra nothing is copied and the screen finishes.
            final Parcelable parcelable = getIntent().getParcelableExtra("pdfFilePath");
            if (parcelable != null) {
                pdfUri = (Uri) parcelable;

                // Created before the input is opened, so the file exists, and is later deleted,
                // even if the content resolver returns no stream.
                tempFile = File.createTempFile("pdf", "cache", getCacheDir());

                final InputStream input = getContentResolver().openInputStream(pdfUri);

                if (input != null) {
                    // The buffer is capped at 1 MiB: an available() of 200,000 gives a
                    // 200,000-byte buffer, 5,000,000 gives 1,048,576, and 0 also falls back to
                    // 1,048,576.
                    final int bufferSize = 1024 * 1024; //bytes
                    final int available = input.available();
                    // available() may report 0; an empty buffer would never reach the end of the stream
                    final byte[] buffer = new byte[available > 0 ? Math.min(available, bufferSize) : bufferSize];
                    FileOutputStream fos = new FileOutputStream(tempFile);
                    int len;
                    // Copies until read reports end of stream; a buffer smaller than the stream
                    // simply takes more passes.
                    while ((len = input.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                    }
                    fos.close();
                    input.close();

                    // The renderer gets a read-only descriptor on the local copy; the content Uri
                    // itself is only read as a stream.
                    ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(tempFile, ParcelFileDescriptor.MODE_READ_ONLY);

                    // For an encrypted file the descriptor is closed and the renderer stays null,
                    // so the screen finishes below without rendering anything.
                    if (!isEncrypted(tempFile)) {
                        renderer = new PdfRenderer(descriptor);
                    } else {
                        descriptor.close();
                    }
                }
            }
        } catch (IOException e) {
            // An I/O failure is only logged; the null renderer then ends the screen.
            e.printStackTrace();
        }

        // Reached with a null renderer when there is no extra, no stream, an encrypted file or an
        // I/O error; returning here skips all view setup.
        if (renderer == null) {
            finish();
            return;
        }

        final View backBtn = findViewById(R.id.ivBack);
        backBtn.setOnClickListener(this);

        pageList = findViewById(R.id.rcPdfList);
        pageIndicator = findViewById(R.id.etSelectSheet);
        // Horizontal, non-reversed carousel with a zoom effect on items and a single visible item,
        // so one page sits in the centre at a time.
        layoutManager = new CarouselLayoutManager(CarouselLayoutManager.HORIZONTAL, false);
        layoutManager.setPostLayoutListener(new CarouselZoomPostLayoutListener());
        layoutManager.setMaxVisibleItems(1);
        pageList.setLayoutManager(layoutManager);
        pageList.setHasFixedSize(true);
        pageAdapter = new PdfPageAdapter(renderer);
        pageList.setAdapter(pageAdapter);
        pageList.addOnScrollListener(new CenterScrollListener());
        // The page count is read once here and baked into the indicator's format string.
        final int pageCount = renderer.getPageCount();
        layoutManager.addOnItemSelectionListener(new CarouselLayoutManager.OnCenterItemSelectionListener() {
            @Override
            public void onCenterItemChanged(int adapterPosition) {
                if (pageList.getAdapter() == null) {
                    return;
                }
                // The page number is the only format argument: with 10 pages and adapter position
                // 2 the format is "%d/10" and the text becomes "3/10".
                pageIndicator.setText(String.format(Locale.getDefault(), "%d/" + pageCount,
                        adapterPosition + 1));
            }
        });

        final ImageView btnPre = findViewById(R.id.btnPreviousPage);
        final ImageView btnNext = findViewById(R.id.btnNextPage);
        btnPre.setOnClickListener(this);
        btnNext.setOnClickListener(this);

        final View btnTranslate = findViewById(R.id.btnTranslatePdf);
        btnTranslate.setOnClickListener(this);

        final View btnPrint = findViewById(R.id.btn_print);
        btnPrint.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The copy serves the pages and the print fallback while the screen lives.
        if (tempFile != null) {
            tempFile.delete();
        }
    }

    @Override
    public void onViewClick(int id) {
        // Dispatches clicks by view id; the previous and next branches leave early when no adapter
        // is attached.
        switch (id) {
            case R.id.ivBack: {
                onBackPressed();
                break;
            }
            case R.id.btnPreviousPage: {
                if (pageList.getAdapter() == null) {
                    return;
                }
                // Centre position 0 is the first page, so the previous button does nothing there.
                final int position = layoutManager.getCenterItemPosition();
                if (position > 0) {
                    pageList.smoothScrollToPosition(position - 1);
                }
                break;
            }
            case R.id.btnNextPage: {
                final RecyclerView.Adapter adapter = pageList.getAdapter();
                if (adapter == null) {
                    return;
                }
                final int count = adapter.getItemCount();
                // The position is incremented before the bounds check: with 5 pages and centre 3
                // it scrolls to 4, while centre 4 yields 5, which is not below 5, so nothing
                // happens.
                int position = layoutManager.getCenterItemPosition();
                if (++position < count) {
                    pageList.smoothScrollToPosition(position);
                }
                break;
            }
            case R.id.btnTranslatePdf: {
                final int position = layoutManager.getCenterItemPosition();
                // Looks up the image file the adapter holds for the centred page; if there is
                // none, the click does nothing.
                final File file = pageAdapter.cachedPages.get(position);

                if (file == null) {
                    break;
                }

                final Intent intent = new Intent();
                intent.setClass(PdfTranslationActivity.this, PhotoTranslationActivity.class);
                // Hands the page image to the photo translation screen by absolute path, with 1
                // under "EXTRA_INTENT_FROM" as the origin value.
                intent.putExtra("CROP_IMAGE_EXTRA_SOURCE", file.getAbsolutePath());
                intent.putExtra("EXTRA_INTENT_FROM", 1);
                startActivity(intent);
                break;
            }
            case R.id.btn_print: {
                Uri uri = pdfUri;
                if (uri != null) {
                    // Prefers a file path resolved from the original Uri; when none can be
                    // resolved, it prints the cached copy instead, provided that copy still
                    // exists. Without a Uri, nothing is printed.
                    String printPath = AppUtils.getPathFromUri(this, uri);
                    if (printPath == null) {
                        if (tempFile != null && tempFile.exists()) {
                            AppUtils.printFile(this, tempFile);
                        }
                    } else {
                        AppUtils.printFile(this, new File(printPath));
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Reads the whole file into memory and decodes it as UTF-8. It returns true only when the text
     * after the last "trailer" keyword contains "/Encrypt" before the next "%%EOF". For example,
     * "...trailer << /Size 9 /Encrypt 5 0 R >> startxref 120 %%EOF" gives true. A missing file, an
     * I/O error, no "trailer" keyword, or no "%%EOF" after it all give false.
     */
    public final boolean isEncrypted(File file) {
        byte[] bytes;
        try {
            FileInputStream input = new FileInputStream(file);
            long length = file.length();
            // Lengths above Integer.MAX_VALUE cannot fit in one array; the OutOfMemoryError thrown
            // here is not an IOException, so neither this method nor initViews catches it.
            if (length > Integer.MAX_VALUE) {
                throw new OutOfMemoryError("File " + file + " is too big (" + length + " bytes) to fit in memory.");
            }
            int size = (int) length;
            bytes = new byte[size];
            int remaining = size;
            int offset = 0;
            // Fills the array up to the reported length, advancing by however many bytes each read
            // returns; a negative read stops early.
            while (remaining > 0) {
                int read = input.read(bytes, offset, remaining);
                if (read < 0) {
                    break;
                }
                remaining -= read;
                offset += read;
            }
            if (remaining > 0) {
                // the file ended earlier than its reported length
                bytes = Arrays.copyOf(bytes, offset);
                input.close();
            } else {
                // Probes one more byte to find out whether the file holds more data than its
                // length reported.
                int extra = input.read();
                if (extra != -1) {
                    // the file is longer than its reported length: collect the rest
                    ByteArrayOutputStream overflow = new ByteArrayOutputStream(8193);
                    overflow.write(extra);
                    byte[] chunk = new byte[8192];
                    while (true) {
                        int read = input.read(chunk);
                        if (read < 0) {
                            break;
                        }
                        overflow.write(chunk, 0, read);
                    }
                    // Adds the overflow to the original size; an int sum that wraps below zero
                    // means the total cannot fit in an array, so an error is thrown.
                    int total = overflow.size() + size;
                    if (total < 0) {
                        throw new OutOfMemoryError("File " + file + " is too big to fit in memory.");
                    }
                    byte[] tail = overflow.toByteArray();
                    // Grows the array to the total and places the overflow bytes after the first
                    // size bytes.
                    bytes = Arrays.copyOf(bytes, total);
                    System.arraycopy(tail, 0, bytes, size, overflow.size());
                    overflow.close();
                }
                input.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            bytes = null;
        } catch (IOException e) {
            e.printStackTrace();
            bytes = null;
        }
        if (bytes == null) {
            return false;
        }

        // Malformed UTF-8 sequences in binary streams become replacement characters, while the
        // ASCII keywords searched below keep their text.
        String content = new String(bytes, StandardCharsets.UTF_8);
        int start = content.lastIndexOf("trailer");

        if (start < 0 ||
                start >= content.length()) {
            return false;
        } else {
            // Only the part from the last "trailer" onwards is searched, and "/Encrypt" must
            // appear before its first "%%EOF"; an entry elsewhere in the file is not seen.
            final String trailerDeep = content.substring(start, content.length());
            final int end = trailerDeep.indexOf("%%EOF");
            return end >= 0 && trailerDeep
                    .substring(0, end)
                    .contains("/Encrypt");
        }
    }

    /**
     * Launches this screen with the PDF Uri under "pdfFilePath", the key initViews reads.
     */
    public static void start(Context context, Uri uri) {
        Intent intent = new Intent();
        intent.setClass(context, PdfTranslationActivity.class);
        intent.putExtra("pdfFilePath", uri);
        context.startActivity(intent);
    }
}

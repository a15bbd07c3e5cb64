// Stand-in for AndroidPdfViewer's com.github.barteksc.pdfviewer.PDFView (not served; it needs native pdfium): a
// scrolling list of the pages, rendered through android.graphics.pdf.PdfRenderer (on the host the PdfRenderer
// shadow hands on to Apache PDFBox), with the configurator calls the app makes.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;

import java.io.File;
import java.io.IOException;

public class PDFView extends FrameLayout {
    private final RecyclerView list;
    private final LinearLayoutManager layoutManager;
    private PdfRenderer renderer;
    private int currentPage = -1;
    private OnPageChangeListener onPageChangeListener;
    private OnPageErrorListener onPageErrorListener;
    private int spacingPx;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        list = new RecyclerView(context);
        layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        list.setLayoutManager(layoutManager);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // at the end of the list the last page is the current one, though the one before shows above it
                boolean atEnd = !recyclerView.canScrollVertically(1) && !recyclerView.canScrollHorizontally(1);
                int page = atEnd ? getPageCount() - 1 : layoutManager.findFirstVisibleItemPosition();
                if (page != RecyclerView.NO_POSITION) {
                    setCurrentPage(page);
                }
            }
        });
        addView(list, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public int getPageCount() {
        return renderer == null ? 0 : renderer.getPageCount();
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void jumpTo(int page) {
        // The page is not clamped here, unlike the library's jumpTo. A number past the end still
        // reaches the page-change listener.
        layoutManager.scrollToPositionWithOffset(page, 0);
        setCurrentPage(page);
    }

    private void setCurrentPage(int page) {
        if (page != currentPage) {
            currentPage = page;
            if (onPageChangeListener != null) {
                onPageChangeListener.onPageChanged(page, getPageCount());
            }
        }
    }

    public class Configurator {
        private final File file;
        private int defaultPage;
        private OnPageChangeListener onPageChangeListener;
        private OnPageErrorListener onPageErrorListener;
        private boolean swipeHorizontal;
        private int spacing;

        Configurator(File file) {
            this.file = file;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            this.onPageChangeListener = listener;
            return this;
        }

        public Configurator onPageError(OnPageErrorListener listener) {
            this.onPageErrorListener = listener;
            return this;
        }

        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            // The flag is ignored. The library draws annotations when it is true.
            return this;
        }

        public Configurator swipeHorizontal(boolean swipeHorizontal) {
            this.swipeHorizontal = swipeHorizontal;
            return this;
        }

        /** Space between pages in dp. */
        public Configurator spacing(int spacing) {
            this.spacing = spacing;
            return this;
        }

        /** Opens the document after the current work on the main thread, as the library's loader does. */
        public void load() {
            post(new Runnable() {
                @Override
                public void run() {
                    open();
                }
            });
        }

        void open() {
            PDFView.this.onPageChangeListener = onPageChangeListener;
            PDFView.this.onPageErrorListener = onPageErrorListener;
            spacingPx = (int) (spacing * getResources().getDisplayMetrics().density);
            layoutManager.setOrientation(swipeHorizontal ? RecyclerView.HORIZONTAL : RecyclerView.VERTICAL);
            try {
                renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
            } catch (IOException e) {
                // A failure to open the document goes to the page-error listener as page 0 here.
                // The library reports load failures through its separate error listener instead.
                if (onPageErrorListener != null) {
                    onPageErrorListener.onPageError(0, e);
                }
                return;
            }
            list.setAdapter(new PageAdapter());
            jumpTo(Math.min(defaultPage, Math.max(getPageCount() - 1, 0)));
        }
    }

    /** Renders a page to the list width when it is shown. */
    class PageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            return getPageCount();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView view = new ImageView(parent.getContext());
            view.setAdjustViewBounds(true);
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(view) { };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ImageView view = (ImageView) holder.itemView;
            view.setPadding(0, 0, 0, spacingPx);
            try {
                PdfRenderer.Page page = renderer.openPage(position);
                int width = list.getWidth() > 0 ? list.getWidth() : page.getWidth();
                Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, width * page.getHeight() / page.getWidth()), Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                page.close();
                view.setImageBitmap(bitmap);
            } catch (RuntimeException e) {
                view.setImageDrawable(null);
                if (onPageErrorListener != null) {
                    onPageErrorListener.onPageError(position, e);
                }
            }
        }
    }
}

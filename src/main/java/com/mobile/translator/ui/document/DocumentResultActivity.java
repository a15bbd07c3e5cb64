/*
 * Shows the scanned document pages in a two-column grid, where pages can be dragged into a new
 * order, and exports them either as images or as one PDF that is then offered through the system
 * share chooser. The page list is loaded from LitePal on TaskExecutor and refilled on the main
 * thread whenever the activity is created, receives a new intent, or gets a page or history change
 * event. Export work runs on the executor: it writes files, records a history entry through
 * AppUtils, then returns to the main thread to dismiss the loading view and launch the share
 * intent. A successful export sets the exported flag, which decides whether leaving clears the
 * cache directly or runs SavePdfAndLeaveTask behind a progress dialog. A banner ad view fetched at
 * setup is attached once its load event arrives.
 */
package com.mobile.translator.ui.document;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.chad.library.adapter.base.listener.OnItemDragListener;
import app.document.util.DocumentUtils;
import com.itextpdf.text.BadElementException;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;
import app.bootstrap.AppBootstrap;
import com.mobile.translator.event.DocPageChangedEvent;
import app.event.HistoryChangedEvent;
import com.mobile.translator.model.DocPageModel;
import app.ui.adapter.DocPageAdapter;
import app.ui.base.BaseActivity;
import app.ui.dialog.SavingProgressDialog;
import app.ui.dialog.ShareDialogFragment;
import app.document.page.SavePdfAndLeaveTask;
import app.util.AppUtils;
import com.snap.hi.translator.R;

import app.ads.AdManager;
import app.ad.event.BannerLoadedEvent;
import net.common.thread.pool.TaskExecutor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.LitePal;

/**
 * Screen for the pages captured so far; BaseActivity supplies the layout through getLayoutId,
 * calls initViews, and routes clicks on views registered with this listener to onViewClick.
 */
public class DocumentResultActivity extends BaseActivity {
    /**
     * Backing list shared with the adapter and read by generatePdf, so it is only refilled in
     * place and is guarded by its own monitor.
     */
    public List<DocPageModel> pages = new ArrayList<>();
    public DocPageAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_document_result;
    }

    @Override
    public void initViews() {
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_export).setOnClickListener(this);
        RecyclerView rv = findViewById(R.id.rv_document);
        // Two columns, yet the adapter is given the full screen width in pixels as its item width
        // value.
        rv.setLayoutManager(new GridLayoutManager(this, 2));
        int itemWidth = getResources().getDisplayMetrics().widthPixels;
        rv.setAdapter(adapter = new DocPageAdapter(pages, itemWidth));
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int pos) {
                DocPreviewActivity.startWithPage(DocumentResultActivity.this, pos);
            }
        });
        // The drag callback moves items inside the adapter's data, which is this same pages list,
        // so a PDF export follows the on-screen order; nothing here writes that order back, and
        // the next reloadPages restores pageId order.
        ItemDragAndSwipeCallback callback = new ItemDragAndSwipeCallback(adapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(rv);
        // Turns on drag for the adapter with the touch helper just attached to the grid.
        adapter.enableDragItem(itemTouchHelper, 0, true);
        adapter.setOnItemDragListener(dragListener);
        findViewById(R.id.btn_continue).setOnClickListener(this);
        bannerGroup = findViewById(R.id.group_banner);
        // The banner view may not exist yet; in that case adView stays null and a later banner
        // event for this key does nothing.
        Object ad = AdManager.getInstance().getAdView("KEY_AD_BANNER_DOC_SCAN");
        if (ad != null) {
            adView = (View) ad;
        }
    }

    /**
     * Handles the continue, back and export buttons; export opens a share dialog whose listener
     * chooses the export kind by the value of which.
     */
    @Override
    public void onViewClick(int viewId) {
        switch (viewId) {
            case R.id.btn_continue:
                DocPageAddActivity.start(this);
                break;
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_export:
                ShareDialogFragment fragment = new ShareDialogFragment();
                fragment.show(getSupportFragmentManager(), "tag_share");
                // The listener is assigned after show, which is fine because it is only read when
                // the user picks an option.
                fragment.clickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            // Option 1 exports the raw page images: a single page as a copied
                            // JPEG, several pages as one zip.
                            case 1:
                                showLoading(false);
                                TaskExecutor.EXECUTOR.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A null or empty listing falls to the last branch, which
                                        // only dismisses the loading view with no message.
                                        File dir = DocumentUtils.getDocumentPageDir();
                                        File[] files = dir.listFiles();
                                        if (files != null && files.length != 0) {
                                            // Only one page: it is copied to a doc_single folder
                                            // under the temp dir and logged as history type 1;
                                            // this branch has no catch, so a failure here leaves
                                            // the loading view up.
                                            if (files.length == 1) {
                                                final String srcPath = files[0].getAbsolutePath();
                                                String targetPath = DocumentUtils.getTempDir(AppBootstrap.instance.application).getAbsolutePath() + File.separator + "doc_single";
                                                File targetDir = new File(targetPath);
                                                if (!targetDir.exists()) {
                                                    targetDir.mkdirs();
                                                }
                                                // The file name is the current time in milliseconds,
                                                // for example 1700000000000.jpg, so repeated exports
                                                // do not overwrite each other.
                                                targetPath = targetDir + File.separator + System.currentTimeMillis() + ".jpg";
                                                DocumentUtils.copyFile(srcPath, targetPath);
                                                AppUtils.saveDocumentHistory(1, targetPath, null);
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        dismissLoading();
                                                        exported = true;
                                                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                                        shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(DocumentResultActivity.this, getPackageName() + ".provider", new File(srcPath)));
                                                        shareIntent.setType("image/*");
                                                        startActivity(Intent.createChooser(shareIntent, "Share To"));
                                                    }
                                                });
                                            } else {
                                                // Several pages: the whole page directory is zipped
                                                // into the zip dir under a millisecond timestamp
                                                // name.
                                                final String targetPath = DocumentUtils.getDocZipDir().getAbsolutePath() + File.separator + System.currentTimeMillis() + ".zip";
                                                try {
                                                    AppUtils.zipFile(dir.getAbsolutePath(), targetPath);
                                                    // The directory is listed again after zipping, and
                                                    // each page is copied into a fresh folder named r
                                                    // plus the timestamp under the resource dir, so the
                                                    // history entry keeps its own copy of the pages.
                                                    files = dir.listFiles();
                                                    if (files != null) {
                                                        File root = DocumentUtils.getDocResourceDir();
                                                        File r = new File(root.getAbsolutePath(), "r" + System.currentTimeMillis());
                                                        r.mkdirs();
                                                        for (File file : files) {
                                                            String copyPath = r.getAbsolutePath() + File.separator + file.getName();
                                                            DocumentUtils.copyFile(file.getAbsolutePath(), copyPath);
                                                        }
                                                        // History type 2 stores both the zip path and the
                                                        // folder holding the copied pages.
                                                        AppUtils.saveDocumentHistory(2, targetPath, r.getAbsolutePath());
                                                    }
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            dismissLoading();
                                                            exported = true;
                                                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                                            shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(DocumentResultActivity.this, getPackageName() + ".provider", new File(targetPath)));
                                                            shareIntent.setType("*/*");
                                                            startActivity(Intent.createChooser(shareIntent, "Share To"));
                                                        }
                                                    });
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            dismissLoading();
                                                            Toast.makeText(DocumentResultActivity.this, "Export failed", Toast.LENGTH_SHORT).show();
                                                        }
                                                    });
                                                }
                                            }
                                        } else {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    dismissLoading();
                                                }
                                            });
                                        }
                                    }
                                });
                                break;
                            // Option 2 builds one PDF from the current page order and logs it as
                            // history type 3 only when a path came back.
                            case 2:
                                showLoading(false);
                                TaskExecutor.EXECUTOR.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        final String pdfPath = generatePdf(DocumentResultActivity.this);
                                        if (pdfPath != null) {
                                            AppUtils.saveDocumentHistory(3, pdfPath, null);
                                        }
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                dismissLoading();
                                                // A null path means the PDF writer could not be
                                                // created; the user sees a toast and exported stays
                                                // false.
                                                if (pdfPath == null) {
                                                    Toast.makeText(DocumentResultActivity.this, "Export failed", Toast.LENGTH_SHORT).show();
                                                    return;
                                                }
                                                exported = true;
                                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(DocumentResultActivity.this, getPackageName() + ".provider", new File(pdfPath)));
                                                shareIntent.setType("*/*");
                                                startActivity(Intent.createChooser(shareIntent, "Share To"));
                                            }
                                        });
                                    }
                                });
                                break;
                        }
                    }
                };
                break;
        }
    }

    /**
     * Loads all page rows sorted by pageId ascending on the executor, then hands the result to the
     * main thread so the adapter's list only changes on the thread that draws it.
     */
    public final void reloadPages() {
        TaskExecutor.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final List<DocPageModel> list = LitePal.order("pageId asc").find(DocPageModel.class);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The adapter holds this same list, so it is refilled in place rather than
                        // replaced, on the main thread that draws it; a PDF export copies it under
                        // the same lock.
                        synchronized (pages) {
                            pages.clear();
                            if (list != null) {
                                pages.addAll(list);
                            }
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }

    /**
     * Page and history change events both reload the grid on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DocPageChangedEvent e) {
        reloadPages();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(HistoryChangedEvent e) {
        reloadPages();
    }

    /**
     * A new intent for this running screen reloads the pages and schedules an interstitial, the
     * same as first creation in onPostCreate.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        reloadPages();
        AppBootstrap.scheduleInterstitial();
    }

    @Override
    public void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        reloadPages();
        AppBootstrap.scheduleInterstitial();
    }

    @Override
    public void onBackPressed() {
        // After an export, leaving clears the cache at once. Otherwise a non-cancelable progress
        // dialog stays up while SavePdfAndLeaveTask runs on the executor.
        if (exported) {
            DocumentUtils.clearDocumentCache();
            finish();
        } else {
            SavingProgressDialog progressDialog = new SavingProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            SavePdfAndLeaveTask task = new SavePdfAndLeaveTask(this, progressDialog);
            TaskExecutor.EXECUTOR.execute(task);
        }
    }

    /**
     * Banner view taken from AdManager in initViews, and the container it is moved into once
     * loaded.
     */
    public View adView;
    public LinearLayout bannerGroup;

    /**
     * Ignores banner events for other ad keys, so only this screen's banner is placed here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BannerLoadedEvent e) {
        if (!"KEY_AD_BANNER_DOC_SCAN".equals(e.adKey)) {
            return;
        }
        if (adView != null) {
            LinearLayout.LayoutParams adLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // A view can have only one parent, so it is detached from any previous container
            // before being added to bannerGroup.
            ViewGroup parent = (ViewGroup) adView.getParent();
            if (parent != null) {
                parent.removeView(adView);
            }
            bannerGroup.addView(adView, adLp);
            adView.setVisibility(View.VISIBLE);
            // Slides the banner up from one banner height below into place over 1300 ms; if the
            // view has not been laid out its height is 0 and it just appears.
            ObjectAnimator animator = ObjectAnimator.ofFloat(adView, "translationY", adView.getHeight(), 0);
            animator.setDuration(1300);
            animator.start();
        }
    }

    /**
     * Set only after an export reaches the share chooser; onBackPressed reads it to pick the exit
     * path.
     */
    public boolean exported;
    /**
     * Records where a drag began; the move and end callbacks do nothing, so reordering is handled
     * entirely by the drag callback on the adapter data.
     */
    public OnItemDragListener dragListener = new OnItemDragListener() {
        int dragStartPosition;

        @Override
        public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos) {
            dragStartPosition = pos;
        }

        @Override
        public void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to) {
        }

        @Override
        public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int pos) {
        }
    };

    /**
     * Starts this screen with a plain explicit intent and no extras; the pages come from the
     * database, not from the intent.
     */
    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, DocumentResultActivity.class);
        context.startActivity(intent);
    }

    /**
     * Page event that paints each PDF page's background and border as the page starts.
     */
    public static class PdfPageConfigurator extends PdfPageEventHelper {
        @Override
        public void onStartPage(PdfWriter writer, Document document) {
            //设置背景
            PdfContentByte byWhite = writer.getDirectContentUnder();
            // The white fill goes to the under layer, so page images added later are drawn on top
            // of it.
            Rectangle rect = document.getPageSize();
            byWhite.setColorFill(BaseColor.WHITE);
            byWhite.rectangle(rect.getLeft(), rect.getBottom(), rect.getWidth(), rect.getHeight());
            byWhite.fill();

            //边框
            PdfContentByte byRect = writer.getDirectContent();
            rect = document.getPageSize();
            // Sets a one unit white box border on the page rectangle, which the direct content
            // then draws above the page content.
            rect.setBorder(Rectangle.BOX);
            rect.setBorderWidth(1);
            rect.setBorderColor(BaseColor.WHITE);
            rect.setUseVariableBorders(true);
            byRect.rectangle(rect);
        }
    }

    /**
     * Writes the pages, one image per A4 page, to a PDF named by the current millisecond time in
     * the PDF dir, and returns its path, or null when the writer cannot be created.
     */
    public static String generatePdf(DocumentResultActivity activity) {
        String path = DocumentUtils.getPdfDir().getAbsolutePath() + File.separator + System.currentTimeMillis() + ".pdf";
        Document document = new Document();
        try {
            // Registering the page event before open means it also runs for the first page that
            // open starts.
            PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(path));
            writer.setPageEvent(new PdfPageConfigurator());
        } catch (DocumentException e) {
            e.printStackTrace();
            return null;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        List<DocPageModel> pages;
        // Works on a copy so a reload arriving during the export cannot change the list while it
        // is iterated.
        synchronized (activity.pages) {
            pages = new ArrayList<>(activity.pages);
        }
        document.open();
        for (DocPageModel page : pages) {
            // Every later page starts a new PDF page, which triggers PdfPageConfigurator.onStartPage
            // for that page; open() already started the first one, and its white under-fill would
            // otherwise leave it as a blank page.
            if (page != pages.get(0)) document.newPage();

            try {
                Image jpg = Image.getInstance(page.getFile());
                // Each image is stretched to the full A4 size, ignoring its aspect ratio; the
                // scaled size then equals the page size, so x and y both come out as 0 and the
                // image covers the whole page.
                jpg.scaleAbsolute(PageSize.A4.getWidth(), PageSize.A4.getHeight());
                float x = (PageSize.A4.getWidth() - jpg.getScaledWidth()) / 2;
                float y = (PageSize.A4.getHeight() - jpg.getScaledHeight()) / 2;
                jpg.setAbsolutePosition(x, y);
                document.add(jpg);
            } catch (BadElementException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (DocumentException e) {
                e.printStackTrace();
            }
        }
        // Closing flushes and finishes the file; the path is returned even if some images were
        // skipped.
        document.close();
        return path;
    }
}

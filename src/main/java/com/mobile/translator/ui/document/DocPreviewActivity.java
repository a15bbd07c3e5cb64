/*
 * Shows the stored document pages in a ViewPager, one CropImageView per page, and lets the user
 * crop the current page, add pages, remove pages or export them. onPostCreate loads page records
 * from LitePal ordered by pageId into the pages list, which PageAdapter holds by reference, so
 * list changes appear after notifyDataSetChanged. Export work runs on TaskExecutor's executor:
 * sharing images uses the files in the page directory (one image, or a zip of them), and sharing a
 * PDF uses exportPdf over the pages list; each path then returns to the UI thread to dismiss the
 * loading view and open a share chooser. A DocumentSavedEvent reloads the current page from the
 * database and redraws its view.
 */
package com.mobile.translator.ui.document;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.event.PageChangeEvent;
import app.event.PageRemoveEvent;
import app.event.DocumentSavedEvent;
import app.ui.base.BaseActivity;
import app.ui.dialog.DeleteDialogFragment;
import app.ui.dialog.ShareDialogFragment;
import app.util.AppUtils;

import com.itextpdf.text.BadElementException;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfWriter;
import com.mobile.translator.model.DocPageModel;
import com.safedk.android.utils.Logger;
import com.snap.hi.translator.R;

import app.log.AppLog;

import app.document.util.DocumentUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.common.thread.pool.TaskExecutor;

import me.pqpo.smartcropperlib.view.CropImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.LitePal;

public class DocPreviewActivity extends BaseActivity {

    /**
     * Shows the one-based "current/total" page label.
     */
    public TextView pageIdText;
    public ViewPager viewPager;
    public PageAdapter adapter;
    /**
     * Shared with the adapter by reference; its order is the pageId ascending order used at load
     * time.
     */
    public List<PageItem> pages = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_doc_preview;
    }

    @Override
    public void initViews() {
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_export).setOnClickListener(this);
        pageIdText = findViewById(R.id.tv_page_id);
        viewPager = findViewById(R.id.viewpager);
        adapter = new PageAdapter(pages);
        viewPager.setAdapter(adapter);
        // Only page selection changes state, by refreshing the label; scroll progress is just
        // logged.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                AppLog.debug("onPageScrolled :" + position + "偏移百分比:" + (positionOffset*100));
            }

            @Override
            public void onPageSelected(int position) {
                selectPage(DocPreviewActivity.this, position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        View addButton = findViewById(R.id.btn_add);
        View cropButton = findViewById(R.id.btn_crop);
        View rotateButton = findViewById(R.id.btn_rotate);
        View removeButton = findViewById(R.id.btn_remove);
        addButton.setOnClickListener(this);
        cropButton.setOnClickListener(this);
        rotateButton.setOnClickListener(this);
        removeButton.setOnClickListener(this);
    }

    @Override
    public void onViewClick(int id) {
        switch (id) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_export: {
                ShareDialogFragment dialogFragment = new ShareDialogFragment();
                dialogFragment.show(getSupportFragmentManager(), "tag_share");
                dialogFragment.clickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Option 0 and unknown values do nothing, 1 shares page images, and 2
                        // shares a PDF.
                        switch (which) {
                            default:
                            case 0:
                                break;
                            case 1:
                                showLoading(false);
                                TaskExecutor.executor.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Reads the page directory on disk, not the pages list; a
                                        // missing or empty directory (listFiles returning null or
                                        // nothing) only dismisses the loading view.
                                        File pageImageDir = DocumentUtils.getDocumentPageDir();
                                        File[] files = pageImageDir.listFiles();
                                        if (files == null || files.length == 0) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    dismissLoading();
                                                }
                                            });
                                            return;
                                        }
                                        if (files.length == 1) {
                                            String path = files[0].getAbsolutePath();
                                            runOnUiThread(new Runnable() {
                                                public static void startActivityWithLog(Activity activity, Intent intent) {
                                                    Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
                                                    if (intent == null) {
                                                        return;
                                                    }
                                                    activity.startActivity(intent);
                                                }

                                                @Override
                                                public void run() {
                                                    dismissLoading();
                                                    Intent intent = new Intent(Intent.ACTION_SEND);
                                                    // The Uri comes from FileProvider with the authority
                                                    // "<package>.provider", so that provider's paths
                                                    // must cover the page directory.
                                                    intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(DocPreviewActivity.this, getPackageName() + ".provider", new File(path)));
                                                    intent.setType("image/*");
                                                    startActivityWithLog(DocPreviewActivity.this, Intent.createChooser(intent, "Share To"));
                                                }
                                            });
                                        } else {
                                            File docZipDir = DocumentUtils.getDocZipDir();
                                            // The zip name is the Base64 form of "zip_" plus the
                                            // current milliseconds, with no padding or line
                                            // breaks.
                                            String fileName = Base64.encodeToString(("zip_" + System.currentTimeMillis()).getBytes(), Base64.NO_PADDING | Base64.NO_WRAP);
                                            String path = docZipDir.getAbsolutePath() + File.separator + fileName + ".zip";
                                            try {
                                                // Zips the whole page directory into path; any
                                                // exception skips sharing and only dismisses the
                                                // loading view.
                                                AppUtils.zipFile(pageImageDir.getAbsolutePath(), path);
                                                runOnUiThread(new Runnable() {
                                                    public static void startActivityWithLog(Activity activity, Intent intent) {
                                                        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
                                                        if (intent == null) {
                                                            return;
                                                        }
                                                        activity.startActivity(intent);
                                                    }

                                                    @Override
                                                    public void run() {
                                                        dismissLoading();
                                                        Intent intent = new Intent(Intent.ACTION_SEND);
                                                        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(DocPreviewActivity.this, getPackageName() + ".provider", new File(path)));
                                                        intent.setType("*/*");
                                                        startActivityWithLog(DocPreviewActivity.this, Intent.createChooser(intent, "Share To"));
                                                    }
                                                });
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        dismissLoading();
                                                    }
                                                });
                                            }
                                        }
                                    }
                                });
                                break;
                            case 2:
                                showLoading(false);
                                TaskExecutor.executor.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Builds the PDF off the UI thread, reading the activity's
                                        // pages list from the executor's thread.
                                        String path = exportPdf(DocPreviewActivity.this);
                                        runOnUiThread(new Runnable() {
                                            public static void startActivityWithLog(Activity activity, Intent intent) {
                                                Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
                                                if (intent == null) {
                                                    return;
                                                }
                                                activity.startActivity(intent);
                                            }

                                            @Override
                                            public void run() {
                                                // The loading view is dismissed before the null
                                                // check, so a failed export still clears it.
                                                dismissLoading();
                                                // null: the PDF could not be created, nothing to share
                                                if (path == null) {
                                                    return;
                                                }
                                                Intent intent = new Intent(Intent.ACTION_SEND);
                                                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(DocPreviewActivity.this, getPackageName() + ".provider", new File(path)));
                                                intent.setType("*/*");
                                                startActivityWithLog(DocPreviewActivity.this, Intent.createChooser(intent, "Share To"));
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
            case R.id.btn_crop: {
                // every page may have been removed
                if (pages.isEmpty()) {
                    break;
                }
                // Opens the editor for the page on screen; its saved changes return through
                // DocumentSavedEvent.
                int position = viewPager.getCurrentItem();
                PageItem pageItem = pages.get(position);
                DocPreviewEditActivity.start(this, pageItem.page);
                break;
            }
            case R.id.btn_add: {
                // This preview finishes as the camera screen opens.
                DocPageAddActivity.start(this);
                finish();
                break;
            }
            case R.id.btn_remove: {
                // Removing the last remaining page asks for confirmation first and also posts
                // PageChangeEvent; with more pages the removal happens at once. An emptied pager has
                // nothing to remove.
                if (adapter.getCount() == 1) {
                    DeleteDialogFragment dialogFragment = new DeleteDialogFragment();
                    dialogFragment.show(getSupportFragmentManager(), "tag_del");
                    dialogFragment.clickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The confirmed removal reads the current position when the dialog is
                            // answered, not when it was opened.
                            int position = viewPager.getCurrentItem();
                            int count = adapter.getCount();
                            // The item is removed from the list before the markers are added, so
                            // the adapter's count and the label already reflect the smaller list.
                            PageItem item = pages.remove(position);
                            adapter.addMarkers(position, count);
                            updatePageLabel(viewPager.getCurrentItem());
                            // The database row and the page file are deleted after the pager has
                            // been updated.
                            LitePal.delete(DocPageModel.class, item.page.getId());
                            new File(item.page.getFile()).delete();
                            EventBus.getDefault().post(new PageRemoveEvent());
                            EventBus.getDefault().post(new PageChangeEvent());
                        }
                    };
                } else if (adapter.getCount() > 1) {
                    // For example, with 3 pages and position 1 removed, addMarkers(1, 3) adds "#1"
                    // and "#2"; the views tagged 1 and 2 are rebuilt, and the view tagged 0 stays.
                    int position = viewPager.getCurrentItem();
                    int count = adapter.getCount();
                    PageItem item = pages.remove(position);
                    adapter.addMarkers(position, count);
                    updatePageLabel(viewPager.getCurrentItem());
                    LitePal.delete(DocPageModel.class, item.page.getId());
                    // The page file goes too, or the image and zip exports, which list the page
                    // directory, would still carry the removed page.
                    new File(item.page.getFile()).delete();
                    // PageRemoveEvent lets subscribers elsewhere react to the removal.
                    EventBus.getDefault().post(new PageRemoveEvent());
                }
                break;
            }
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DocumentSavedEvent event) {
        // Replaces the current item's model with a fresh database copy by id, then redraws the
        // view whose tag equals the position; findViewWithTag compares the boxed Integer by
        // equals.
        int position = viewPager.getCurrentItem();
        PageItem pageItem = pages.get(position);
        pageItem.page = LitePal.find(DocPageModel.class, pageItem.page.getId());
        View view = viewPager.findViewWithTag(position);
        if (view != null && view instanceof CropImageView) {
            Bitmap bmp = BitmapFactory.decodeFile(pageItem.page.getFile());
            ((CropImageView) view).setImageBitmap(bmp);
        }
    }

    /**
     * Writes the pages list to a PDF in the PDF directory, named by the Base64 form of "pdf_" plus
     * the current milliseconds, and returns its path. It returns null when the writer or the
     * output file cannot be created. Each readable page image gets its own page; images that fail
     * to load or add are skipped after printing the stack trace. Page events come from
     * DocumentResultActivity.PdfPageConfigurator.
     */
    public static String exportPdf(DocPreviewActivity activity) {
        File docDir = DocumentUtils.getPdfDir();
        String fileName = Base64.encodeToString(("pdf_" + System.currentTimeMillis()).getBytes(), Base64.NO_PADDING | Base64.NO_WRAP);
        String path = docDir.getAbsolutePath() + File.separator + fileName + ".pdf";
        Document document = new Document();
        PdfWriter writer;
        try {
            writer = PdfWriter.getInstance(document, new FileOutputStream(path));
        } catch (DocumentException e) {
            e.printStackTrace();
            return null;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        writer.setPageEvent(new DocumentResultActivity.PdfPageConfigurator());
        document.open();
        // Items are compared by identity with the first element to decide whether a new page is
        // needed.
        for (PageItem item : activity.pages) {
            // open() already started the first page (a new one here would leave it blank)
            if (item != activity.pages.get(0)) document.newPage();
            Image image;
            try {
                image = Image.getInstance(item.page.getFile());
            } catch (BadElementException e) {
                e.printStackTrace();
                continue;
            } catch (IOException e) {
                e.printStackTrace();
                continue;
            }
            try {
                // Scales each image to exactly A4 (595 by 842 points) regardless of its aspect
                // ratio, so both offsets below work out to (595 - 595) / 2 = 0 and (842 - 842) / 2
                // = 0.
                image.scaleAbsolute(PageSize.A4.getWidth(),
                        PageSize.A4.getHeight());
                // center the scaled image on the page
                float xOffset = (PageSize.A4.getWidth() - image.getScaledWidth()) / 2;
                float yOffset = (PageSize.A4.getHeight() - image.getScaledHeight()) / 2;
                image.setAbsolutePosition(xOffset, yOffset);
                document.add(image);
            } catch (DocumentException e) {
                e.printStackTrace();
            }
        }
        // Closing finishes the PDF structure and closes the output stream, so the path is only
        // shared after this.
        document.close();
        return path;
    }

    @Override
    public void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Sorting by pageId gives the pager the same page order as the stored pageId values.
        List<DocPageModel> documentModels = LitePal.order("pageId asc").find(DocPageModel.class);
        if (documentModels != null) {
            for (DocPageModel documentModel : documentModels) {
                PageItem item = new PageItem();
                item.page = documentModel;
                pages.add(item);
            }
            adapter.notifyDataSetChanged();
            // The extra holds a zero-based pager position, with 0 as the default; the label is set
            // directly as well as through the pager.
            int position = getIntent().getIntExtra("extra_default_page_id", 0);
            updatePageLabel(position);
            viewPager.setCurrentItem(position);
        }
    }

    public static void selectPage(DocPreviewActivity activity, int position) {
        activity.updatePageLabel(position);
    }

    /**
     * Builds the label from a zero-based position: position 0 with 3 pages shows "1/3".
     */
    public final void updatePageLabel(int position) {
        StringBuilder sb = new StringBuilder();
        sb.append(position+1);
        sb.append("/");
        sb.append(adapter.getCount());
        pageIdText.setText(sb.toString());
    }

    /**
     * position is the zero-based pager index that onPostCreate selects.
     */
    public static void startWithPage(Context context, int position) {
        Intent intent = new Intent();
        intent.setClass(context, DocPreviewActivity.class);
        intent.putExtra("extra_default_page_id", position);
        startActivityWithLog(context, intent);
    }


    public static void startActivityWithLog(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }

        context.startActivity(intent);
    }

    /**
     * Holds a mutable reference so that onEvent can swap in a reloaded page model without
     * rebuilding the list.
     */
    public class PageItem {
        public DocPageModel page;
    }

    /**
     * Shares the activity's pages list and tags each view with the position it was created for.
     * The markers list tells getItemPosition which views to drop after a removal, because a
     * position-tagged view would otherwise keep showing a page that has moved.
     */
    public class PageAdapter extends PagerAdapter {
        public List<PageItem> items;
        public List<String> markers = new ArrayList<>();

        public PageAdapter(List<PageItem> items) {
            this.items = items;
        }

        /**
         * Adds one "#i" marker for each position from the given one up to count - 1; getItemPosition
         * consumes each marker once.
         */
        public void addMarkers(int position, int count) {
            for (int i = position; i < count; i++) {
                markers.add("#" + i);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Inflated without a parent and added to the container by hand, since instantiateItem
            // must add its own view.
            CropImageView view = (CropImageView) LayoutInflater.from(container.getContext()).inflate(R.layout.item_preview_crop_view, null);
            view.setShowGuideLine(false);
            DocPageModel documentPageModel = items.get(position).page;
            // Decodes the full image file on the main thread each time a page view is created.
            view.setImageBitmap(BitmapFactory.decodeFile(documentPageModel.getFile()));
            AppLog.debug(documentPageModel.getFile());
            container.addView(view);
            // The position tag is what getItemPosition and onEvent's findViewWithTag rely on.
            view.setTag(position);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // A view whose position has a marker consumes that marker once and is reported as
            // gone, so the pager recreates it; unmarked views are kept as they are.
            int position = (int) ((View) object).getTag();
            if (markers.contains("#"+position)) {
                markers.remove("#"+position);
                return POSITION_NONE;
            }
            return POSITION_UNCHANGED;
        }
    }

}

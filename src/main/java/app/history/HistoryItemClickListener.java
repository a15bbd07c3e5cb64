/*
 * Opens the screen that matches a tapped history record. The record's type picks the screen, and
 * for type 5 so does its doc type. The record's fields go along as intent extras. Type 1 also
 * saves the record's languages as the current source and target languages before opening
 * PhotoTranslationActivity.
 */
package app.history;

import android.content.Intent;
import android.view.View;

import app.translator.core.common.LanguagePrefs;

import com.chad.library.adapter.base.BaseQuickAdapter;

import com.mobile.translator.ui.PDFShowActivity;
import com.mobile.translator.ui.PhotoPreviewActivity;
import com.mobile.translator.ui.PhotoTranslationActivity;
import com.mobile.translator.ui.ZipPreviewActivity;

import app.util.AppUtils;

import java.io.File;

public class HistoryItemClickListener implements BaseQuickAdapter.OnItemClickListener {

    public final HistoryFragment fragment;

    public HistoryItemClickListener(HistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Rapid repeated taps are dropped before any record is read.
        if (AppUtils.isFastClick())
            return;
        Intent intent;
        // Type 2 records do nothing on tap, because this whole branch is skipped.
        if (fragment.historyList.get(position).getType() != 2) {
            if (fragment.historyList.get(position).getType() == 1) {
                String sourceLang = fragment.historyList.get(position).getSourceLanguage();
                String targetLang = fragment.historyList.get(position).getTargetLanguage();
                LanguagePrefs.setSourceLanguage(fragment.getContext(), sourceLang);
                LanguagePrefs.setTargetLanguage(fragment.getContext(), targetLang);
                intent = new Intent(fragment.getContext(), PhotoTranslationActivity.class);
                intent.putExtra("source_language", sourceLang);
                intent.putExtra("target_language", targetLang);
                intent.putExtra("source_text", fragment.historyList.get(position).getSourceText());
                intent.putExtra("target_text", fragment.historyList.get(position).getTargetText());
                // Both PhotoTranslationActivity branches send is_favor true and their own type
                // number. Type 1 passes the image as photo_path and type 0 passes it as img_url.
                intent.putExtra("is_favor", true);
                intent.putExtra("type", 1);
                intent.putExtra("photo_path", fragment.historyList.get(position).getImgUrl());
            }
            else if (fragment.historyList.get(position).getType() == 0) {
                intent = new Intent(fragment.getContext(), PhotoTranslationActivity.class);
                intent.putExtra("img_url", fragment.historyList.get(position).getImgUrl());
                intent.putExtra("source_text", fragment.historyList.get(position).getSourceText());
                intent.putExtra("is_favor", true);
                intent.putExtra("type", 0);
            } else {
                // Any type other than 0, 1, 2 or 5 returns here without starting anything.
                if (fragment.historyList.get(position).getType() != 5) return;
                // Doc type 3 opens the PDF viewer and takes the file name from the path's last
                // segment, e.g. "/x/report.pdf" gives "report.pdf". Doc type 1 opens a photo
                // preview and 2 a zip preview. Any other doc type returns.
                if (fragment.historyList.get(position).getDocType() == 3) {
                    intent = new Intent(fragment.getActivity(), PDFShowActivity.class);
                    String pdfUrl = fragment.historyList.get(position).getDocPath();
                    intent.putExtra("pdfUrl", pdfUrl);
                    intent.putExtra("pdfName", new File(pdfUrl).getName());
                } else if (fragment.historyList.get(position).getDocType() == 1) {
                    intent = new Intent(fragment.getActivity(), PhotoPreviewActivity.class);
                    intent.putExtra("resourcePath", fragment.historyList.get(position).getDocPath());
                    // resourcePath and zip_file both receive the same doc path.
                    intent.putExtra("zip_file", fragment.historyList.get(position).getDocPath());
                }
                else if (fragment.historyList.get(position).getDocType() == 2) {
                    intent = new Intent(fragment.getActivity(), ZipPreviewActivity.class);
                    // The zip preview receives two different paths: the record's resource path and
                    // its doc path as the zip.
                    intent.putExtra("resourcePath", fragment.historyList.get(position).getResourcePath());
                    intent.putExtra("zipPath", fragment.historyList.get(position).getDocPath());
                }
                else {
                    return;
                }
            }
            // Reached only when a branch above assigned intent, since every other path has already
            // returned.
            fragment.startActivity(intent);
        }

    }
}

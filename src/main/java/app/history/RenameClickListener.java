/*
 * Confirm handler for renaming a history PDF. It trims the typed name and rejects it when it is
 * empty or equals an existing file name with ".pdf" removed. Otherwise it moves the record's PDF
 * to the download directory as "<name>.pdf". On success it updates the in-memory record, the
 * adapter row and the LitePal row with the new name and path.
 */
package app.history;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import app.document.util.DocumentUtils;
import app.util.AppUtils;

import com.mobile.translator.bean.HistoryBean;
import com.snap.hi.translator.R;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.List;

import org.litepal.LitePal;

public class RenameClickListener implements android.content.DialogInterface.OnClickListener {
    public final EditText input;
    public final HistoryPopupCallback popup;

    public RenameClickListener(HistoryPopupCallback popup, EditText input) {
        this.popup = popup;
        this.input = input;
    }

    @Override public void onClick(DialogInterface dialog, int which) {
        String fileName = input.getText().toString().trim();
        // An empty name shows an error and returns without dismissing the dialog.
        if (TextUtils.isEmpty(fileName)) {
            Toasty.error(popup.fragment.getContext(),
                    popup.fragment.getResources().getString(R.string.pop_rename_empty), Toast.LENGTH_SHORT).show();
        } else {
            List<String> list = AppUtils.getFileNames(popup.fragment.getContext());
            boolean exist = false;
            // A null file list skips the duplicate check entirely.
            if (list != null) {
                for (String name : list) {
                    Log.e(HistoryFragment.TAG, "name:" + name + "trim:" + fileName);
                    // The match is exact and case-sensitive. replace removes every ".pdf"
                    // occurrence, so a listed "a.pdf" blocks the name "a".
                    if (name.replace(".pdf", "").equals(fileName)) {
                        exist = true;
                        break;
                    }
                }
                if (exist) {
                    Toasty.error(popup.fragment.getContext(),
                            popup.fragment.getString(R.string.pop_rename_repetition), Toast.LENGTH_SHORT).show();
                    // A duplicate returns before the rename and before the dismiss call.
                    return;
                }
            }
            HistoryFragment host = popup.fragment;
            String oldPath = host.historyList.get(popup.position).getPdfUrl();
            String newPath = DocumentUtils.getCityDownloadDir(popup.fragment.getContext()) + "/" + fileName + ".pdf";
            String newName = fileName + ".pdf";
            int position = popup.position;

            // renameTo reports failure by returning false. In that case nothing is updated and no
            // message is shown, but the dialog is still dismissed.
            if (new File(oldPath).renameTo(new File(newPath))) {
                Toasty.success(host.getContext(), host.getResources().getString(R.string.pdf_rename_success), Toast.LENGTH_SHORT, true).show();
                host.historyList.get(position).setPdfName(newName);
                host.historyList.get(position).setPdfUrl(newPath);
                host.adapter.notifyItemChanged(position);
                // The database row is matched by the record's id, so only that row's pdfName and
                // pdfUrl columns change, keeping it in step with the list entry.
                long id = host.historyList.get(position).getId();
                ContentValues values = new ContentValues();
                values.put("pdfName", newName);
                values.put("pdfUrl", newPath);
                LitePal.update(HistoryBean.class, values, id);
            }
            dialog.dismiss();
        }
    }
}

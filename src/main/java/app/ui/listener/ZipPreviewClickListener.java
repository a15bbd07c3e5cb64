/*
 * Opens PhotoPreviewActivity for the tapped entry in a zip preview list. The resource path and the
 * zip file set at construction are passed as extras, together with the tapped position.
 */
package app.ui.listener;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.mobile.translator.ui.PhotoPreviewActivity;
import com.mobile.translator.ui.ZipPreviewActivity;
import com.safedk.android.utils.Logger;

import com.chad.library.adapter.base.BaseQuickAdapter;

public class ZipPreviewClickListener implements BaseQuickAdapter.OnItemClickListener {
    public final ZipPreviewActivity activity;
    public final String resourcePath;
    public final String zipFile;

    public ZipPreviewClickListener(ZipPreviewActivity activity, String resourcePath, String zipFile) {
        this.activity = activity;
        this.resourcePath = resourcePath;
        this.zipFile = zipFile;
    }

    /**
     * Logs a fixed debug line and then starts the intent unless it is null; this is the same
     * helper as in FavorItemClickListener.
     */
    public static void startActivityWithLog(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        Intent intent = new Intent(activity, PhotoPreviewActivity.class);
        intent.putExtra("resourcePath", resourcePath);
        // The position is the adapter index of the tapped row, for example 0 for the first entry.
        intent.putExtra("position", position);
        intent.putExtra("zip_file", zipFile);
        startActivityWithLog(activity, intent);
    }
}

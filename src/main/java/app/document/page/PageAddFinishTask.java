/*
 * Runnable that ends the page-add flow: it hides the loading state, opens DocumentEditActivity on
 * the given path, and then finishes the page-add activity.
 */
package app.document.page;

import com.mobile.translator.ui.document.DocPageAddActivity;
import com.mobile.translator.ui.document.DocumentEditActivity;

public class PageAddFinishTask implements Runnable {
    public final DocPageAddActivity activity;
    public final String path;

    public PageAddFinishTask(DocPageAddActivity activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    @Override public void run() {
        activity.dismissLoading();
        DocumentEditActivity.start(activity, path);
        activity.finish();
    }
}

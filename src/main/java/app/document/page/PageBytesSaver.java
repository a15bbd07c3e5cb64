package app.document.page;

import b.n.a.q;

import com.mobile.translator.ui.document.DocPageAddActivity;

public class PageBytesSaver extends q {
    public final DocPageAddActivity activity;

    public PageBytesSaver(DocPageAddActivity activity) {
        this.activity = activity;
    }

    /**
     * Shows the loading state first, then passes the bytes to saveCapturedImage through execute
     * rather than saving inside this callback.
     */
    @Override public void a(byte[] bytes) {
        activity.showLoading(false);
        e.c.a.e.a_2.a.execute(new Runnable() {
            @Override public void run() {
                DocPageAddActivity.saveCapturedImage(activity, bytes);
            }
        });
    }
}

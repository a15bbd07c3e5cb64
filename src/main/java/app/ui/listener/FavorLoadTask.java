/*
 * Reloads every saved favorite from the LitePal database off the UI thread and refreshes the
 * favorites screen. Before the query it hides the list and shows the progress bar. Afterwards it
 * reverses both, copies the rows into activity.favorites and redraws the adapter.
 */
package app.ui.listener;

import android.os.AsyncTask;
import android.view.View;

import com.mobile.translator.framework.model.FavorBean;
import com.mobile.translator.ui.FavorActivity;

import app.log.AppLog;

import java.util.List;

import org.litepal.LitePal;

public class FavorLoadTask extends AsyncTask<Void, Void, List<FavorBean>> {
    public final FavorActivity activity;

    public FavorLoadTask(FavorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        // loading stays true for the whole load and is reset in onPostExecute.
        activity.loading = true;
        if (activity.recyclerView != null) {
            activity.recyclerView.setVisibility(View.GONE);
        }
        if (activity.progressBar != null) {
            activity.progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public List<FavorBean> doInBackground(Void... params) {
        // Sorted by id with the highest first, so a row with id 7 comes before one with id 3.
        return LitePal.order("id desc").find(FavorBean.class);
    }

    @Override
    public void onPostExecute(List<FavorBean> favorBeans) {
        super.onPostExecute(favorBeans);
        activity.loading = false;
        if (activity.progressBar != null) {
            activity.progressBar.setVisibility(View.GONE);
        }
        if (activity.recyclerView != null) {
            activity.recyclerView.setVisibility(View.VISIBLE);
        }
        AppLog.log("收藏：" + favorBeans);
        // A null result keeps the previous rows. Otherwise the same list object is cleared and
        // refilled, so the adapter's list and anyone else holding that reference see the new rows.
        if (favorBeans != null) {
            activity.favorites.clear();
            activity.favorites.addAll(favorBeans);
            if (activity.adapter != null) {
                activity.adapter.notifyDataSetChanged();
            }
        }
    }
}

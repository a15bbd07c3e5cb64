/*
 * Base for activities that sets the subclass's layout, then calls initViews and initData, and
 * registers on the default EventBus until onDestroy. onClick debounces taps through
 * AppUtils.isFastClick and passes only the view id on to onViewClick. showLoading and
 * dismissLoading share one lazily built loading dialog. A FinishActivityEvent finishes every
 * registered subclass except one whose simple class name equals HomeActivity's.
 */
package app.ui.base;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.event.FinishActivityEvent;
import app.util.AppUtils;
import app.widget.loading.LoadingDialog;

import com.mobile.translator.ui.HomeActivity;
import com.snap.hi.translator.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    public LoadingDialog loadingDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initViews so that views can be looked up there. Registration
        // comes after initData, so events posted during initialisation are not delivered to this
        // activity.
        setContentView(getLayoutId());
        initViews();
        initData();
        EventBus.getDefault().register(this);
    }

    public abstract int getLayoutId();

    public abstract void initViews();

    public void initData(){}


    /**
     * Final, so subclasses react to clicks only through onViewClick. Views must have this activity
     * set as their listener for the routing to apply.
     */
    @Override
    public final void onClick(View v) {
        if (AppUtils.isFastClick()) {
            return;
        }
        onViewClick(v.getId());
    }

    public void onViewClick(@IdRes int id) {
    }

    public void showLoading(boolean cancelable) {
        if (isFinishing()) {
            return;
        }
        // isDestroyed exists only from API 17, so older devices rely on the isFinishing check
        // alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, R.style.DialogTheme_NoDim);
        }
        // Cancelability is applied on every call, so the latest caller's choice holds even when
        // the dialog is already showing.
        loadingDialog.setCancelable(cancelable);
        loadingDialog.setCanceledOnTouchOutside(cancelable);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onDestroy() {
        // The dialog is dismissed before the activity goes away so it is not left attached to a
        // destroyed window.
        dismissLoading();
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FinishActivityEvent event) {
        String classSimpleName = getClass().getSimpleName();
        String homeActivityName = HomeActivity.class.getSimpleName();
        // Only simple names are compared, so any class named HomeActivity is skipped, whatever its
        // package.
        if (homeActivityName.equals(classSimpleName)) {
            return;
        }
        finish();
    }

}

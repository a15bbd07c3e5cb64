/*
 * Shows a compact subscription offer as a full-screen dialog fragment. It builds a title, a
 * privilege list and two action texts from the store data, shakes the purchase button, queries the
 * product's price and starts the purchase on tap. It is registered as a purchase listener with the
 * billing manager from onCreate to onDestroy, so a successful purchase shows a toast, closes the
 * dialog and refreshes ads. The back key is swallowed, so the dismiss view is the way out.
 */
package app.purchase.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.bootstrap.AppBootstrap;
import app.vip.adapter.PrivilegeTextAdapter;
import app.store.data.StoreInfo;
import app.store.data.StoreManager;
import app.vip.model.PrivilegeItem;

import app.billing.BillingManager;
import app.billing.listener.PurchaseListener;

import toast.view.core.ToastHelper;

import com.android.billingclient.api.Purchase;
import com.snap.hi.translator.R;

import java.util.ArrayList;

public class SmallStoreDialog extends DialogFragment implements PurchaseListener, View.OnClickListener {

    public String tag = SmallStoreDialog.class.getSimpleName();
    /** The purchase button's shake, cancelled in onDestroy. */
    private ObjectAnimator animator;

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_FullDialogFragment);

        // The contains check keeps a recreated fragment from being added twice; onDestroy removes
        // it again.
        BillingManager manager = BillingManager.getInstance();
        if (!manager.purchaseListeners.contains(this)) {
            manager.purchaseListeners.add(this);
        }
    }

    @Nullable @Override public View onCreateView(@NonNull LayoutInflater inflater,
                                                 @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        if (window != null) {
            // A transparent window background lets the layout's own shapes show instead of the
            // default dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        }
        View rootView = inflater.inflate(R.layout.fragment_store_small, container);

        View dismissButton = rootView.findViewById(R.id.view_dismiss);
        dismissButton.setOnClickListener(new DismissClickListener(this));

        TextView title = rootView.findViewById(R.id.text1);
        RecyclerView mRecyclerView = rootView.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        View purchaseButton = rootView.findViewById(R.id.click_purchase);
        purchaseButton.setOnClickListener(this);
        // Shakes the purchase button right 25 px, left 25 px and back every 2 seconds until
        // onDestroy.
        animator = ObjectAnimator.ofFloat(purchaseButton, "translationX", 0, 25, -25, 0);
        animator.setDuration(2000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.start();

        TextView purchase1 = rootView.findViewById(R.id.purchase_text1);
        final TextView purchase2 = rootView.findViewById(R.id.purchase_text2);

        // Without loaded store data the dialog closes at once; the returned view has its buttons
        // wired but no texts, list or price query.
        StoreManager manager = StoreManager.getInstance();
        if (!manager.loaded) {
            dismissAllowingStateLoss();
            return rootView;
        }

        StoreInfo info = manager.getInfo();
        // The title and action texts are stored values passed through getLocalizedText before
        // display.
        title.setText(manager.getLocalizedText(info.title));
        ArrayList<PrivilegeItem> list = info.privileges;
        PrivilegeTextAdapter adapter = new PrivilegeTextAdapter(list);
        mRecyclerView.setAdapter(adapter);

        purchase1.setText(manager.getLocalizedText(info.actionText1));
        purchase2.setText(manager.getLocalizedText(info.actionText2));

        // The price arrives later through the callback; PriceTextUpdater then swaps the
        // placeholder in the second action text for the store price.
        BillingManager.getInstance().querySingleSku(info.sku, new PriceTextUpdater(this, purchase2));

        return rootView;
    }

    @Override public void onStart() {
        super.onStart();

        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true only for the back key consumes it, so back cannot close the
                // dialog while other keys pass on.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
    }

    @Override public void onDestroy() {
        // Cancels the endless shake; animator stays null if onCreateView never ran.
        if (animator != null) {
            animator.cancel();
        }
        BillingManager manager = BillingManager.getInstance();
        if (manager.purchaseListeners.contains(this)) {
            manager.purchaseListeners.remove(this);
        }
        super.onDestroy();
    }

    @Override
    public void onPurchased(Purchase purchase, @Nullable Bundle extra) {
        // getContext is null once the fragment is detached, so the toast is skipped then, but
        // dismissal and the ad refresh still run.
        if (getContext() != null) {
            Context context = getContext();
            String message = getString(R.string.toast_subscribe_success);
            ToastHelper.makeText(context, message, Toast.LENGTH_SHORT, true).show();
        }
        dismissAllowingStateLoss();
        AppBootstrap.instance.refreshAds();

        if (extra != null) {
            String productId = extra.getString("product_id");
        }
    }

    /**
     * Restored purchases, errors and disconnects leave the dialog open and unchanged.
     */
    @Override
    public void onPurchaseRestored(Purchase purchase, @Nullable Bundle extra) {
    }

    @Override
    public void onError(@Nullable Bundle extra) {
        if (extra != null) {
            String productId = extra.getString("product_id");
        }

    }

    @Override public void onDisconnected() {

    }

    /**
     * Reads the store info at tap time and launches the purchase flow for its SKU, tagging the
     * request with that product id in the extras.
     */
    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.click_purchase: {
                StoreInfo info = StoreManager.getInstance().getInfo();
                Bundle extra = new Bundle();
                extra.putString("product_id", info.sku);
                BillingManager.getInstance().launchPurchase(getActivity(), info.sku, extra);
                break;
            }
        }
    }

}

/*
 * A full-screen dialog fragment that shows the store title and privileges, the flash-sale purchase
 * texts and a shaking purchase button; tapping the button starts a purchase of the sale SKU. The
 * view is fully filled only when StoreManager and FlashSaleManager both report loaded; otherwise
 * the dialog closes right after inflating. A successful purchase shows a toast, closes the dialog
 * and asks AppBootstrap to refresh ads. The price text is updated afterwards by PlanPriceUpdater
 * from the SKU query result. The back key never closes the dialog.
 */
package app.store.promo;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.bootstrap.AppBootstrap;
import app.promo.BillingProduct;
import app.promo.FlashSaleManager;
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

/**
 * Full-screen promo for the flash-sale product. The dialog is registered as a billing purchase
 * listener from onCreate until onDestroy.
 */
public class SmallStorePromoDialog extends DialogFragment implements PurchaseListener, View.OnClickListener {
    public String tag = SmallStorePromoDialog.class.getSimpleName();
    /** The purchase button's shake, cancelled in onDestroy. */
    private ObjectAnimator animator;

    /**
     * The toast is shown only while a context is attached. dismissAllowingStateLoss does not throw
     * if the fragment state is already saved.
     */
    @Override
    public void onPurchased(Purchase purchase, @Nullable final Bundle extra) {
        if (getContext() != null) {
            ToastHelper.makeSuccess(getContext(), getString(R.string.toast_subscribe_success), Toast.LENGTH_SHORT, true).show();
        }
        // Closes whether or not a context is attached, because the purchase has already gone
        // through.
        dismissAllowingStateLoss();
        // AppBootstrap.instance is set only once AppBootstrap has been constructed. refreshAds
        // turns ads off only if the user now has premium.
        AppBootstrap.instance.refreshAds();
        if (extra != null) {
            String productId = extra.getString("product_id");
        }
    }

    @Override
    public void onPurchaseRestored(Purchase purchase, @Nullable Bundle extra) {

    }

    @Override
    public void onError(@Nullable Bundle extra) {
        if (extra != null) {
            String productId = extra.getString("product_id");
        }
    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void onClick(View v) {
        // The product id is read from the sale info at click time and passed in the extra under
        // "product_id", the key the purchase callbacks read back.
        switch (v.getId()) {
            // getActivity() hosts the purchase flow, and the extra travels with the purchase to
            // onPurchased and onError.
            case R.id.click_purchase: {
                BillingProduct saleInfo = FlashSaleManager.getInstance().getSaleInfo();
                String productId = saleInfo.sku;
                Bundle extra = new Bundle();
                extra.putString("product_id", productId);
                BillingManager.getInstance().launchPurchase(getActivity(), productId, extra);
            }
            // Any other clicked view falls through and does nothing.
            break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen theme has to be set here in onCreate, before the dialog is built.
        this.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_FullDialogFragment);
        // BillingManager is a shared singleton, so its listener list outlives this fragment; the
        // add here must be paired with the removal in onDestroy.
        BillingManager manager = BillingManager.getInstance();
        // The listener is added at most once, so each purchase event reaches this dialog a single
        // time.
        if (!manager.purchaseListeners.contains(this)) {
            manager.purchaseListeners.add(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // A transparent window background lets only the layout's own shape show.
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        }

        View root = inflater.inflate(R.layout.fragment_store_promo_small, container);

        // DismissClickListener receives this fragment; apart from a purchase, this view is the
        // only way to close the dialog.
        root.findViewById(R.id.view_dismiss).setOnClickListener(new DismissClickListener(this));
        final TextView textView1 = root.findViewById(R.id.text1);
        final RecyclerView recyclerView = root.findViewById(R.id.recyclerView);
        // LinearLayoutManager defaults to a vertical list, one row after another.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        View purchaseButton = root.findViewById(R.id.click_purchase);
        purchaseButton.setOnClickListener(this);
        // This shakes the purchase button 0, 25, -25, 0 px along X over 2 s and restarts until
        // onDestroy.
        animator = ObjectAnimator.ofFloat(purchaseButton, "translationX", 0, 25, -25, 0);
        animator.setDuration(2000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.start();
        final TextView purchaseText1 = root.findViewById(R.id.purchase_text1);
        final TextView purchaseText2 = root.findViewById(R.id.purchase_text2);

        // If the store config is not loaded yet, the dialog closes at once and the root is
        // returned unfilled.
        if (!StoreManager.getInstance().loaded) {
            // root is still returned with its click listeners and animation attached, while the
            // texts and list keep their layout defaults.
            dismissAllowingStateLoss();
            return root;
        }
        StoreManager manager = StoreManager.getInstance();
        // getInfo is called only after loaded is true, so info is expected to be filled.
        StoreInfo info = manager.getInfo();
        // When no translation exists, the title key itself is shown.
        String text1 = manager.getLocalizedText(info.title);
        textView1.setText(text1);
        ArrayList<PrivilegeItem> privileges = info.privileges;
        // Set before the flash-sale check, so the title and privileges are already shown even when
        // that check closes the dialog.
        recyclerView.setAdapter(new PrivilegeTextAdapter(privileges));
        // The same early close applies while the flash-sale config is still loading.
        if (!FlashSaleManager.getInstance().loaded) {
            // At this point only the purchase texts and the price query are skipped.
            dismissAllowingStateLoss();
            return root;
        }
        FlashSaleManager saleManager = FlashSaleManager.getInstance();
        BillingProduct saleInfo = FlashSaleManager.getInstance().getSaleInfo();
        // Both texts are keys from the sale config, resolved through FlashSaleManager.
        purchaseText1.setText(saleManager.getLocalized(saleInfo.purchaseText1));
        purchaseText2.setText(saleManager.getLocalized(saleInfo.purchaseText2));
        // PlanPriceUpdater receives the result of the query for this SKU, together with
        // purchaseText2 and the sale info.
        BillingManager.getInstance().querySingleSku(saleInfo.sku, new PlanPriceUpdater(this, purchaseText2, saleInfo));
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The back key is consumed, so back never closes this dialog.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onDestroy() {
        // The null check covers a destroy without onCreateView, where no animator was created. An
        // infinite animator would otherwise keep running and keep the button view.
        if (animator != null) {
            animator.cancel();
        }
        // Unregistering here stops the billing manager from calling into a destroyed fragment.
        BillingManager manager = BillingManager.getInstance();
        // The contains guard makes removal harmless when the listener was never added.
        if (manager.purchaseListeners.contains(this)) {
            manager.purchaseListeners.remove(this);
        }
        // The superclass call comes last, after the cleanup above.
        super.onDestroy();
    }
}

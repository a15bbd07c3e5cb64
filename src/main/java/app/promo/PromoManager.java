/*
 * Decides from the settings.json config whether a promotion applies to a country, and tracks each
 * promotion in a LitePal PromoObject row keyed by tag, together with a key_launched preference
 * flag. launchForCountry picks a tag and a length in days. launch records a tag's start, or checks
 * a stored run against that length. endPromo marks every stored row as ended. The remainingMillis
 * and listener fields are shared with SaleCountdownTimer, which writes the remaining time and
 * calls endPromo.
 */
package app.promo;

import android.os.CountDownTimer;
import android.text.TextUtils;

import app.bootstrap.AppBootstrap;
import app.util.AppUtils;

import com.google.gson.Gson;
import com.mobile.translator.bean.ProjectConfigBean;
import com.mobile.translator.promo.PromoObject;

import app.update.UpdateManager;

import java.util.List;

import org.json.JSONObject;
import org.litepal.LitePal;

public class PromoManager {

    public String tag;
    public int period = 7;
    public CountDownTimer timer;
    public long remainingMillis;
    public PromoListener listener;

    public static PromoManager instance;

    public static PromoManager getInstance() {
        if (instance == null) {
            synchronized (PromoManager.class) {
                if (instance == null) {
                    instance = new PromoManager();
                }
            }
        }
        return instance;
    }

    /**
     * Inside an active promo, the last list entry whose country equals the argument wins. With no
     * list, the top-level days and tag are used even if the tag is empty, and launch then treats
     * that as no promotion. If no entry matched, a non-empty top-level tag is the fallback.
     * Nothing is launched when the promo is inactive.
     */
    public static void launchForCountry(PromoManager manager, String country) {
        JSONObject jsonObject = UpdateManager.loadConfigWithFallback(AppBootstrap.instance.application, "settings.json");
        ProjectConfigBean configBean = new Gson().fromJson(jsonObject.toString(), ProjectConfigBean.class);

        boolean enable = false;
        int days = 0;
        String tag = null;
        if (configBean.isPromoActive()) {
            //促销活动开启
            List<ProjectConfigBean.Promo> list = configBean.getPromoList();
            if (list != null) {
                for (ProjectConfigBean.Promo promo : list) {
                    if (country.equals(promo.getCountry())) {
                        enable = true;
                        days = promo.getDays();
                        tag = promo.getTag();
                    }
                }
            } else {
                enable = true;
                days = configBean.getDays();
                tag = configBean.getPromoTag();
            }

            if (!enable && !TextUtils.isEmpty(configBean.getPromoTag())) {
                enable = true;
                days = configBean.getDays();
                tag = configBean.getPromoTag();
            }
        }

        if (enable) {
            manager.launch(tag, days);
        }
    }

    public final void launch(String tag, int period) {
        // An empty tag means no promotion: the flag is cleared and no row is stored.
        if (TextUtils.isEmpty(tag)) {
            //默认促销为空
            AppUtils.putPreference("key_launched", Boolean.FALSE);
            return;
        }
        this.tag = tag;
        this.period = period;
        boolean launched = AppUtils.getBooleanPref("key_launched");
        PromoObject promo = LitePal.where("tag=?", tag).findFirst(PromoObject.class);
        if (promo != null) {
            if (promo.isEnd()) {
                //促销结束了
                if (launched) {
                    AppUtils.putPreference("key_launched", Boolean.FALSE);
                }
                return;
            }

            // Remaining time is the period in ms minus the time since launch; 24L makes the
            // product long. For example, a 7-day period launched 8 days ago gives 604,800,000 −
            // 691,200,000 < 0, so the row is marked ended.
            long delta = period * 24L * 60 * 60 * 1000 - (System.currentTimeMillis() - promo.getLaunchTime());
            if (delta <= 0) {
                if (launched) {
                    AppUtils.putPreference("key_launched", Boolean.FALSE);
                }
                promo.setEnd(true);
                promo.save();
                return;
            }
        }

        // Reached for a new tag or one still running; the flag is written only when it changes.
        if (!launched) {
            AppUtils.putPreference("key_launched", Boolean.TRUE);
        }
        // The launch time is recorded only on a tag's first run, so later calls measure from the
        // original start.
        if (promo == null) {
            //记录活动的开始时间
            promo = new PromoObject();
            promo.setTag(tag);
            promo.setLaunchTime(System.currentTimeMillis());
            promo.setPeriod(period);
            promo.save();
        }
    }

    /**
     * Acts only while the flag is set. updateAll with no conditions writes end=true to every
     * PromoObject row, not just the current tag's.
     */
    public final void endPromo() {
        if (AppUtils.getBooleanPref("key_launched")) {
            AppUtils.putPreference("key_launched", Boolean.FALSE);
            PromoObject promoObject = new PromoObject();
            promoObject.setEnd(true);
            promoObject.updateAll();
        }
    }

    public interface PromoListener {
    }
}

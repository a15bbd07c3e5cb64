/*
 * Handles a dialog button by first saving the promoted appId under the manager's last-appid
 * preference key and then opening a store page. An appId containing ':' or '#' is split into a
 * package name and a channel code and passed to openMarket. Any other appId is handed whole to
 * openGoogleMarket.
 */
package app.review.promotion;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import app.util.AppUtils;

/**
 * 打开商店按钮点击事件
 *
 */
public class OpenStoreListener implements DialogInterface.OnClickListener {
    public final PromotionManager manager;
    public final Activity activity;

    public OpenStoreListener(PromotionManager manager, Activity activity) {
        this.manager = manager;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Context context = activity.getApplicationContext();
        // set last promotion appid
        AppUtils.savePromotionPreference(context, manager.lastAppIdKey,
            manager.promotionInfo.appId);

        // open market
        String channelCode;
        String packageName;
        // ':' is checked before '#', so an appId containing both is split on ':'.
        if (manager.promotionInfo.appId.contains(":")) {
            String[] temp = manager.promotionInfo.appId.split(":");
            packageName = temp[0];
            channelCode = temp[1];
            // Whichever part holds a dot becomes the package. For example, "com.x.app:123" and
            // "123:com.x.app" both give package com.x.app and channel 123.
            if (temp[1].contains(".")) {
                packageName = temp[1];
                channelCode = temp[0];
            }
        } else if (manager.promotionInfo.appId.contains("#")) {
            String[] temp = manager.promotionInfo.appId.split("#");
            packageName = temp[0];
            channelCode = temp[1];
            if (temp[1].contains(".")) {
                packageName = temp[1];
                channelCode = temp[0];
            }
        } else {
            //for google
            PromotionManager.openGoogleMarket(manager, activity, manager.promotionInfo.appId);
            return;
        }
        PromotionManager.openMarket(manager, activity, packageName, channelCode);
    }
}

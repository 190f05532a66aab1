package com.garrilio.gps.camera.appads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrilio.gps.camera.FireBaseInitializeApp;

/**
 * Stand-in for the ad network, which is not rebuilt here: a plain banner in the ad layout, and
 * none once ads are removed.
 */
public class AdNetworkClass {

    public static void ShowBannerRectangleAd(Activity activity, RelativeLayout ad_layout) {
        if (FireBaseInitializeApp.IsAdPurchased()) {
            HideAdLayout(ad_layout);
            return;
        }
        TextView banner = new TextView(activity);
        banner.setText("Ad");
        banner.setGravity(Gravity.CENTER);
        banner.setTextColor(Color.BLACK);
        banner.setBackgroundColor(Color.LTGRAY);
        banner.setMinHeight(150);
        ad_layout.removeAllViews();
        ad_layout.addView(banner, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        ad_layout.setVisibility(View.VISIBLE);
    }

    public static void HideAdLayout(View ad_layout) {
        ad_layout.setVisibility(View.GONE);
    }
}

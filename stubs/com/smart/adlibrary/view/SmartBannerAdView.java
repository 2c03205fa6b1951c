// Stand-in for the outside ad library: loads no ad.
package com.smart.adlibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class SmartBannerAdView extends View {

    public SmartBannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd() {
    }
}

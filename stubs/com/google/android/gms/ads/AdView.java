// Stand-in for com.google.android.gms.ads.AdView (Google Mobile Ads SDK): a plain view that
// keeps the last request it was given; no network, nothing is drawn.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private AdRequest request;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        this.request = request;
    }

    public AdRequest getAdRequest() {
        return request;
    }

    public void pause() { }

    public void resume() { }

    public void destroy() {
        request = null;
    }
}

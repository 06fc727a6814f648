/*
 * Stand-in for the ad service's AdView: the ad library is not served here and an ad service is not
 * rebuilt. A View that the layout can hold; it shows no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows no ad. */
    public void loadAd(final AdRequest adRequest) {
    }
}

/*
 * Stand-in for the ads SDK's banner, whose real one needs Google's ad server: a plain text view
 * that shows a placeholder once an ad is loaded and goes away when destroyed.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * The SDK's AdView is a ViewGroup, not a TextView.
 */
public class AdView extends TextView {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		setText("Banner ad");
	}

	public void destroy() {
		setVisibility(View.GONE);
	}
}

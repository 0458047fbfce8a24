// Stand-in for Google's ad listener (the ads SDK is not served here): no ad ever calls it.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdClosed() {
	}
}

// Stand-in for Google Mobile Ads' AdListener. The stand-in never loads an ad, so no callback is made.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}

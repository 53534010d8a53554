/*
 * Builds a new AdLoader on every load call from settings fixed at construction. A loaded ad goes
 * straight into the template view. A failure is only logged under the caller's name and, if
 * requested, hides the view.
 */
package nativead;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

/** Loads a native ad into a TemplateView; hideWhenNoAd hides the view when none comes. */
public class NativeAdLoader {
    private final String adUnitId;
    private final TemplateView templateView;
    private final String callerName;
    private final boolean hideWhenNoAd;

    public NativeAdLoader(String adUnitId, TemplateView templateView, String callerName, boolean hideWhenNoAd) {
        this.adUnitId = adUnitId;
        this.templateView = templateView;
        this.callerName = callerName;
        this.hideWhenNoAd = hideWhenNoAd;
    }

    public void load(Context context) {
        // The ad goes only to templateView.setNativeAd; nothing makes a view hidden by an earlier
        // failure visible again.
        AdLoader adLoader = new AdLoader.Builder(context, adUnitId)
                .forNativeAd(templateView::setNativeAd)
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        Log.d("XXX", callerName + ": no native ad, " + error.getMessage());
                        if (hideWhenNoAd) templateView.setVisibility(View.GONE);
                    }
                })
                .build();
        // Loading is asynchronous: both callbacks run after load has already returned.
        adLoader.loadAd(new AdRequest.Builder().build());
    }
}

/*
 * Runs the consent flow in two steps: refresh the consent information, then show the form only if
 * needed. It reports exactly one outcome to the callback.
 */
package consent;

import android.app.Activity;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

/** Asks the consent SDK for the user's consent, showing its form when one is required. */
public class ConsentHelper {
    public interface ConsentCallback {
        void onConsentResult(boolean canRequestAds);

        void onConsentError();
    }

    public static void gatherConsent(Activity activity, ConsentCallback callback) {
        ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(activity);
        // A failed refresh or a failed form both end in onConsentError. canRequestAds is read only
        // after the form step finishes, so it reflects the user's choice.
        consentInformation.requestConsentInfoUpdate(activity, new ConsentRequestParameters.Builder().build(),
                () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, formError -> {
                    if (formError != null) {
                        callback.onConsentError();
                    } else {
                        callback.onConsentResult(consentInformation.canRequestAds());
                    }
                }),
                requestError -> callback.onConsentError());
    }
}

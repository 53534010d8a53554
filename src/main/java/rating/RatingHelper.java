/*
 * Builds the store listing address from the running app's package name, so no app id is written
 * into the code.
 */
package rating;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class RatingHelper {
    /** Opens the app's page in the store. */
    public static void openStore(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
    }
}

/*
 * Shows a dialog that cannot be cancelled when app notifications are off, and reports which button
 * was pressed through a Listener. showIfNeeded stores the listener, checks a stored show flag and
 * the system's notification setting, then builds the dialog. Each button reports true or false,
 * saves the don't-show-again choice and dismisses. The flag lives under key_show_dialog in private
 * SharedPreferences.
 */
package lullaby;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.core.app.NotificationManagerCompat;

import info.syviren.lullabies.R;

public class NotificationsDialog {

    public interface Listener {
        void onResult(boolean enabled);
    }

    /**
     * The click handlers read this at click time, so a later showIfNeeded call replaces the
     * listener that an open dialog reports to.
     */
    private static Listener listener;

    public static boolean shouldShowDialog(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("notifications_dialog.xml", Context.MODE_PRIVATE);
        return prefs.getBoolean("key_show_dialog", true);
    }

    /**
     * A checked box stores false, so shouldShowDialog returns false and showIfNeeded skips the
     * dialog from then on; cancel does the same.
     */
    private static void onAcceptClicked(CheckBox checkBoxDontShowAgain, Context context, Dialog dialog, View btAceptar) {
        listener.onResult(true);
        setShowDialog(!checkBoxDontShowAgain.isChecked(), context);
        dialog.dismiss();
    }

    private static void onCancelClicked(CheckBox checkBoxDontShowAgain, Context context, Dialog dialog, View btCancelar) {
        listener.onResult(false);
        setShowDialog(!checkBoxDontShowAgain.isChecked(), context);
        dialog.dismiss();
    }

    public static void setShowDialog(boolean value, Context context) {
        SharedPreferences prefs = context.getSharedPreferences("notifications_dialog.xml", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("key_show_dialog", value).apply();
    }

    private static void showDialog(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_notifications);
        dialog.setTitle(R.string.app_name);
        // Back presses and outside taps cannot close it, so it closes through a button, which
        // calls the listener.
        dialog.setCancelable(false);

        Button btAceptar = dialog.findViewById(R.id.btAceptar);
        Button btCancelar = dialog.findViewById(R.id.btCancelar);
        CheckBox checkBoxDontShowAgain = dialog.findViewById(R.id.cbDontShowAgain);

        btAceptar.setOnClickListener(v -> onAcceptClicked(checkBoxDontShowAgain, context, dialog, v));
        btCancelar.setOnClickListener(v -> onCancelClicked(checkBoxDontShowAgain, context, dialog, v));

        dialog.show();
        // Applied after show(); width wraps content and height is fixed at 1000 pixels.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, 1000);
    }

    /**
     * Shows the dialog only while the stored flag is true, which it is on first run, and
     * areNotificationsEnabled() returns false.
     */
    public static void showIfNeeded(Context context, Listener listener) {
        // Stored before the early returns; when the dialog is skipped the listener is not called
        // at all.
        NotificationsDialog.listener = listener;

        if (!shouldShowDialog(context)) return;

        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);

        if (notificationManagerCompat.areNotificationsEnabled()) return;

        showDialog(context);
    }
}

/*
 * Shows short centered toasts built from the custom toast layout, with or without an icon. The
 * last toast is kept in a static field, and each new request cancels it first, so only the latest
 * one is on screen. CustomToast holds either a string resource id or a ready string and inflates
 * its view when shown.
 */
package lullaby;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import info.syviren.lullabies.R;

public class ToastHelper {

    private static CustomToast currentToast;

    public static void showIconToast(int textId, int iconResId, Context context) {
        if (currentToast != null) currentToast.cancel();
        // Resolves the text here and uses the String constructor, so this path always carries a
        // ready message.
        currentToast = new CustomToast(context, context.getString(textId));
        currentToast.setGravity(Gravity.CENTER, 0, 0);
        currentToast.showWithIcon(iconResId);
    }

    public static void showToast(int textId, Context context) {
        if (currentToast != null) currentToast.cancel();
        currentToast = new CustomToast(context, textId);
        currentToast.setGravity(Gravity.CENTER, 0, 0);
        currentToast.show();
    }

    private static class CustomToast extends Toast {
        private LayoutInflater inflater;
        private int textResId;
        private String message;

        private CustomToast(Context context, int textResId) {
            super(context);
            this.textResId = textResId;
            setDuration(Toast.LENGTH_SHORT);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        private CustomToast(Context context, String message) {
            super(context);
            // -1 marks that message, not a resource id, supplies the text.
            this.textResId = -1;
            this.message = message;
            setDuration(Toast.LENGTH_SHORT);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Calls super.show() directly, so the overridden show below is not run and the icon set
         * here stays.
         */
        public void showWithIcon(int iconResId) {
            View view = inflater.inflate(R.layout.toast, null, false);
            ImageView ivToast = view.findViewById(R.id.ivToast);
            TextView tvMessage = view.findViewById(R.id.tvMensaje);

            ivToast.setImageResource(iconResId);
            if (textResId == -1) tvMessage.setText(message);
            else tvMessage.setText(textResId);

            setView(view);
            super.show();
        }

        /**
         * Inflates the same layout without touching ivToast, so the image is whatever the layout
         * itself gives it.
         */
        @Override
        public void show() {
            View view = inflater.inflate(R.layout.toast, null, false);
            TextView tvMessage = view.findViewById(R.id.tvMensaje);

            if (textResId == -1) tvMessage.setText(message);
            else tvMessage.setText(textResId);

            setView(view);
            super.show();
        }
    }
}

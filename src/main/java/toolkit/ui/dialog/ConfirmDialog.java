/*
 * Collects a title, a message, an optional theme and up to three labelled buttons in a Builder.
 * build creates one AlertDialog from them and wraps it. The wrapper holds that dialog for good, so
 * each show redisplays the same window with the same buttons and listeners, and nothing can change
 * after build.
 */
package toolkit.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * A title, a message and up to three buttons, built once and shown as often as needed.
 */
public class ConfirmDialog {
    /**
     * Final, so one ConfirmDialog always shows the same AlertDialog.
     */
    private final AlertDialog dialog;

    private ConfirmDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void show() {
        dialog.show();
    }

    public static class Builder {
        private final Context context;
        /**
         * Left at 0 unless setTheme is called, which selects the one-argument AlertDialog.Builder.
         */
        private int themeResId;
        private String title;
        private String message;
        /**
         * Each button's text and listener are set together; a null listener is passed through as
         * is.
         */
        private String negativeText;
        private String positiveText;
        private String neutralText;
        private DialogInterface.OnClickListener negativeListener;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener neutralListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Calling a setter again replaces both the earlier text and the earlier listener.
         */
        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNeutralButton(String text, DialogInterface.OnClickListener listener) {
            this.neutralText = text;
            this.neutralListener = listener;
            return this;
        }

        /**
         * Dialog theme (a style resource); 0 keeps the context's alert dialog theme.
         */
        public Builder setTheme(int themeResId) {
            this.themeResId = themeResId;
            return this;
        }

        /**
         * Buttons without text are left out. Every button closes the dialog after its listener
         * runs.
         */
        public ConfirmDialog build() {
            // The theme is fixed by which constructor makes the AlertDialog.Builder.
            AlertDialog.Builder builder = themeResId != 0
                    ? new AlertDialog.Builder(context, themeResId)
                    : new AlertDialog.Builder(context);
            // A null title or message leaves that part out of the dialog.
            builder.setTitle(title);
            builder.setMessage(message);
            if (negativeText != null) {
                builder.setNegativeButton(negativeText, negativeListener);
            }
            if (positiveText != null) {
                builder.setPositiveButton(positiveText, positiveListener);
            }
            if (neutralText != null) {
                builder.setNeutralButton(neutralText, neutralListener);
            }
            // create runs once here; show may be called repeatedly on the result.
            return new ConfirmDialog(builder.create());
        }
    }
}

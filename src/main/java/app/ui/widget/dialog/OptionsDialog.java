/*
 * Builds a single-button alert dialog in two stages. The Builder collects the title,
 * cancelability, label, custom view and listener, and build turns them into one AlertDialog held
 * by the returned OptionsDialog. show only displays that prebuilt dialog, so build must run first.
 * Tapping the button closes the dialog and then passes the wrapper to the listener.
 */
package app.ui.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * A titled dialog around a custom view (e.g. a list of choices) with one Done button.
 */
public class OptionsDialog {

    public interface OnDoneListener {
        /** Called when Done is tapped, after the dialog has closed. */
        void onDone(OptionsDialog dialog);
    }

    /**
     * Set only by Builder.build; null until then.
     */
    private AlertDialog dialog;

    /**
     * Private, so instances come only from Builder.build.
     */
    private OptionsDialog() {
    }

    public void show() {
        dialog.show();
    }

    public static class Builder {
        private final Context context;
        private String title;
        /**
         * Defaults to true, matching AlertDialog's own default.
         */
        private boolean cancelable = true;
        private OnDoneListener onDoneListener;
        private String doneText;
        private View customView;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Whether back and a tap outside close the dialog without Done.
         */
        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setOnDoneListener(OnDoneListener listener) {
            this.onDoneListener = listener;
            return this;
        }

        /**
         * Label of the Done button; android's "OK" when not set.
         */
        public Builder setDoneText(String doneText) {
            this.doneText = doneText;
            return this;
        }

        public Builder setCustomView(View view) {
            this.customView = view;
            return this;
        }

        public OptionsDialog build() {
            final OptionsDialog optionsDialog = new OptionsDialog();
            // Captured now, so calling setOnDoneListener after build does not change this dialog.
            final OnDoneListener listener = onDoneListener;
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(title);
            builder.setCancelable(cancelable);
            // Without a custom view the dialog shows only the title and the button.
            if (customView != null) {
                builder.setView(customView);
            }
            // One handler serves the button whatever its label.
            DialogInterface.OnClickListener onDone = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Closed first, so a listener that recreates the screen leaves no window behind.
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onDone(optionsDialog);
                    }
                }
            };
            // A null label falls back to android.R.string.ok; any non-null label is used as given.
            if (doneText != null) {
                builder.setPositiveButton(doneText, onDone);
            } else {
                builder.setPositiveButton(android.R.string.ok, onDone);
            }
            // Created once here; later builder changes do not affect the returned dialog.
            optionsDialog.dialog = builder.create();
            return optionsDialog;
        }
    }
}

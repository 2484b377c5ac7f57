/*
 * An untitled, non-cancelable confirmation dialog with a title, a message and one or two buttons.
 * The constructor fills in the texts and registers the dialog itself as the click listener for
 * both buttons. onClick routes each click by view id to the matching ConfirmListener method and
 * then dismisses. Because back and outside taps do not cancel it, the buttons are the user's way
 * to close it.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.elverix.nihongo.R;

public class MessageDialog extends Dialog implements View.OnClickListener {
    private TextView titleText;
    private TextView messageText;
    private Button negativeButton;
    private Button positiveButton;
    private ConfirmListener callback;

    public interface ConfirmListener {
        void onNegativeClick();

        void onPositiveClick();
    }

    public MessageDialog(Context context, String title, String message, String positiveText, String negativeText, ConfirmListener callback) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_message);
        titleText = findViewById(R.id.myTextViewTitle);
        messageText = findViewById(R.id.myTextViewMsg);
        negativeButton = findViewById(R.id.myButtonNegative);
        positiveButton = findViewById(R.id.myButtonPositive);
        negativeButton.setOnClickListener(this);
        positiveButton.setOnClickListener(this);
        this.callback = callback;
        titleText.setText(title);
        messageText.setText(message);
        // A null or empty negativeText hides the negative button with GONE, so it takes no space
        // and the dialog has a single button. The positive text is set in every case.
        if (negativeText == null || negativeText.equals("")) {
            negativeButton.setVisibility(View.GONE);
        } else {
            negativeButton.setText(negativeText);
            negativeButton.setVisibility(View.VISIBLE);
        }
        positiveButton.setText(positiveText);
        setCancelable(false);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.myButtonPositive:
                // The callback may be null; the dialog still closes after either button.
                if (callback != null) {
                    callback.onPositiveClick();
                }
                // Dismissal follows the callback, so the listener runs while the dialog is still
                // showing.
                dismiss();
                break;
            case R.id.myButtonNegative:
                if (callback != null) {
                    callback.onNegativeClick();
                }
                dismiss();
                break;
            default:
                break;
        }
    }
}

/*
 * An untitled dialog that shows one fixed message and cannot be cancelled by back or outside taps.
 * It stays until code calls dismiss, whose override only delegates to Dialog.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.elverix.nihongo.R;

public class LoadingDialog extends Dialog {
    private TextView messageText;
    public LoadingDialog(Context context,String msg) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
        messageText = findViewById(R.id.myTextViewMsg);
        messageText.setText(msg);
        setCancelable(false);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}

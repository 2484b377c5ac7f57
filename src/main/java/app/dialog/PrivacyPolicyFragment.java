/*
 * A dialog fragment that shows the privacy policy HTML bundled in the app assets, in a WebView
 * inside an AlertDialog with one cancel button. onCreateDialog inflates the layout, points the
 * WebView at the asset file and hands the WebView to the builder as the dialog content.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.elverix.nihongo.R;

public class PrivacyPolicyFragment extends DialogFragment {
    WebView webView;
    public static PrivacyPolicyFragment newInstance(){
        return new PrivacyPolicyFragment();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogLayout = inflater.inflate(R.layout.dialog_privacy, null);
        webView = dialogLayout.findViewById(R.id.webview);
        webView.loadUrl("file:///android_asset/privacy_policy.html");
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setView(webView);
        dialogBuilder.setNegativeButton(R.string.cancel_str, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // This calls the fragment's dismiss, which removes the fragment along with its
                // dialog.
                dismiss();
            }
        });
        return dialogBuilder.create();
    }
}

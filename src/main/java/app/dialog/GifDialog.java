/*
 * Shows an animated GIF read from a file path as an image view's background in an untitled,
 * cancelable dialog. showGif builds the drawable and then shows the dialog; if loading fails, only
 * the stack trace is printed and the dialog still appears.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ImageView;

import com.elverix.nihongo.R;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;

public class GifDialog extends Dialog {
    private ImageView gifView;

    public GifDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_write);
        gifView = findViewById(R.id.myGifImageView);
        setCancelable(true);
    }

    public void showGif(String gifPath) {
        try {
            GifDrawable gifDrawable = new GifDrawable(gifPath);
            this.gifView.setBackground(gifDrawable);
        } catch (IOException e) {
            e.printStackTrace();
        }
        show();
    }
}

/*
 * Callbacks for the start of a drag, each whole-number progress change and the end of a drag on a
 * BaseSeekBar.
 */
package com.elverix.nihongo.widget.slideview.seekbar;

public interface SeekBarListener {
    void onSeekStart(BaseSeekBar seekBar);

    void onProgressChanged(BaseSeekBar seekBar, boolean byUser, int progress);

    void onSeekEnd(BaseSeekBar seekBar);
}

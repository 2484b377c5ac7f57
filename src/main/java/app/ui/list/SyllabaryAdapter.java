/*
 * Lists syllables from VocabWord entries, each row showing the kana for one script beside its
 * romaji. The script is fixed at construction by hiraganaMode. A tap on a row plays the syllable's
 * audio file through the shared AudioPlayer and, when a gif named after the romaji exists in the
 * folder for the current script, hands its absolute path to the activity's showGif. Both files are
 * found under the folder given by AppDataDir.getSyllPath().
 */
package app.ui.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elverix.nihongo.R;
import com.elverix.nihongo.activity.SyllabariesAcitivity;
import com.elverix.nihongo.model.VocabWord;
import com.elverix.nihongo.utils.AppDataDir;
import com.elverix.nihongo.utils.AudioPlayer;

import java.io.File;
import java.util.List;

public class SyllabaryAdapter extends RecyclerView.Adapter<SyllabaryAdapter.SyllabaryViewHolder> {
    public static class SyllabaryViewHolder extends RecyclerView.ViewHolder {
        public TextView japanese;
        public TextView romaji;
        public LinearLayout container;

        public SyllabaryViewHolder(View iv) {
            super(iv);
            this.japanese = iv.findViewById(R.id.myTextViewJapanese);
            this.romaji = iv.findViewById(R.id.myTextViewRomarj);
            this.container = iv.findViewById(R.id.root);
        }
    }

    private AudioPlayer audioPlayer;
    /**
     * Fixed at construction; it picks both the displayed script and which gif folder a tap looks
     * in.
     */
    private boolean hiraganaMode;
    private SyllabariesAcitivity activity;
    private List<VocabWord> syllabaries;
    private AppDataDir storage;

    public SyllabaryAdapter(SyllabariesAcitivity activity, List<VocabWord> list, boolean isHiraganaMode) {
        this.syllabaries = list;
        this.hiraganaMode = isHiraganaMode;
        this.audioPlayer = AudioPlayer.getInstance(activity);
        // The base folder for both the audio and gif paths comes from getSyllPath() on this shared
        // storage object.
        this.storage = AppDataDir.getInstance(activity);
        this.activity = activity;
    }

    @Override
    public void onBindViewHolder(SyllabaryViewHolder viewholder, final int position) {
        // Hiragana mode shows getHiragana() and the other mode shows getKatakana(); the romaji line is
        // the same in both.
        if (this.hiraganaMode) {
            viewholder.japanese.setText(this.syllabaries.get(position).getHiragana());
        } else {
            viewholder.japanese.setText(this.syllabaries.get(position).getKatakana());
        }
        viewholder.romaji.setText(this.syllabaries.get(position).getRomaji());
        viewholder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The audio path comes from getAudioFile() and is played without an existence check.
                // The gif path comes from getRomaji(), so syllPath "/x" with romaji "ka" gives
                // "/x/gif/hiragana/ka.gif".
                audioPlayer.playFile(storage.getSyllPath() + "/audio/" + syllabaries.get(position).getAudioFile());
                if (hiraganaMode) {
                    File hiraganaGif = new File(storage.getSyllPath() + "/gif/hiragana/" + syllabaries.get(position).getRomaji() + ".gif");
                    // A missing gif shows nothing, while the audio started above still plays.
                    if (hiraganaGif.exists()) {
                        activity.showGif(hiraganaGif.getAbsolutePath());
                    }
                } else {
                    File katakanaGif = new File(storage.getSyllPath() + "/gif/katakana/" + syllabaries.get(position).getRomaji() + ".gif");
                    if (katakanaGif.exists()) {
                        activity.showGif(katakanaGif.getAbsolutePath());
                    }
                }
            }
        });
    }

    @Override
    public SyllabaryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SyllabaryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_syllabaries, parent, false));
    }

    @Override
    public int getItemCount() {
        // The count is read from the list on each call, so the list must be non-null, and changes
        // to it show only after a notify call.
        return this.syllabaries.size();
    }
}

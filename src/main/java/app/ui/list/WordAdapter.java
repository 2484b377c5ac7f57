/*
 * Shows phrase cards with meaning, Japanese and reading, a favorite button, and an expandable area
 * holding sound and record buttons. Only one card is open at a time, tracked in expandedPosition,
 * which the card-tap handler, the unlike handler and setExpandedPosition change and every bind
 * reads. Favorite changes are written through PhraseDao, and in removeOnUnlike mode unliking also
 * deletes the row from the list. Playing and recording are handed to the WordActionListener with
 * the row position, and the shared AudioPlayer's isPlaying() decides both the sound button tint
 * and whether a sound tap is ignored.
 */
package app.ui.list;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.like.LikeButton;
import com.like.OnLikeListener;
import com.elverix.nihongo.R;
import com.elverix.nihongo.model.Lesson;
import com.elverix.nihongo.utils.AudioPlayer;

import java.util.List;

import app.data.PhraseDao;
import app.listener.WordActionListener;

public class WordAdapter extends RecyclerView.Adapter<WordAdapter.WordViewHolder> {
    public static class WordViewHolder extends RecyclerView.ViewHolder {
        public CardView cardView;
        public LinearLayout expandableLayout;
        public LikeButton likeButton;
        public TextView japanese;
        public TextView meaning;
        public TextView romaji;
        public ImageButton recordButton;
        public ImageButton soundButton;

        public WordViewHolder(View iv) {
            super(iv);
            this.cardView = iv.findViewById(com.elverix.nihongo.R.id.myCardviewRoot);
            this.meaning = iv.findViewById(com.elverix.nihongo.R.id.myTextViewMeaning);
            this.japanese = iv.findViewById(com.elverix.nihongo.R.id.myTextViewJapanese);
            this.romaji = iv.findViewById(com.elverix.nihongo.R.id.myTextViewRomaji);
            this.likeButton = iv.findViewById(com.elverix.nihongo.R.id.myLikeButton);
            this.soundButton = iv.findViewById(com.elverix.nihongo.R.id.myImageButtonSound);
            this.recordButton = iv.findViewById(com.elverix.nihongo.R.id.myImageButtonRecord);
            this.expandableLayout = iv.findViewById(com.elverix.nihongo.R.id.myExpandableLayout);
        }
    }

    private int accentColor;
    /**
     * -1 means no card is expanded; only one index is held, so expanding a card collapses any
     * other on the next refresh.
     */
    private int expandedPosition = -1;
    private Context context;
    private WordActionListener actionListener;
    /**
     * When true, unliking a word deletes its row; when false the row stays and only the saved flag
     * changes.
     */
    private boolean removeOnUnlike;
    private PhraseDao repository;
    private List<Lesson> words;
    private AudioPlayer soundHelper;

    public WordAdapter(Context context, List<Lesson> list, boolean isRemoveOnUnlike, WordActionListener listener) {
        this.context = context;
        this.words = list;
        this.repository = PhraseDao.getInstance(context);
        this.actionListener = listener;
        this.soundHelper = AudioPlayer.getInstance(context);
        this.removeOnUnlike = isRemoveOnUnlike;

        // The theme's colorAccent is resolved once here and used to tint the sound button of the
        // expanded card while audio plays.
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
        this.accentColor = typedValue.data;
    }

    @Override
    public int getItemCount() {
        return this.words.size();
    }

    @Override
    public void onBindViewHolder(final WordViewHolder holder, final int position) {
        holder.meaning.setText(this.words.get(position).getLocalizedTitle(this.context));
        holder.japanese.setText(this.words.get(position).getJapanese());
        holder.romaji.setText(this.words.get(position).getReading());
        // Favorite 1 marks a favorite and 0 does not; the button is reset from it on every
        // bind, because holders are reused.
        holder.likeButton.setLiked(this.words.get(position).getFavorite() == 1);
        holder.likeButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                // Liking sets the flag to 1 and saves it through the repository; the row stays in
                // both modes.
                words.get(position).setFavorite(1);
                repository.updateFavorite(words.get(position));
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                // The flag is saved before the row is removed, so storage and the list agree. The
                // full refresh rebinds the remaining rows, so their listeners capture their new
                // positions.
                if (removeOnUnlike) {
                    words.get(position).setFavorite(0);
                    repository.updateFavorite(words.get(position));
                    words.remove(position);
                    // The expanded row keeps its place among the rows that are left.
                    if (expandedPosition == position) {
                        expandedPosition = -1;
                    } else if (expandedPosition > position) {
                        expandedPosition--;
                    }
                    notifyDataSetChanged();
                } else {
                    // Without removal the row keeps its place and only the saved flag changes to
                    // 0.
                    words.get(position).setFavorite(0);
                    repository.updateFavorite(words.get(position));
                }
            }
        });

        // Holders are reused, so both the area's visibility and the tint are set on every bind,
        // and a collapsed row always has its tint cleared.
        if (this.expandedPosition == position) {
            holder.expandableLayout.setVisibility(View.VISIBLE);
            if (this.soundHelper.isPlaying()) {
                holder.soundButton.setColorFilter(this.accentColor);
            } else {
                holder.soundButton.clearColorFilter();
            }
        } else {
            holder.expandableLayout.setVisibility(View.GONE);
            holder.soundButton.clearColorFilter();
        }

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toggle reads this holder's own visibility, not expandedPosition. Example:
                // with card 2 expanded, tapping card 5 sets expandedPosition to 5 and the refresh
                // below collapses card 2.
                if (holder.expandableLayout.getVisibility() == View.GONE) {
                    holder.expandableLayout.setVisibility(View.VISIBLE);
                    WordAdapter.this.expandedPosition = position;
                    if (WordAdapter.this.actionListener != null) {
                        // Expanding also asks the listener to play the word; collapsing plays
                        // nothing.
                        WordAdapter.this.actionListener.onPlay(WordAdapter.this.expandedPosition);
                    }
                } else {
                    holder.expandableLayout.setVisibility(View.GONE);
                    WordAdapter.this.expandedPosition = -1;
                }
                WordAdapter.this.notifyDataSetChanged();
            }
        });

        holder.recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (WordAdapter.this.actionListener != null) {
                    // Recording is left wholly to the listener, which gets the row position
                    // captured at this bind.
                    WordAdapter.this.actionListener.onRecord(position);
                }
            }
        });

        holder.soundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps while audio is playing are ignored; otherwise the listener plays the word
                // and the refresh lets the expanded card check isPlaying() again for its tint.
                if (!WordAdapter.this.soundHelper.isPlaying()) {
                    if (WordAdapter.this.actionListener != null) {
                        WordAdapter.this.actionListener.onPlay(position);
                    }
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public WordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new WordViewHolder(LayoutInflater.from(parent.getContext()).inflate(com.elverix.nihongo.R.layout.item_word, parent, false));
    }

    /**
     * Only stores the index, with -1 collapsing every card; rows show the change on their next
     * bind, so the caller has to refresh the adapter.
     */
    public void setExpandedPosition(int position) {
        this.expandedPosition = position;
    }
}

/*
 * Shows the lessons of one category, picked by the "ID" intent extra, or the favourite lessons
 * when that ID is 10000. onCreate reads the ID and then calls initRecyclerView, updateTitle and
 * loadWords in that order. Each step depends on the one before it: the adapter flag and the title
 * use categoryId, and loadWords toggles the empty view that initRecyclerView looks up. The shared
 * items list is refilled in place by loadWords, and the adapter callbacks read from it to play a
 * word's audio or open the voice check dialog. The menu's test item hands the same ID to
 * ExaminationActivity, but only when the list has entries.
 */
package com.elverix.nihongo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.elverix.nihongo.R;
import com.elverix.nihongo.model.Lesson;

import app.ui.list.WordAdapter;
import app.listener.WordActionListener;

import lib.common.ui.callback.ProceedCallback;
import lib.core.util.ToastHelper;
import toolkit.util.AppHelper;

import java.util.List;

public class DetailActivity extends AudioListActivity {

    /**
     * Set only from the intent extra in onCreate. The value 10000 switches the title, the data
     * source and the adapter's favourite flag.
     */
    private int categoryId;
    private TextView emptyView;

    private void startTest() {
        // The test screen gets the same ID plus a title. Only updateTitle sets category, so the
        // non-favourites title relies on updateTitle having run first.
        proceed(new ProceedCallback() {
            @Override
            public void onProceed(boolean confirmWantLeave) {
                Intent intent = new Intent(context, ExaminationActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("ID", categoryId);
                if (categoryId == 10000) {
                    bundle.putString("TITLE", getString(R.string.favourites));
                } else {
                    bundle.putString("TITLE", category.getLocalizedText(context));
                }
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    /**
     * Only the non-favourites branch loads category from categoryDao. The toolbar then shows that
     * category's localized text.
     */
    private void updateTitle() {
        if (categoryId == 10000) {
            toolbar.setTitle(getString(R.string.favourites));
        } else {
            category = categoryDao.getById(categoryId);
            toolbar.setTitle(category.getLocalizedText(context));
        }
    }

    /**
     * Both branches clear items and refill the same list object rather than replacing it. A null
     * or empty result from phraseDao leaves items empty.
     */
    private void loadWords() {
        if (categoryId == 10000) {
            List<Lesson> wordList = phraseDao.getFavorites();
            items.clear();
            if (wordList != null && wordList.size() > 0) {
                items.addAll(wordList);
            }
        } else {
            List<Lesson> wordList = phraseDao.getByCategory(categoryId);
            items.clear();
            if (wordList != null && wordList.size() > 0) {
                items.addAll(wordList);
            }
        }

        // emptyView is assigned in initRecyclerView, so this method must run after it. The view
        // shows only when no lessons were loaded.
        if (items.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    protected void initRecyclerView() {
        super.initRecyclerView();
        // Must be found before loadWords runs, because loadWords sets this view's visibility.
        emptyView = findViewById(R.id.myTextViewEmpty);
        adapter = new WordAdapter(
            this, 
            items, 
            categoryId == 10000, // isFavorite
            new WordActionListener() {
                @Override
                public void onPlay(int position) {
                    // The audio file name is built from the lesson's romaji, so romaji
                    // "konnichiwa" plays "konnichiwa_f.ogg".
                    audioPlayer.playVoice(items.get(position).getRomaji() + "_f.ogg");
                }

                @Override
                public void onRecord(int position) {
                    // The phrase is bound before the permission check. The dialog opens only when
                    // the audio permissions are already held; otherwise a permission request is
                    // made instead.
                    voiceCheckDialog.bindPhrase(items.get(position));
                    if (AppHelper.hasPermissions(context, audioPermissions)) {
                        voiceCheckDialog.show();
                        // Stops any word audio once the voice check dialog is up, and redraws the
                        // rows afterwards.
                        audioPlayer.stop();
                        adapter.notifyDataSetChanged();
                    } else {
                        requestAudioPermission();
                    }
                }
            }
        );
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycleview);
        
        // Get bundle
        Bundle cBundle = getIntent().getExtras();
        if(cBundle != null) {
            categoryId  = cBundle.getInt("ID");
        } else {
            finish();
        }
        
        // Order matters: the adapter needs categoryId, updateTitle sets the category that
        // startTest later reads, and loadWords needs emptyView.
        initRecyclerView();
        updateTitle();
        loadWords();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_detail, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Handle item selection
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                // Go to previous screen
                onBackPressed();
                return true;
            case R.id.itemStartTest:
                // A test over an empty list is refused with a toast instead of opening the test
                // screen.
                if (items.size() > 0) {
                    // Start test
                    startTest();
                } else {
                    // Cancel test
                    ToastHelper.with(context).show(getString(R.string.empty_word_to_check));
                }
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Playback is stopped whenever the screen leaves the foreground, and the rows are redrawn
        // after the stop.
        audioPlayer.stop();
        adapter.notifyDataSetChanged();
    }
}

/*
 * Tabbed screen showing two syllabary pages. onCreate creates the shared subjects list, a loading
 * dialog and the AudioPlayer, with this activity as its completion listener, and sets up the
 * toolbar and GIF dialog. It then loads the word list on a worker thread. The pager adapter is
 * attached only after loading finishes, so each SyllabaryFragment built for a tab reads an already
 * filled list through getSubjects. showGif lets the pages open animations in the shared dialog.
 */
package com.elverix.nihongo.activity;

import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.elverix.nihongo.R;
import com.elverix.nihongo.activity.fragment.SyllabaryFragment;
import com.elverix.nihongo.model.VocabWord;
import com.elverix.nihongo.utils.AppDataDir;
import com.elverix.nihongo.utils.AppUtils;
import com.elverix.nihongo.utils.AudioPlayer;
import com.elverix.nihongo.utils.PrefsHelper;

import app.dialog.GifDialog;
import app.dialog.LoadingDialog;

import smarttools.bananaone.ui.screen.BaseScreenActivity;

import java.util.ArrayList;
import java.util.List;

public class SyllabariesAcitivity extends BaseScreenActivity implements MediaPlayer.OnCompletionListener {
  private AudioPlayer audioPlayer;
  private LoadingDialog loadingDialog;
  private SyllabaryPagerAdapter pagerAdapter;
  /**
   * Tab labels indexed by pager position; the array length has to match getCount.
   */
  private String[] titles = new String[]{"Hiragana", "Katakana"};
  private List<VocabWord> subjects;
  private Toolbar toolbar;
  private TabLayout tabLayout;
  private ViewPager viewPager;

  private GifDialog gifDialog;

  private void initViews() {
    toolbar = findViewById(R.id.toolbar);
    tabLayout = findViewById(R.id.tabLayout);
    viewPager = findViewById(R.id.viewPage);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowTitleEnabled(false);
    toolbar.setTitle(R.string.syllabaries);
    gifDialog = new GifDialog(this);
  }

  private void loadData() {
    loadSubjects();
  }

  private void loadSubjects() {
    AsyncTask<Void, Void, List<VocabWord>> loadTask = new AsyncTask<Void, Void, List<VocabWord>>() {

      @Override
      protected List<VocabWord> doInBackground(Void... voids) {

        return AppUtils.loadWordList(context);
      }

      @Override
      protected void onPostExecute(List<VocabWord> result) {
        loadingDialog.dismiss();
        // A null or empty result leaves subjects empty, but the pager is still built below.
        if (result != null && result.size() > 0) {
          subjects.addAll(result);
        }
        // Creating the adapter here, after subjects is filled, is what makes the fragments receive
        // the loaded data.
        pagerAdapter = new SyllabaryPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        super.onPostExecute(result);
      }

      @Override
      protected void onPreExecute() {
        // loadingDialog must already exist at this point, which is why onCreate builds it before
        // calling loadData.
        loadingDialog.show();
        super.onPreExecute();
      }
    };
    loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  public List<VocabWord> getSubjects() {
    return subjects;
  }

  public void showGif(String gifPath) {
    gifDialog.showGif(gifPath);
  }

  @Override
  public void onCompletion(MediaPlayer mediaPlayer) {
    audioPlayer.stop();
    mediaPlayer.pause();
  }
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_syllabaries);
    PrefsHelper settings = PrefsHelper.getInstance(this);
    AppDataDir storage = AppDataDir.getInstance(this);
    // Created before loadData so that onPostExecute can add to it; every fragment shares this
    // single instance.
    subjects = new ArrayList<>();
    loadingDialog = new LoadingDialog(this, getString(R.string.please_wait));
    audioPlayer = AudioPlayer.getInstance(context);
    audioPlayer.setOnCompletionListener(this);
    initViews();
    loadData();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    audioPlayer.destroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // The toolbar's up arrow is handled the same way as the back button.
      case android.R.id.home:
        onBackPressed();
        return true;
    }

    return super.onOptionsItemSelected(item);
  }

  private class SyllabaryPagerAdapter extends FragmentPagerAdapter {

    public SyllabaryPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public CharSequence getPageTitle(int position) {
      return titles[position];
    }

    @Override
    public Fragment getItem(int position) {
      // The position doubles as the fragment's type: 0 for the first tab, 1 for the second.
      return SyllabaryFragment.newInstance(position);
    }

    @Override
    public int getCount() {
      // Fixed at two pages, matching the two entries in titles.
      return 2;
    }
  }
}

/*
 * Base screen for audio word lists. onCreate fetches the category and phrase DAOs and an
 * AudioPlayer. initRecyclerView wires the toolbar, an empty item list, a vertical RecyclerView and
 * a VoiceCheckDialog, and onResume makes this activity the player's completion listener. When a
 * clip ends, or when the record-audio permission turns out to be granted, playback is marked
 * stopped and the adapter is redrawn so the rows reflect it.
 */
package com.elverix.nihongo.activity;

import android.Manifest;
import android.media.MediaPlayer;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elverix.nihongo.R;
import com.elverix.nihongo.model.Lesson;
import com.elverix.nihongo.model.LocalizedLabel;
import com.elverix.nihongo.utils.AudioPlayer;

import app.data.CategoryDao;
import app.data.PhraseDao;
import app.dialog.VoiceCheckDialog;
import app.ui.list.WordAdapter;

import lib.core.event.callback.ResultCallback;
import lib.core.util.ToastHelper;

import toolkit.util.AppHelper;

import smarttools.bananaone.ui.screen.BaseScreenActivity;

import java.util.ArrayList;
import java.util.List;

public class AudioListActivity extends BaseScreenActivity implements MediaPlayer.OnCompletionListener {
  /**
   * RECORD_AUDIO is the only permission requested here and the only one re-checked after the
   * system dialog.
   */
  protected static String[] audioPermissions = new String[]{Manifest.permission.RECORD_AUDIO};
  protected AudioPlayer audioPlayer;
  protected CategoryDao categoryDao;
  protected PhraseDao phraseDao;
  protected WordAdapter adapter;
  protected List<Lesson> items;
  protected RecyclerView recyclerView;
  protected VoiceCheckDialog voiceCheckDialog;
  protected Toolbar toolbar;
  protected LocalizedLabel category;

  protected void initRecyclerView() {
    // Needs a content view that contains toolbar and myRecycleView; getSupportActionBar returns
    // the toolbar only after setSupportActionBar, so the two display calls must follow it.
    toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowTitleEnabled(false);
    items = new ArrayList<>();

    recyclerView = findViewById(R.id.myRecycleView);
    recyclerView.setHasFixedSize(true);
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(linearLayoutManager);
    voiceCheckDialog = new VoiceCheckDialog(this);
  }

  protected void requestAudioPermission() {
    // The answer arrives in onRequestPermissionsResult, which re-checks the permission state
    // itself instead of reading requestCode or grantResults.
    ActivityCompat.requestPermissions(this, audioPermissions, 10101);
  }

  @Override
  public void onBackPressed() {
    proceedWith(new ResultCallback() {
      @Override
      public void onResult(boolean singleActFlag) {
        finish();
      }
    });
  }

  @Override
  public void onCompletion(MediaPlayer mediaPlayer) {
    // Clearing the flag before notifyDataSetChanged lets the rows rebind in the not-playing state
    // once a clip ends.
    audioPlayer.setPlaying(false);
    adapter.notifyDataSetChanged();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    categoryDao = CategoryDao.getInstance(context);
    phraseDao = PhraseDao.getInstance(this);
    audioPlayer = AudioPlayer.getInstance(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    audioPlayer.destroy();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    if (!AppHelper.checkPermissions(this, audioPermissions)) {
      ToastHelper.with(this).show(getString(R.string.grant_message));
    } else if (!AppHelper.hasPermissions(this, audioPermissions)) {
      ToastHelper.with(this).show(getString(R.string.grant_message));
    } else { // permisions granted
      ToastHelper.with(this).show(getString(R.string.successful_grant));
      // Once permission is granted the voice check opens at once, and any clip is halted so the
      // rows redraw as idle.
      voiceCheckDialog.show();
      audioPlayer.stop();
      adapter.notifyDataSetChanged();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Set on every resume rather than once in onCreate, so the player's completion callback points
    // back at this screen each time it returns to the foreground.
    audioPlayer.setOnCompletionListener(this);
  }
}

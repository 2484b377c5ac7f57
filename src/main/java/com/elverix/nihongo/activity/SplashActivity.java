/*
 * Startup screen that prepares the bundled database on first run and then opens MainActivity.
 * onCreate loads preferences and applies the chosen locale before inflating its layout. If the
 * data is not yet marked initialised, it copies the data.db asset to data.zip in the app data dir,
 * unzips that file into the same dir on worker threads, records the outcome in preferences and
 * moves on. Otherwise it just waits 1.5 seconds. Back presses are swallowed meanwhile.
 */
package com.elverix.nihongo.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import com.elverix.nihongo.R;
import com.elverix.nihongo.utils.AppDataDir;
import com.elverix.nihongo.utils.AppUtils;
import com.elverix.nihongo.utils.PrefsHelper;

import app.constants.TextConstants;

import lib.core.event.callback.ResultCallback;

import smarttools.bananaone.ui.screen.BaseScreenActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class SplashActivity extends BaseScreenActivity {
  private Handler handler = new Handler();
  private PrefsHelper settings;
  private AppDataDir storage;
  /**
   * Posted with a delay on the warm-start path; removeCallbacks also clears any other pending post
   * of this same runnable.
   */
  private Runnable delayedStart = new Runnable() {
    @Override
    public void run() {
      startMainActivity();
      handler.removeCallbacks(this);
    }
  };

  private void applyLanguage() {
    // Example: a stored language of 0 picks languageCodes[0] as the locale, while 2 bypasses the
    // array and uses Locale.CHINA; any other value must be a valid index into language_codes.
    String[] languageCodes = getResources().getStringArray(R.array.language_codes);
    Configuration config = new Configuration();
    int selectedCode = PrefsHelper.getInstance(this).getLanguage();
    Locale selectedLocale;
    if (selectedCode != 2) {
      selectedLocale = new Locale(languageCodes[PrefsHelper.getInstance(this).getLanguage()]);
    } else {
      selectedLocale = Locale.CHINA;
    }
    config.setLocale(selectedLocale);
    getResources().updateConfiguration(config, null);
  }

  private void initSettings() {
    settings = PrefsHelper.getInstance(this);
    // -1 marks a first launch; storing 0 here keeps applyLanguage from indexing the code array
    // with -1.
    if (settings.getLanguage() == -1) {
      settings.setLanguage(0);
      settings.setNotificationSetting(0);
    }
    storage = AppDataDir.getInstance(this);
  }

  private void startMainActivity() {
    proceedWith(new ResultCallback() {
      @Override
      public void onResult(boolean accept) {
        Intent i = new Intent(context, MainActivity.class);
        startActivity(i);
        finish();
      }
    });
  }

  private void copyDatabase() {
    AsyncTask<Void, Void, Boolean> copyDBTask = new AsyncTask<Void, Void, Boolean>() {
      @Override
      protected Boolean doInBackground(Void... arg0) {
        try {
          File dest = new File(storage.getDir().getAbsolutePath() + "/data.zip");
          // The asset stream, the target file and TextConstants.prefix go to
          // AppUtils.xorEncryptCopy; unzipDatabase later reads this same data.zip path.
          AppUtils.xorEncryptCopy(getAssets().open("data.db"), dest, TextConstants.prefix);
        } catch (IOException e) {
          // A false result makes onPostExecute skip unzipping and open MainActivity directly.
          return false;
        }
        return true;
      }

      @Override
      protected void onPostExecute(Boolean result) {
        // Success chains straight into unzipping; on failure setDataInited is never called, so the
        // flag stays unset and the next launch tries the copy again.
        if (result) {
          unzipDatabase();
        } else {
          startMainActivity();
        }
        super.onPostExecute(result);
      }

      @Override
      protected void onPreExecute() {
        super.onPreExecute();
      }
    };
    copyDBTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  public void unzipDatabase() {
    AsyncTask<Void, Integer, Boolean> unzip = new AsyncTask<Void, Integer, Boolean>() {
      File zipfile;
      long bytesReadTogether;
      long totalSize;

      @Override
      protected Boolean doInBackground(Void... strings) {
        ZipInputStream zipIn = null;
        try {
          zipIn = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipfile)));
          ZipEntry entry;
          byte[] buffer = new byte[8192];
          int read;
          while ((entry = zipIn.getNextEntry()) != null) {
            File file = new File(storage.getDir().getAbsolutePath(), entry.getName());
            // a directory entry needs itself, a file entry its parent folder
            File dir = entry.isDirectory() ? file : file.getParentFile();
            // mkdirs is only attempted when the folder is missing, so an existing folder passes; a
            // failure aborts the whole extraction through the FileNotFoundException catch, which
            // returns false.
            if (!dir.isDirectory() && !dir.mkdirs()) {
              throw new FileNotFoundException("Failed to ensure directory: " + dir.getAbsolutePath());
            }
            if (entry.isDirectory()) continue;
            FileOutputStream out = new FileOutputStream(file);
            try {
              while ((read = zipIn.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                bytesReadTogether += read;
                // The percentage is taken against the zip file's length: 2048 bytes written of an
                // 8192-byte file publishes 25. A zero length would divide by zero, so 0 is
                // published instead.
                if (totalSize > 0) {
                  publishProgress((int) (bytesReadTogether * 100 / totalSize));
                } else {
                  publishProgress(0);
                }
              }
            } finally {
              out.close();
            }
          }

          return true;
        } catch (FileNotFoundException e) {
          e.printStackTrace();
        } catch (IOException e) {
          e.printStackTrace();
        } finally {
          try {
            if (zipIn != null) {
              zipIn.close();
            }
          } catch (IOException e) {
          }
        }
        return false;
      }

      @Override
      protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // Storing the result means a failed extraction is retried on the next launch, while
        // MainActivity opens in either case.
        settings.setDataInited(result);
        startMainActivity();
      }

      @Override
      protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
      }

      @Override
      protected void onPreExecute() {
        super.onPreExecute();
        bytesReadTogether = 0;
        // Runs on the main thread before doInBackground, so zipfile and totalSize are set before
        // the loop reads them.
        zipfile = new File(storage.getDir().getAbsolutePath() + "/data.zip");
        totalSize = zipfile.length();
      }
    };
    unzip.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  @Override
  public void onBackPressed() {
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Settings must load before applyLanguage reads them. The locale is applied before
    // super.onCreate and setContentView so the layout inflates with the chosen language's
    // resources.
    initSettings();
    applyLanguage();
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_splash);
    if (!settings.isDataInited()) {
      copyDatabase();
    } else {
      // The data is already extracted, so the splash only shows for 1500 ms before MainActivity
      // opens.
      handler.postDelayed(delayedStart, 1500);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Cancels a still-pending delayed start so MainActivity is not launched after this screen is
    // gone.
    handler.removeCallbacks(delayedStart);
  }
}

/*
 * Runs the home screen: a category grid built from application-wide lists, a navigation drawer,
 * and a toolbar search over every phrase. onCreate sets the locale before super.onCreate, then
 * sets up the DAOs, audio player and views, starts the lock screen service, fills the shared
 * category and word lists if they are empty, and builds the exit dialog. Text from the SearchView
 * listeners goes to searchWords, which filters words in a background task and swaps the matches
 * into searchResults for searchAdapter. A broadcast sets languageChanged, and onResume then
 * recreates the activity and reruns the last query. Category and most drawer taps go through
 * runAction before a screen opens.
 */
package com.elverix.nihongo.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.elverix.nihongo.R;
import com.elverix.nihongo.model.Lesson;
import com.elverix.nihongo.model.LocalizedLabel;
import com.elverix.nihongo.service.LockScreenService;
import com.elverix.nihongo.utils.AppUtils;
import com.elverix.nihongo.utils.AudioPlayer;
import com.elverix.nihongo.utils.NihongoApplication;
import com.elverix.nihongo.utils.PrefsHelper;
import com.elverix.nihongo.utils.ReminderScheduler;
import com.elverix.nihongo.utils.ServiceChecker;
import com.elverix.nihongo.widget.LeftMenuLayout;

import app.data.CategoryDao;
import app.data.PhraseDao;
import app.dialog.PrivacyPolicyFragment;
import app.dialog.VoiceCheckDialog;
import app.common.core.listener.MenuItemClickListener;
import app.listener.WordActionListener;
import app.ui.list.CategoryAdapter;
import app.ui.list.WordAdapter;

import sectionadapter.SectionedAdapter;

import smarttools.bananaone.ui.screen.BaseActivity;

import toolkit.callback.listener.ActionCallback;
import toolkit.data.remote.model.config.AppConfig;
import toolkit.ui.dialog.ConfirmDialog;
import toolkit.ui.dialog.share.ShareHelper;
import toolkit.ui.dialog.type.ShareType;
import toolkit.util.AppHelper;
import toolkit.util.ConfigManager;
import lib.core.util.ToastHelper;

import tracking.EventLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MainActivity extends BaseActivity implements MediaPlayer.OnCompletionListener, SearchView.OnQueryTextListener {

    /**
     * Only RECORD_AUDIO; it is checked before the voice check dialog opens from a search row, and
     * requested with code 10101 when missing.
     */
    protected static String[] requiredPermissions = {Manifest.permission.RECORD_AUDIO};
    protected SectionedAdapter mainAdapter;
    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private LeftMenuLayout leftMenuLayout;

    /**
     * Set by languageReceiver and consumed in onResume, which clears it and calls recreate so
     * applyLocale runs again for the new language.
     */
    private boolean languageChanged = false;

    private BroadcastReceiver languageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            languageChanged = true;
        }
    };
    protected AudioPlayer audioPlayer;
    private SearchView searchView;
    private String searchQuery;
    private AsyncTask<Void, Void, List<Lesson>> searchTask;
    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;
    protected VoiceCheckDialog voiceCheckDialog;
    private ConfirmDialog rateDialog;
    /**
     * Number of columns in the category grid, set in initViews to at least 2; header rows span all
     * of them.
     */
    private int spanCount;
    private NihongoApplication app;
    private PhraseDao phraseDao;
    private CategoryDao categoryDao;

    //search
    protected WordAdapter searchAdapter;
    private RecyclerView searchRecyclerView;
    /**
     * Filled in place by onPostExecute and read by position in the play and record callbacks, so a
     * row position always refers to the latest applied results.
     */
    private List<Lesson> searchResults;
    /**
     * Reads the saved language index from PrefsHelper and uses it to index R.array.language_codes,
     * except index 2, which maps to Locale.CHINA instead of the array entry. onCreate calls this
     * before super.onCreate and setContentView, so the layout and strings inflate under that
     * locale.
     */
    private void applyLocale() {
        String[] languageCodes = this.getResources().getStringArray(R.array.language_codes);
        Configuration configuration = new Configuration();
        Locale locale = PrefsHelper.getInstance(this).getLanguage() != 2 ? new Locale(languageCodes[PrefsHelper.getInstance(this).getLanguage()]) : Locale.CHINA;
        configuration.setLocale(locale);
        this.getResources().updateConfiguration(configuration, null);
    }

    /**
     * The position comes from CategoryAdapter, which is built on the same shared items list, so
     * the index picks the tapped category.
     */
    private void openDetail(int position) {
        Intent intent = new Intent(this, DetailActivity.class);
        Bundle bundle = new Bundle();
        // Passes the category's id as "ID", not its position in the list.
        bundle.putInt("ID",  ((NihongoApplication) getApplication()).getItems().get(position).getId());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void openFavorites() {
        Intent intent = new Intent(this, DetailActivity.class);
        Bundle bundle = new Bundle();
        // Opens the detail screen with the fixed ID 10000 instead of a category's id.
        bundle.putInt("ID", 10000);
        intent.putExtras(bundle);
        startActivity(intent);
    }
    /**
     * Logs the class's simple name right away, but starts the activity only once runAction calls
     * back; the callback's boolean is not used.
     */
    private void openScreen(final Class screenClass)
    {
        EventLogger.log(screenClass.getSimpleName());
        runAction(new ActionCallback() {
            @Override
            public void onFinished(boolean gift) {
                Intent intent = new Intent(context, screenClass);
                startActivity(intent);
            }
        });
    }

    private void initViews() {
        drawerLayout = findViewById(R.id.drawer_layout);
        toolbar = findViewById(R.id.toolbar);
        navigationView = findViewById(R.id.nav_view);
        searchRecyclerView = findViewById(R.id.myRecycleViewSearch);
        // The drawer menu is a view inside the NavigationView's first header, so it is looked up
        // in that header.
        leftMenuLayout = navigationView.getHeaderView(0).findViewById(R.id.myLeftMenuLayout);
        leftMenuLayout.setOnMenuItemClick(new MenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position) {
                // Fixed mapping: 0 syllabaries, 1 favorites via runAction, 2 quiz, 3 settings, 4
                // store page, 5 share text, 6 privacy dialog; other positions do nothing.
                switch (position) {

                    case 0:
                        openScreen(SyllabariesAcitivity.class);
                        break;
                    case 1:
                        runAction(new ActionCallback() {
                            @Override
                            public void onFinished(boolean gift) {
                                openFavorites();
                            }
                        });

                        break;
                    case 2:
                        openScreen(QuizGameActivity.class);
                        break;

                    case 3:
                        openScreen(SettingActivity.class);
                        break;

                    case 4:
                        AppHelper.openStore(context, getPackageName());
                        break;

                    case 5:
                        // The shared text is the application_url string with the package name
                        // appended directly, with no separator.
                        ShareHelper.with(context).share(ShareType.TEXT, getString(R.string.application_url) + getPackageName());
                        break;


                    case 6:
                        PrivacyPolicyFragment.newInstance().show(getSupportFragmentManager(), "Privacy");
                        break;


                }

                // Runs after every branch, including the ones that start another activity, so the
                // drawer is closed on return.
                drawerLayout.closeDrawer(GravityCompat.START);
            }
        });

        // set up the toolbar
        setSupportActionBar(toolbar);
        toolbar.setTitle(getString(R.string.app_name));

        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this,
                drawerLayout, toolbar, R.string.app_name, R.string.app_name);

        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        // Makes the toolbar icon match the drawer's current open or closed state.
        actionBarDrawerToggle.syncState();

       mainAdapter = new SectionedAdapter();

        // one column per 100sdp of screen width, at least two
        int widthP = (int) (getResources().getDimension(R.dimen._100sdp)/getResources().getDisplayMetrics().density);
        // Integer division truncates: if the dimension converts to 100 and smallestWidthDp is 360,
        // tempCount is 3; at 180 it would be 1 and is raised to 2 below.
        int tempCount = app.smallestWidthDp / widthP;
        if (tempCount < 2)
        {
            spanCount = 2;
        }
        else {
            spanCount = tempCount;
        }

        gridLayoutManager = new GridLayoutManager(context, spanCount);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Header rows of the sectioned adapter fill the whole row; every other item takes
                // one cell.
                if (mainAdapter.getSectionItemViewType(position) != SectionedAdapter.VIEW_TYPE_HEADER)
                    return 1;
                else
                    return spanCount;
            }
        });

        recyclerView = findViewById(R.id.myRecycleView);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(mainAdapter);
        recyclerView.setHasFixedSize(true);


        //search
        searchRecyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        searchRecyclerView.setLayoutManager(linearLayoutManager);
        searchResults = new ArrayList<>();
        searchAdapter = new WordAdapter(this, searchResults, false,new WordActionListener() {
            @Override
            public void onPlay(int position) {
                // The clip name is the romaji plus "_f.ogg"; romaji "konnichiwa" plays
                // "konnichiwa_f.ogg".
                audioPlayer.playVoice(searchResults.get(position).getRomaji() + "_f.ogg");

            }

            @Override
            public void onRecord(final int position) {
                // The phrase is bound before the permission check, so if a grant arrives later,
                // onRequestPermissionsResult shows the dialog with this phrase already set.
                voiceCheckDialog.bindPhrase(searchResults.get(position));
                if (AppHelper.hasPermissions(context, requiredPermissions))
                {

                    voiceCheckDialog.show();
                    // Stops any voice that is playing and redraws the rows so their play state
                    // matches.
                    audioPlayer.stop();
                    searchAdapter.notifyDataSetChanged();
                }

                else
                    requestAudioPermission();
            }
        });

        // Created at the end of initViews; the row callbacks that read it only fire on user taps
        // after this has run.
        voiceCheckDialog = new VoiceCheckDialog(this);
        searchRecyclerView.setAdapter(searchAdapter);
    }

    /**
     * Each shared list is loaded from its DAO only when empty, so data is read once per process
     * and reused by later instances of this screen. The grid is then rebuilt as a single
     * CategoryAdapter section over the shared items; with no categories, mainAdapter keeps no
     * sections and the grid is empty.
     */
    private void loadData() {

        if (app.getItems().size() == 0) {
            List<LocalizedLabel> dataList = categoryDao.getAll();
            app.getItems().clear();
            if (dataList != null && dataList.size() > 0)
                app.getItems().addAll(dataList);
        }

        if (((NihongoApplication) getApplication()).getWords().size() == 0){
            List<Lesson> lessons = phraseDao.getAll();
            if (lessons.size() > 0)
                ((NihongoApplication) getApplication()).getWords().addAll(lessons);
        }

        if (!app.getItems().isEmpty()) {
            mainAdapter.removeAllSections();
            CategoryAdapter categoryAdapter = new CategoryAdapter(this, ((NihongoApplication) getApplication()).getItems() , new CategoryAdapter.OnCategoryClickListener() {
                @Override
                public void onItemClick(final int position) {
                    // The category tap goes through runAction first; only then is the "Type_"
                    // event logged with the category's default text and the detail screen opened.
                    runAction(new ActionCallback() {
                        @Override
                        public void onFinished(boolean gift) {
                            EventLogger.log("Type_" + ((NihongoApplication) getApplication()).getItems().get(position).getDefaultText());
                            openDetail(position);
                        }
                    });

                }
            });
            mainAdapter.addSection(categoryAdapter);
        }
    }

    /**
     * Built once from onCreate and shown by onBackPressed. Cancel only dismisses, Exit finishes
     * the activity, and Rate now opens the remote config's rate link when it is non-empty,
     * otherwise the store page for this package. The config is read once here, not at click time.
     */
    private void buildExitDialog() {
        final AppConfig rateInfo = ConfigManager.getInstance(this).getConfig();
        ConfirmDialog.Builder builder = new ConfirmDialog.Builder(this);
        builder.setTitle(getString(R.string.exit_app));
        builder.setMessage(getString(R.string.rate_me));
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        builder.setPositiveButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });
        builder.setNeutralButton(getString(R.string.rate_now), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (rateInfo != null && rateInfo.getRateLink() != null && !rateInfo.getRateLink().isEmpty()) {
                    AppHelper.openLink(context, rateInfo.getRateLink());
                } else {
                    AppHelper.openStore(context, getPackageName());
                }
            }
        });

        builder.setTheme(R.style.AlertDialogLight);
        rateDialog = builder.build();
    }

    private void searchWords(final String query) {
        searchQuery = query;
        // Searches run one at a time; each collects its matches in the background and puts them
        // in place of the results on the main thread, so a null or empty query leaves the list
        // empty; searchWords("") is how search gets cleared.
        (searchTask = new AsyncTask<Void, Void, List<Lesson>>() {
            @Override
            protected List<Lesson> doInBackground(Void... params) {
                List<Lesson> found = new ArrayList<>();

                // Matching is a case-insensitive substring test on each word's localized title;
                // every match starts with its favorite flag set to 0.
                if (query != null && !query.equals("")) {
                    for (Lesson lesson : ((NihongoApplication) getApplication()).getWords())
                        if (lesson.getLocalizedTitle(context).toLowerCase().contains(query.toLowerCase())) {
                            lesson.setFavorite(0);
                            found.add(lesson);
                        }

                    if (!found.isEmpty())
                    {
                        // Favorite flags are rebuilt by id against phraseDao.getFavorites(): a
                        // match sets 1 and stops the inner loop. With found ids [3, 7] and
                        // favorite ids [7], 3 stays 0 and 7 becomes 1. The flags are set on the
                        // shared Lesson objects themselves, so they stay on them after the search.
                        List<Lesson> lessons = phraseDao.getFavorites();
                        if (!lessons.isEmpty()) {
                            for (int i = 0; i < found.size(); i++) {
                                for (int j = 0; j < lessons.size(); j++) {
                                    if (lessons.get(j).getId() == found.get(i).getId()) {
                                        found.get(i).setFavorite(1);
                                        break;
                                    } else {
                                        found.get(i).setFavorite(0);
                                    }
                                }
                            }
                        }
                    }
                }


                return found;
            }

            @Override
            protected void onPostExecute(List<Lesson> found) {
                searchResults.clear();
                searchResults.addAll(found);

                // Sets the adapter's expanded position to -1 before the refresh, as the old index
                // belongs to the previous results.
                searchAdapter.setExpandedPosition(-1);
                searchAdapter.notifyDataSetChanged();
                super.onPostExecute(found);
            }
        }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

    }

    /**
     * Starts LockScreenService without checking whether it already runs; onCreate calls this at
     * its end, after the checked start.
     */
    private void startLockScreenService() {
        Intent intent = new Intent(this, LockScreenService.class);
        startService(intent);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if (newText != null)
            searchWords(newText.trim());
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Also hides the keyboard; searchWords stores the trimmed query in searchQuery as well.
        if (query != null)
            searchWords(searchQuery = query.trim());
        hideKeyboard();
        return false;
    }

    /**
     * Does nothing until onCreateOptionsMenu has created searchView.
     */
    public void hideKeyboard() {

        if (searchView != null) {
            AppUtils.hideKeyboard(context, searchView);
            searchView.clearFocus();
        }
    }

    /**
     * Back is handled in order: an open drawer closes first; otherwise an expanded search is
     * cleared, collapsed and emptied; only with search collapsed does back show the exit dialog,
     * and only its Exit button finishes the activity.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START))
        {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            if (!searchView.isIconified()) {
                // With text in it, setIconified(true) would only clear the text.
                searchView.setQuery("", false);
                searchView.setIconified(true);
                hideKeyboard();
                searchWords("");
            } else {
                rateDialog.show();
            }
        }

    }

    /**
     * Registered on the shared AudioPlayer in onCreate; when a clip ends it clears the playing
     * flag and redraws the search rows.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        audioPlayer.setPlaying(false);
        searchAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        applyLocale();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        categoryDao = CategoryDao.getInstance(this);
        phraseDao = PhraseDao.getInstance(this);

        // The completion listener is set on the shared player, so this activity is told when any
        // clip it plays ends.
        audioPlayer = AudioPlayer.getInstance(this);
        audioPlayer.setOnCompletionListener(this);
        app = (NihongoApplication) getApplication();
        initViews();

        Intent intent = new Intent(this, LockScreenService.class);
        // Only when the service is not already running is the screen-locked preference reset to
        // false before starting it.
        if (!ServiceChecker.isServiceRunning(this, LockScreenService.class.getName())) {
            PrefsHelper.getInstance(this).setScreenLocked(false);
            startService(intent);
        }

        // Must come after initViews, since it adds sections to the mainAdapter created there.
        loadData();
        // Listens for the language change broadcast for the life of the activity; onDestroy
        // unregisters it.
        registerReceiver(languageReceiver, new IntentFilter("com.elverix.nihongo.ACTION_CHANGELANG"));

        initScreen();
        ReminderScheduler.scheduleReminder(context);

        // Has to run before any back press, because onBackPressed shows rateDialog directly.
        buildExitDialog();
        startLockScreenService();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        MenuItem myActionMenuItem = menu.findItem(R.id.search);
        searchView = (SearchView) myActionMenuItem.getActionView();
        searchView.setQueryHint(getString(R.string.search));
        searchView.setMaxWidth(Integer.MAX_VALUE);

        myActionMenuItem.expandActionView();
        myActionMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                hideKeyboard();
                searchWords("");
                return false;
            }
        });
        searchView.setOnQueryTextListener(this);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(languageReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    /**
     * The request code and arrays are not used; permissions are checked again through AppHelper.
     * On success the voice check dialog opens with the phrase bound earlier in onRecord, playback
     * stops and the rows redraw.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (!AppHelper.checkPermissions(this, requiredPermissions)) {
            ToastHelper.with(this).show(getString(R.string.grant_message));
        } else {
            if (!AppHelper.hasPermissions(this, requiredPermissions))
                ToastHelper.with(this).show(getString(R.string.grant_message));
            else {
                ToastHelper.with(this).show(getString(R.string.successful_grant));
                voiceCheckDialog.show();
                audioPlayer.stop();
                searchAdapter.notifyDataSetChanged();
            }

        }

    }

    /**
     * When the language changed, the activity is recreated; searchWords still runs afterwards.
     * Rerunning the last query re-reads favorite flags from phraseDao each time the screen
     * returns; before any search, searchQuery is null and the results stay empty.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (languageChanged) {
            languageChanged = false;
            recreate();
        }

        searchWords(searchQuery);
    }

    protected void requestAudioPermission()
    {
        // Request code 10101; onRequestPermissionsResult does not check it.
        ActivityCompat.requestPermissions(this, requiredPermissions, 10101);
    }
}

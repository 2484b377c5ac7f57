/*
 * Runs a quiz over a category's words, or over the favourites when the "ID" extra is 10000, where
 * each favourite is asked five times in a row. initViews restores the saved question number and
 * score for that ID from PrefsHelper, loads the words, and calls updateProgress to compute
 * totalCount, then loadQuestion. loadQuestion fills a four-card CardDeck with the right word in a
 * random slot and three distractors. It then picks a choice, speaking or fill-in view from
 * currentIndex % 5. Every answer goes through handleAnswer, which saves progress and shows a
 * dialog. Continuing calls restartRound, which runs updateProgress and then loadQuestion again.
 */
package com.elverix.nihongo.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import app.data.PhraseDao;
import app.dialog.MessageDialog;

import com.elverix.nihongo.R;
import com.elverix.nihongo.model.CardDeck;
import com.elverix.nihongo.model.Lesson;
import com.elverix.nihongo.utils.PrefsHelper;
import com.elverix.nihongo.utils.AudioPlayer;
import com.elverix.nihongo.widget.question.FillWordView;
import com.elverix.nihongo.widget.question.SingleChoiceView;
import com.elverix.nihongo.widget.question.SpeakingView;
import com.elverix.nihongo.widget.seekbar.DynamicSeekBarView;

import lib.common.ui.callback.ProceedCallback;
import lib.core.util.ToastHelper;
import toolkit.util.AppHelper;
import core.common.util.RandomUtil;

import smarttools.bananaone.ui.screen.BaseActivity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * class create Examination
 */
public class ExaminationActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Microphone permission only. It is requested with code 10101 and checked again in
     * onRequestPermissionsResult.
     */
    private static String[] PERMISSIONS = new String[] {
        Manifest.permission.RECORD_AUDIO
    };

    // -------------------- Main Layout ----------------------------------------------------------
    private Toolbar toolbar;
    private DynamicSeekBarView progressBar;
    private Button actionButton;
    private Button skipButton;
    private TextView scoreView;

    // -------------------- Question Layout ------------------------------------------------------
    private LinearLayout questionContainer;
    /**
     * The same MATCH_PARENT parameters are reused for every question view added to
     * questionContainer.
     */
    private LinearLayout.LayoutParams buttonLayoutParams;

    // -------------------- Datum ----------------------------------------------------------------
    private int categoryId;
    private String title;
    /**
     * Saved per category after each right answer, and reset to 0 by showFinishDialog or when
     * updateProgress finds the saved index out of range.
     */
    private int correctCount = 0;
    /**
     * One-based question number. For a category, question n asks words[n - 1]; for favourites it
     * asks words[(n - 1) / 5].
     */
    private int currentIndex = 1;
    /**
     * Stays -1 until the first question is set up, which makes releaseCurrentQuestion a no-op on
     * the first load. After that it holds currentIndex % 5.
     */
    private int questionType = -1;
    /**
     * Computed by updateProgress. It is 0 before the first call, so loadQuestion would go straight
     * to the finish dialog if it ran first.
     */
    private int totalCount;

    /**
     * Holds four card slots plus the slot index of the right card. The same instance is
     * overwritten for each question.
     */
    private CardDeck questionModel;

    private List<Lesson> words;

    // -------------------- Helper ---------------------------------------------------------------
    private PrefsHelper progressStore;
    private Animation fadeInAnimation;
    private SingleChoiceView currentChoiceView;
    private FillWordView currentFillView;
    private SpeakingView currentListenView;
    private AudioPlayer soundManager;
    private PhraseDao database;

    /**
     * Keeps drawing random positions until three distinct ones differ from correctIndex, so the
     * loop only ends if the word list offers three such positions. The right word is excluded by
     * its position in words.
     */
    private int[] randomOptionIndices(int correctIndex) {
        Set<Integer> optionSet = new HashSet<>();
        while (optionSet.size() < 3) {
            int generated = RandomUtil.randomInt(0, words.size() - 1);
            if (generated != correctIndex) {
                optionSet.add(generated);
            }
        }
        // The set's three positions are copied into an array, in the set's iteration order, for
        // slot filling in loadQuestion.
        int[] optionIndices = new int[optionSet.size()];
        int counter = 0;
        for (int idx : optionSet) {
            optionIndices[counter++] = idx;
        }
        return optionIndices;
    }

    /**
     * Same as randomOptionIndices, but draws from candidates and excludes the phrase whose _id is
     * excludedId.
     */
    private int[] randomOptionIndicesFromList(List<Lesson> candidates, int categoryId, int excludedId) {
        Set<Integer> idSet = new HashSet<>();
        while (idSet.size() < 3) {
            int generated = RandomUtil.randomInt(0, candidates.size() - 1);
            // The exclusion compares lesson ids, not positions, because the candidates list is a
            // separate query. That query can contain the right word itself.
            if (candidates.get(generated).getId() != excludedId) {
                idSet.add(generated);
            }
        }
        int[] resultArray = new int[idSet.size()];
        int counter = 0;
        for (int idx : idSet) {
            resultArray[counter++] = idx;
        }
        return resultArray;
    }

    /**
     * Fill-in question (type 3). The action button stays disabled and grey until the view reports
     * a filled answer. The view's onWrong and onCorrect callbacks feed handleAnswer directly.
     */
    private void setupTypeChoiceQuestion() {
        actionButton.setEnabled(false);
        actionButton.getBackground().setColorFilter(getResources().getColor(R.color.md_grey_300), PorterDuff.Mode.SRC_IN);
        currentFillView = new FillWordView(this, new FillWordView.FillWordListener() {
            @Override
            public void onWrong(String answer) {
                handleAnswer(false, answer);
            }

            @Override
            public void onCorrect(String answer) {
                handleAnswer(true, answer);
            }

            @Override
            public void onFilledChanged(boolean active) {
                if (active) {
                    actionButton.getBackground().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
                    actionButton.setEnabled(true);
                } else {
                    actionButton.getBackground().setColorFilter(getResources().getColor(R.color.md_grey_300), PorterDuff.Mode.SRC_IN);
                    actionButton.setEnabled(false);
                }
            }
        });
        questionContainer.addView(currentFillView, buttonLayoutParams);
        // The question is bound only after the view has been added to the container.
        currentFillView.bindQuestion(questionModel);
    }

    /**
     * Expects the "ID" and "TITLE" extras that DetailActivity puts in the intent. progressStore
     * and database must already be set, because the saved progress and the word list are read
     * here.
     */
    private void initViews() {
        fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);

        actionButton = findViewById(R.id.myButtonAction);
        skipButton = findViewById(R.id.myButtonSkip);
        scoreView = findViewById(R.id.myTextViewRight);
        progressBar = findViewById(R.id.seekBar);
        progressBar.setSeekEnable(false);

        buttonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        questionContainer = findViewById(R.id.myLayoutQestType);

        // Set listener
        skipButton.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        actionButton.setEnabled(false);

        // Configure toolbar
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Get intent data
        Bundle cBundle = getIntent().getExtras();
        categoryId = cBundle.getInt("ID");
        title = cBundle.getString("TITLE");
        toolbar.setTitle(title);

        // Get saved data
        int savedQuestCount = progressStore.getQuestCount(categoryId);
        // A saved count below 1 is written back as 1, which keeps the question number one-based.
        if (savedQuestCount < 1) {
            progressStore.setQuestCount(1, categoryId);
            currentIndex = 1;
        } else {
            currentIndex = savedQuestCount;
        }

        int savedCorrect = progressStore.getCorrectCount(categoryId);
        // A negative saved score is treated as no score and stored as 0.
        if (savedCorrect < 0) {
            progressStore.setCorrectCount(0, categoryId);
            correctCount = 0;
        } else {
            correctCount = savedCorrect;
        }

        // Create question model
        if (categoryId == 10000) {
            words = database.getFavorites();
        } else {
            words = database.getByCategory(categoryId);
        }
        questionModel = new CardDeck();

        // updateProgress must come before loadQuestion because it sets totalCount and may reset an
        // out-of-range saved index.
        updateProgress();
        loadQuestion();
    }

    /**
     * Choice question, used for types 0, 2 and 4. The type is passed to the view, and the button
     * is enabled only after a choice. The answer itself is checked in onClick.
     */
    private void setupSelectQuestion() {
        actionButton.setEnabled(false);
        actionButton.getBackground().setColorFilter(getResources().getColor(R.color.md_grey_300), PorterDuff.Mode.SRC_IN);
        currentChoiceView = new SingleChoiceView(this, questionType, new SingleChoiceView.SingleChoiceListener() {
            @Override
            public void onChoiceSelected() {
                actionButton.setEnabled(true);
                actionButton.getBackground().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
            }
        });
        questionContainer.addView(currentChoiceView, buttonLayoutParams);
        // Bind data
        currentChoiceView.bindQuestion(questionModel);
    }

    /**
     * Speaking question (type 1). The result arrives through the listener callbacks, and onRetry
     * asks for the microphone permission again.
     */
    private void setupListenQuestion() {
        actionButton.setEnabled(false);
        actionButton.getBackground().setColorFilter(getResources().getColor(R.color.md_grey_300), PorterDuff.Mode.SRC_IN);
        currentListenView = new SpeakingView(this, new SpeakingView.SpeakingListener() {
            @Override
            public void onWrong(String answer) {
                handleAnswer(false, answer);
            }

            @Override
            public void onCorrect(String answer) {
                handleAnswer(true, answer);
            }

            @Override
            public void onRetry() {
                requestAudioPermission();
            }
        });
        questionContainer.addView(currentListenView, buttonLayoutParams);
        currentListenView.bindQuestion(questionModel);
    }

    /**
     * The previous view's audio or recognition is stopped first, while questionType still holds
     * the old type. After the last question the finish dialog is shown instead of a question.
     */
    private void loadQuestion() {
        releaseCurrentQuestion();

        if (currentIndex <= totalCount) {
            questionContainer.removeAllViews();

            // Question Generation
            int correctIndex = RandomUtil.randomInt(0, 3);

            if (categoryId != 10000) {
                // Add the word to check
                questionModel.getCards()[correctIndex] = words.get(currentIndex - 1);
                questionModel.setIndex(correctIndex);
                // Slot filling skips the right slot. With correctIndex 2 and options {a, b, c},
                // slot 0 gets a, slot 1 gets b, slot 2 keeps the right word and slot 3 gets c
                // (options[i - 1]).
                int[] optionIndices = randomOptionIndices(currentIndex - 1);
                for (int i = 0; i < 4; i++) {
                    if (i < correctIndex) {
                        questionModel.getCards()[i] = words.get(optionIndices[i]);
                    } else if (i > correctIndex) {
                        questionModel.getCards()[i] = words.get(optionIndices[i - 1]);
                    }
                }

                // The type cycles with the question number. For example, 5 gives 0 (choice), 6
                // gives 1 (speaking), 7 gives 2 (choice), 8 gives 3 (fill-in) and 9 gives 4
                // (choice).
                questionType = currentIndex % 5;
                if (questionType == 0) {
                    setupSelectQuestion();
                } else if (questionType == 1) {
                    setupListenQuestion();
                } else if (questionType == 2) {
                    setupSelectQuestion();
                } else if (questionType == 3) {
                    setupTypeChoiceQuestion();
                } else if (questionType == 4) {
                    setupSelectQuestion();
                }
            } else {
                // Each favourite word is asked five times
                int repeatIndex = (currentIndex - 1) / 5;
                questionModel.getCards()[correctIndex] = words.get(repeatIndex);
                questionModel.setIndex(correctIndex);
                // Distractors come from the category given by the word's getCategoryId value, not
                // from the favourites.
                List<Lesson> candidates = database.getByCategory(words.get(repeatIndex).getCategoryId());
                int[] optionIndices = randomOptionIndicesFromList(candidates, (int) words.get(repeatIndex).getCategoryId(), (int) words.get(repeatIndex).getId());
                for (int i = 0; i < 4; i++) {
                    if (i < correctIndex) {
                        questionModel.getCards()[i] = candidates.get(optionIndices[i]);
                    } else if (i > correctIndex) {
                        questionModel.getCards()[i] = candidates.get(optionIndices[i - 1]);
                    }
                }

                questionType = currentIndex % 5;
                if (questionType == 0) {
                    setupSelectQuestion();
                } else if (questionType == 1) {
                    setupListenQuestion();
                } else if (questionType == 2) {
                    setupSelectQuestion();
                } else if (questionType == 3) {
                    setupTypeChoiceQuestion();
                } else if (questionType == 4) {
                    setupSelectQuestion();
                }
            }
            // The fade-in runs on the container after the new question view has been added.
            questionContainer.startAnimation(fadeInAnimation);
        } else {
            // Show finish message
            showFinishDialog();
        }
    }

    /**
     * Stops the playback or speech recognition of the view that matches the current questionType
     * before that view is replaced.
     */
    private void releaseCurrentQuestion() {
        if (questionType < 0) {
            return;
        }

        if (questionType == 0 || questionType == 2 || questionType == 4) {
            if (currentChoiceView != null) {
                currentChoiceView.stopPlayback();
            }
        } else if (questionType == 1) {
            if (currentListenView != null) {
                currentListenView.stopRecognition();
            }
        } else if (questionType == 3) {
            if (currentFillView != null) {
                currentFillView.stopPlayback();
            }
        }
    }

    /**
     * Only requests the permission. The outcome is handled in onRequestPermissionsResult.
     */
    private void requestAudioPermission() {
        ActivityCompat.requestPermissions(this, PERMISSIONS, 10101);
    }

    /**
     * Shared path for continue, try again and next question. Through proceed, it refreshes the
     * progress bar and loads the question at the current currentIndex. If currentIndex was not
     * advanced, this gives the same word with fresh distractors and a new slot.
     */
    private void restartRound() {
        proceed(new ProceedCallback() {
            @Override
            public void onProceed(boolean confirmWantLeave) {
                updateProgress();
                loadQuestion();
            }
        });
    }

    /**
     * The title and message are formatted with totalCount and correctCount before correctCount is
     * reset. The saved progress is then cleared, so the next round starts at question 1 with score
     * 0.
     */
    @SuppressLint("StringFormatInvalid")
    private void showFinishDialog() {
        String title = getString(R.string.msg_you_are_finish);
        String message = getString(R.string.msg_you_are_pass);
        title = String.format(title, totalCount);
        message = String.format(message, correctCount);
        currentIndex = 1;
        correctCount = 0;
        progressStore.setQuestCount(1, categoryId);
        progressStore.setCorrectCount(0, categoryId);

        // The positive button restarts from question 1 through restartRound, and the negative
        // button leaves the screen.
        new MessageDialog(
            this, 
            title, 
            message,
            getString(R.string.try_again), 
            getString(R.string.exit_game),
            new MessageDialog.ConfirmListener() {
                @Override
                public void onNegativeClick() {
                    onBackPressed();
                }
                @Override
                public void onPositiveClick() {
                    restartRound();
                }
            }
        ).show();
    }

    /**
     * A right answer advances, scores and saves both values at once. A wrong answer changes
     * nothing until the user decides: try again repeats the same question, and next question
     * advances without adding to the score.
     */
    private void handleAnswer(boolean isCorrect, String answer) {
        if (isCorrect) {
            currentIndex++;

            // Add one mark to the examiner
            correctCount++;
            progressStore.setCorrectCount(correctCount, categoryId);
            progressStore.setQuestCount(currentIndex, categoryId);

            // After a right answer on the last question, the finish dialog replaces the result
            // dialog.
            if (currentIndex > totalCount) {
                // Show finish message
                showFinishDialog();
            } else {
                // Show right message
                String title = getString(R.string.right_title);
                new MessageDialog(this, title, getString(R.string.your_answer) + " " + answer,
                    getString(R.string.continue_txt), 
                    getString(R.string.exit_game),
                    new MessageDialog.ConfirmListener() {
                        @Override
                        public void onNegativeClick() {
                            onBackPressed();
                        }
                        @Override
                        public void onPositiveClick() {
                            restartRound();
                        }
                    }
                ).show();
            }
        } else {
            // Show wrong message
            String title = getString(R.string.wrong_title);
            new MessageDialog(this, title, getString(R.string.your_answer) + " " + answer,
                getString(R.string.try_again), 
                getString(R.string.next_question),
                new MessageDialog.ConfirmListener() {
                    @Override
                    public void onNegativeClick() {
                        // Moving on after a wrong answer saves the new index but leaves
                        // correctCount unchanged.
                        currentIndex++;
                        progressStore.setQuestCount(currentIndex, categoryId);
                        if (currentIndex > totalCount) {
                            showFinishDialog();
                        } else {
                            restartRound();
                        }
                    }
                    @Override
                    public void onPositiveClick() {
                        restartRound();
                    }
                }
            ).show();
        }
    }

    /**
     * totalCount is the word count, or five times it for favourites; for example, 4 favourites
     * give 20 questions. A saved index past the end, such as when the list has shrunk, restarts
     * the round at 1 with score 0.
     */
    private void updateProgress() {
        if (categoryId != 10000) {
            totalCount = words.size();
        } else {
            totalCount = 5 * words.size();
        }

        if (currentIndex > totalCount) {
            currentIndex = 1;
            correctCount = 0;
            progressStore.setQuestCount(1, categoryId);
            progressStore.setCorrectCount(0, categoryId);
        }

        progressBar.setMax(totalCount);
        // The label reads like "3/20", and the bar position is the current question number.
        progressBar.setInfo(currentIndex + "/" + totalCount, currentIndex);
        // A fresh listener is registered on each call. It redraws the label from the current
        // fields whenever the progress changes.
        progressBar.setSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                progressBar.setInfo(currentIndex + "/" + totalCount, currentIndex);
            }
        });
        scoreView.setText("" + correctCount);
    }

    @Override
    public void onBackPressed() {
        // Leaving goes through proceed, and the real back action runs only in its callback.
        proceed(new ProceedCallback() {
            @Override
            public void onProceed(boolean exit) {
                ExaminationActivity.super.onBackPressed();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The action button checks choice questions here and fill-in questions through the view.
        // Speaking questions report their own results.
        if (view.getId() == R.id.myButtonAction) {
            if (questionModel != null) {
                if (questionType == 0 || questionType == 2 || questionType == 4) {
                    // Compares the selected option with the slot of the right card. The dialog
                    // shows the chosen card's title for type 0 and its Japanese for types 2 and 4.
                    if (currentChoiceView.getCurItem() == questionModel.getIndex()) {
                        // Correct
                        if (questionType == 0 || questionType == 3) {
                            handleAnswer(true, questionModel.getCurrentCard().getLocalizedTitle(context));
                        } else {
                            handleAnswer(true, questionModel.getCurrentCard().getJapanese());
                        }
                    } else {
                        // Wrong
                        if (questionType == 0 || questionType == 3) {
                            handleAnswer(false, questionModel.getCards()[currentChoiceView.getCurItem()].getLocalizedTitle(context));
                        } else {
                            handleAnswer(false, questionModel.getCards()[currentChoiceView.getCurItem()].getJapanese());
                        }
                    }
                } else if (questionType == 3) {
                    // Type
                    currentFillView.checkAnswer();
                }
            }
        } else if (view.getId() == R.id.myButtonSkip) {
            // Skipping adds no score. In a category of 10 words, skipping on question 9 moves to
            // question 10, while skipping on question 10 ends the round.
            if (categoryId != 10000) {
                if (currentIndex < words.size()) {
                    currentIndex++;
                    progressStore.setQuestCount(currentIndex, categoryId);
                    if (currentIndex > totalCount) {
                        // Show finish message
                        showFinishDialog();
                    } else {
                        restartRound();
                    }
                } else {
                    // Show finish message
                    showFinishDialog();
                }
            } else {
                // The same rule applies to favourites, with a limit of five times the favourite
                // count.
                if (currentIndex < 5 * words.size()) {
                    currentIndex++;
                    progressStore.setQuestCount(currentIndex, categoryId);
                    if (currentIndex > totalCount) {
                        // Show finish message
                        showFinishDialog();
                    } else {
                        restartRound();
                    }
                } else {
                    // Show finish message
                    showFinishDialog();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_examination);

        // Get helper
        progressStore = PrefsHelper.getInstance(this);
        // Both helpers must exist before initViews, which reads saved progress and words through
        // them.
        database = PhraseDao.getInstance(this);
        
        // Get Sound Manager
        soundManager = AudioPlayer.getInstance(this);

        // Init view
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Speech recognition is stopped only if a speaking question is showing, and the shared
        // sound manager is destroyed afterwards.
        if (questionType == 1) {
            if (currentListenView != null) {
                currentListenView.stopRecognition();
            }
        }
        soundManager.destroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Handle item selection
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Sound is stopped whenever the screen is paused.
        soundManager.stop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code is not checked. Unless both AppHelper checks pass, the user is told to
        // grant the permission; otherwise a success toast is shown and sound is stopped.
        if (!AppHelper.checkPermissions(this, PERMISSIONS)) {
            ToastHelper.with(this).show(getString(R.string.grant_message));
        } else if (!AppHelper.hasPermissions(this, PERMISSIONS)) {
             // Denied
            ToastHelper.with(this).show(getString(R.string.grant_message));
        } else {
            // Granted
            ToastHelper.with(this).show(getString(R.string.successful_grant));
            soundManager.stop();
        }
    }

    @Override
    protected void onResume() {
        // Adds nothing beyond the base class.
        super.onResume();
    }
}

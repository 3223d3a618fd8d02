package com.torvelin.griddition;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

/**
 * This is the base game activity class which
 * all game activities will extend from.
 */
public abstract class GameActivity extends AppCompatActivity {

    /**
     * The different grid sizes that are possible.
     */
    public static final int[] GRID_SIZES = {2, 3, 4, 5, 6, 7, 10};

    /**
     * @var mCurrentGameSquareCol The current column position that is being checked.
     *                   This and the {@link #mCurrentGameSquareRow} together make up
     *                   the current position when traversing the grid.
     * @var mAnswers     The playing user's answers as an ArrayList.
     * @var mPauseTime   The time at which the game was paused (onPause).
     * @var mStartTime   The timer start marker.
     * @var mDifficulty  The difficulty this activity is playing at (1-7).
     * @var mFixedGame   Whether this instance is in fixed or unfixed mode.
     */
    protected int mCurrentGameSquareCol = 0, mDifficulty;
    protected ArrayList<Integer> mAnswers = new ArrayList<>();
    protected long mStartTime, mPreviousBest, mPauseTime;
    protected boolean mFixedGame, mEntryAnimation = false;

    /**
     * @var mTimer             The timer text on screen.
     * @var mPrevBestTimeText  The previous best time text on screen.
     */
    protected TextView mTimer, mCurrentAnswer, mCurrentGameSquare, mPrevBestTimeText;

    /**
     * @var mRowAnswers    The textviews for coloring the rows with answer results.
     * @var mColumnAnswers The textviews for coloring the columns with answer results.
     */
    protected TextView[] mRowAnswers, mColumnAnswers;

    /**
     * @var mAnswerGridLayout    The top grid for containing the answers.
     * @var mGameGridLayout      The bottom grid for containing the game square.
     * @var mGameGridContainer   A container for {@link #mGameGridLayout}.
     * @var mAnswerGridContainer A container for {@link #mAnswerGridLayout}.
     */
    protected GridLayout mAnswerGridLayout, mGameGridLayout;
    protected RelativeLayout mGameGridContainer, mAnswerGridContainer;
    protected LinearLayout mContainer;

    /**
     * @var mGameSquares    Textviews making up the squares in {@link #mGameGridLayout}).
     * @var mAnswerSquares  Textviews making up the squares in {@link #mAnswerGridLayout}).
     * @var mCurrentGameSquareRow    The current row position that is being checked.
     *                               This and the {@link #mCurrentGameSquareCol} together make up
     *                               the current position when traversing the grid.
     */
    protected TextView[][] mGameSquares, mAnswerSquares;
    protected int mCurrentGameSquareRow;

    /**
     * @var mGrid    The grid object that acts as the model.
     */
    protected GameGrid mGrid;

    /**
     * @var mTimeUpdater   Runnable updater for checking the time.
     * @var mHandler       Handler for calling updating Runnables
     */
    protected Runnable mTimeUpdater;
    protected Handler mHandler;

    /**
     * @var mBounceOut    Bounce out animation used on various buttons.
     * @var mShake        Shake animation (for reset).
     * @var mPopOutStay   Pop out then stay.
     * @var mPopInStay    Pop in then stay.
     * @var mPullInRight  Pull in from the right animation.
     * @var mPullInLeft   Pull in from the left animation.
     * @var mPullInTop    Pull in from the top animation.
     * @var mPullInBottom Pull in from the bottom animation.
     * @var mWiggle       Wiggle animation.
     */
    protected Animation mBounceOut, mShake, mPopOutStay, mPopInStay;
    protected Animation mPullInRight, mPullInLeft, mPullInTop, mPullInBottom, mWiggle;

    /**
     * @var mMenuGoBack     Bottom menu: Return to level select
     * @var mMenuNewGame    Bottom menu: New game
     * @var mMenuReset      Bottom menu: Reset
     * @var mMenuReveal     Bottom menu: Give up
     * @var mMenuSound      Bottom menu: Toggles game sounds.
     * @var mMenuVibration  Bottom menu: Toggles vibrations.
     * @var mHintOption     Bottom menu: Shows a hint.
     * @var mHintFrame        Option menu: Hint container.
     */
    protected ImageView mMenuGoBack, mMenuNewGame, mMenuReset, mMenuReveal, mMenuSound;
    protected ImageView mMenuVibration, mHintOption;
    protected LinearLayout mHintFrame;

    /**
     * Applies only the theme Android uses for views inflated after this call, so it has to run
     * before the layout is set. A theme name matching no case leaves the theme already in place. A
     * null MainActivity.sTheme throws NullPointerException, because Java's switch on a String
     * dereferences it.
     */
    protected void applyTheme(){
        switch (MainActivity.sTheme) {
            case "light":
                setTheme(R.style.AppTheme);
                break;
            case "dark":
                setTheme(R.style.AppTheme_Dark);
                break;
            case "chrome":
                setTheme(R.style.AppTheme_Chrome);
                break;
            case "sepia":
                setTheme(R.style.AppTheme_Sepia);
                break;
            case "winter":
                setTheme(R.style.AppTheme_Winter);
                break;
            case "spring":
                setTheme(R.style.AppTheme_Spring);
                break;
            case "summer":
                setTheme(R.style.AppTheme_Summer);
                break;
            case "autumn":
                setTheme(R.style.AppTheme_Autumn);
                break;
        }
    }

    /**
     * Sets the theme and the layout, then the base setup and the grids. A subclass sets
     * {@link #mFixedGame} before calling this.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
        mHandler = new Handler();
        generalOnCreate();
        createGrids();
    }

    @Override
    protected void onPause() {
        super.onPause();
        generalOnPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        generalOnResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        backPressedAnimation();
    }

    /**
     * Fills {@link #mAnswers} for the mode, then builds the answer grid and the game grid, each
     * row of the game grid ending in its total and a last row of column totals.
     */
    protected void createGrids() {
        int dimensions = mGrid.getDimensions();
        if (mFixedGame) {
            //the grid's own answers, shuffled
            for (int[] row : mGrid.getAnswers()) {
                for (int answer : row) {
                    mAnswers.add(answer);
                }
            }
            Collections.shuffle(mAnswers);
        }
        else {
            for (int answer = 1; answer <= mGrid.getMaxValue(); answer++) {
                mAnswers.add(answer);
            }
        }

        //both grids, one above the other, fit the screen
        int size = Math.min(getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels * 2 / 5) / (dimensions + 2);
        float fontSize = 24 - dimensions;
        mAnswerGridLayout = new GridLayout(this);
        mAnswerGridLayout.setColumnCount(dimensions);
        mGameGridLayout = new GridLayout(this);
        mGameGridLayout.setColumnCount(dimensions + 1);
        mAnswerSquares = new TextView[dimensions][dimensions];
        mGameSquares = new TextView[dimensions][dimensions];
        mRowAnswers = new TextView[dimensions];
        mColumnAnswers = new TextView[dimensions];

        for (int row = 0; row < dimensions; row++) {
            for (int col = 0; col < dimensions; col++) {
                final int gameRow = row, gameCol = col;
                mAnswerSquares[row][col] = createTextView(squareParams(size),
                        Integer.toString(mAnswers.get(row * dimensions + col)), fontSize,
                        getResIdFromAttribute(R.attr.game_square));
                mAnswerSquares[row][col].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        chooseAnswer((TextView) v);
                    }
                });
                mAnswerGridLayout.addView(mAnswerSquares[row][col]);

                mGameSquares[row][col] = createTextView(squareParams(size), "", fontSize,
                        getResIdFromAttribute(R.attr.game_square));
                mGameSquares[row][col].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        chooseGameSquare(gameRow, gameCol);
                    }
                });
                mGameGridLayout.addView(mGameSquares[row][col]);
            }
            mRowAnswers[row] = createTextView(squareParams(size),
                    Integer.toString(mGrid.getRowTotals()[row]), fontSize, 0);
            mGameGridLayout.addView(mRowAnswers[row]);
        }
        for (int col = 0; col < dimensions; col++) {
            mColumnAnswers[col] = createTextView(squareParams(size),
                    Integer.toString(mGrid.getColumnTotals()[col]), fontSize, 0);
            mGameGridLayout.addView(mColumnAnswers[col]);
        }

        mAnswerGridContainer.addView(mAnswerGridLayout);
        mGameGridContainer.addView(mGameGridLayout);
        highlightResults();
    }

    /**
     * @param size The width and height of the square in pixels.
     * @return Grid layout params for one square.
     */
    private GridLayout.LayoutParams squareParams(int size) {
        GridLayout.LayoutParams params = new GridLayout.LayoutParams();
        params.width = size;
        params.height = size;
        params.setMargins(dpToPixels(1), dpToPixels(1), dpToPixels(1), dpToPixels(1));
        return params;
    }

    /**
     * Makes the game square at the given position the current one and places the chosen answer
     * there. With no answer chosen the square wiggles and stays as it is.
     */
    protected void chooseGameSquare(int row, int col) {
        if (mCurrentGameSquare != null) {
            mCurrentGameSquare.setBackgroundResource(getResIdFromAttribute(R.attr.game_square));
        }
        mCurrentGameSquareRow = row;
        mCurrentGameSquareCol = col;
        mCurrentGameSquare = mGameSquares[row][col];
        mCurrentGameSquare.setBackgroundResource(getResIdFromAttribute(R.attr.game_square_selected));
        performVibrate(mCurrentGameSquare);

        if (mCurrentAnswer == null) {
            performAnimation(mCurrentGameSquare, mWiggle);
            return;
        }

        mGrid.setBoardValue(row, col, Integer.parseInt(mCurrentAnswer.getText().toString()));
        mCurrentGameSquare.setText(mCurrentAnswer.getText());
        if (mFixedGame) {
            //the answer the square held is free again, the placed one is used up
            freeAnswer(mCurrentGameSquare);
            mCurrentGameSquare.setTag(mCurrentAnswer);
            mCurrentAnswer.setTag(mCurrentGameSquare);
            mCurrentAnswer.setBackgroundResource(getResIdFromAttribute(R.attr.game_answer_used));
            mCurrentAnswer = null;
        }
        performAnimation(mCurrentGameSquare, mPopInStay);
        highlightResults();
        checkWon();
    }

    /**
     * Chooses the answer to place next. In fixed mode an answer already on the board wiggles
     * instead.
     */
    protected void chooseAnswer(TextView answer) {
        performVibrate(answer);
        if (answer.getTag() != null) {
            performAnimation(answer, mWiggle);
            return;
        }
        if (mCurrentAnswer != null) {
            mCurrentAnswer.setBackgroundResource(getResIdFromAttribute(R.attr.game_square));
        }
        mCurrentAnswer = answer;
        mCurrentAnswer.setBackgroundResource(getResIdFromAttribute(R.attr.game_square_selected));
        performAnimation(mCurrentAnswer, mPopOutStay);
    }

    /**
     * Frees the answer square that filled the given game square (fixed mode).
     */
    private void freeAnswer(TextView gameSquare) {
        TextView answer = (TextView) gameSquare.getTag();
        if (answer != null) {
            answer.setTag(null);
            answer.setBackgroundResource(getResIdFromAttribute(R.attr.game_square));
        }
        gameSquare.setTag(null);
    }

    /**
     * The base onCreate method.
     * This handles all the base setup for most activities.
     */
    protected void generalOnCreate() {
        //lock the screen to its current orientation
        setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        
        //play the initial entry animations
        if (getIntent().getExtras().getBoolean("first")){
            // First entry fades in and starts the timer at once. mEntryAnimation records this so
            // the reveal button is enabled right away further down.
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            startTime();
            mEntryAnimation = true;
        }
        else {
            // A restarted game slides in. Timer start and the reveal and hint buttons wait 1500 ms
            // so they begin after this transition.
            overridePendingTransition(R.anim.pull_out_top, R.anim.push_in_bottom);
            //delay starting the timer and enabling the reveal and hint buttons
            //until the entry animation has finished
            Handler handler = new Handler();
            // This runs 1500 ms later even if the activity has finished by then. mHintOption is
            // null-checked because not every subclass assigns it.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startTime();
                    mMenuReveal.setEnabled(true);
                    if (mHintOption != null){
                        mHintOption.setEnabled(true);
                    }
                }
            }, 1500);
        }

        // The intent must carry extras, otherwise getExtras() returns null and this throws. The
        // difficulty must be 1 to 7: it indexes GRID_SIZES as mDifficulty - 1, so 1 gives a 2x2
        // grid and 7 gives a 10x10 grid. Any other value throws ArrayIndexOutOfBoundsException.
        mDifficulty = getIntent().getExtras().getInt("difficulty");

        //create initially unfilled grid model based on difficulty size
        mGrid = new GameGrid(GRID_SIZES[mDifficulty - 1]);

        //retrieve previous best time from the difficulty this instance was started on
        SharedPreferences prefs = getSharedPreferences("GridditionPrefs", MODE_PRIVATE);
        // The key depends on mFixedGame, so a subclass must set mFixedGame before calling this
        // method, otherwise the unfixed record is read. 100000000000L marks "no best yet". It is
        // larger than any real finish time, so the first win always counts as a best.
        mPreviousBest = prefs.getLong(getDifficultyPrefsKey(), 100000000000L);

        //load various animations
        mPopOutStay = AnimationUtils.loadAnimation(this, R.anim.pop_out_stay);
        mPopInStay = AnimationUtils.loadAnimation(this, R.anim.pop_in_stay);
        mBounceOut = AnimationUtils.loadAnimation(this, R.anim.bounce_out);
        mShake = AnimationUtils.loadAnimation(this, R.anim.shake);
        mPullInRight = AnimationUtils.loadAnimation(this, R.anim.pull_in_right);
        mPullInLeft = AnimationUtils.loadAnimation(this, R.anim.pull_in_left);
        mPullInTop = AnimationUtils.loadAnimation(this, R.anim.pull_in_top);
        mPullInBottom = AnimationUtils.loadAnimation(this, R.anim.pull_in_bottom);
        mWiggle = AnimationUtils.loadAnimation(this, R.anim.wiggle);

        // These lookups need the activity's layout to be set already, otherwise they return null.
        mTimer = findViewById(R.id.game_timer);
        mPrevBestTimeText = findViewById(R.id.game_previous_time);

        mContainer = findViewById(R.id.game_container);
        mAnswerGridContainer = findViewById(R.id.game_answer_container);
        mGameGridContainer = findViewById(R.id.game_grid_container);

        mMenuGoBack = findViewById(R.id.game_back);
        mMenuNewGame = findViewById(R.id.game_new);
        mMenuReset = findViewById(R.id.game_reset);
        mMenuReveal = findViewById(R.id.game_reveal);
        mMenuSound = findViewById(R.id.game_sound);
        mMenuVibration = findViewById(R.id.game_vibration);

        // Must compare against the same marker value used as the default on the read above.
        if (mPreviousBest != 100000000000L) {
            mPrevBestTimeText.setText(formatMillisToSeconds(mPreviousBest));
        }
        else {
            mPrevBestTimeText.setText("N/A");
        }

        mContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //make the screen immersive on any click
                makeScreenImmersive();
            }
        });

        mMenuGoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack(v);
            }
        });

        mMenuNewGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newGame(v);
            }
        });

        mMenuReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetGrid(v);
            }
        });

        mMenuReveal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                revealGrid(v);
            }
        });

        mMenuSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sound(v);
            }
        });

        mMenuVibration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibration(v);
            }
        });

        //apply sound and vibration preferences
        swapMenuSoundVibrationIcons();

        //disable reveal button
        mMenuReveal.setEnabled(false);
        //but enable it immediately on the first entry
        if (mEntryAnimation){
            mMenuReveal.setEnabled(true);
        }

        // On these two themes only, the timer and best-time text switch to the theme's secondary
        // text colour.
        if (MainActivity.sTheme.equals("light") || MainActivity.sTheme.equals("spring")){
            mTimer.setTextColor(getResources().getColor(getResIdFromAttribute(R.attr.colour_secondary_text)));
            mPrevBestTimeText.setTextColor(getResources().getColor(getResIdFromAttribute(R.attr.colour_secondary_text)));
        }
    }

    /**
     * The back pressed animation.
     */
    protected void backPressedAnimation() {
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * The base onPause method.
     * This handles pausing the game timer.
     */
    protected void generalOnPause() {
        // The pause moment is stored so generalOnResume can leave the paused interval out of the
        // elapsed time.
        mPauseTime = System.currentTimeMillis();
    }

    /**
     * The base onResume method.
     * This handles resetting the timer after sleeping and the app being resumed.
     */
    protected void generalOnResume() {
        // Moves the start forward by the time spent paused. Example: started at 10 000, paused at
        // 15 000, resumed at 20 000. The start becomes 15 000, so the elapsed time at resume is
        // still 5 000.
        mStartTime = mStartTime + (System.currentTimeMillis() - mPauseTime);

        makeScreenImmersive();
    }

    /**
     * A generic method for creating a textview in code.
     *
     * @param layoutParams The layout params of the text view.
     * @param text       The text of the textview.
     * @param fontSize   The size of the text.
     * @param draw       The background.
     * @return The created TextView.
     */
    protected TextView createTextView(ViewGroup.LayoutParams layoutParams, String text, float fontSize, int draw) {
        // The text colour is resolved from the current theme, so themed colours follow whatever
        // applyTheme set.
        TextView textView = new TextView(this);
        textView.setLayoutParams(layoutParams);
        textView.setText(text);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(fontSize);
        textView.setTextColor(getResources().getColor(getResIdFromAttribute(R.attr.colour_primary_text)));
        textView.setBackgroundResource(draw);
        textView.setText(text);
        return textView;
    }

    /**
     * Highlights the answer textviews based on checking the columns and rows.
     */
    protected void highlightResults() {
        TextView colResult;
        TextView rowResult;
        // Each column and row result is recoloured once per inner pass. mColumnAnswers and
        // mRowAnswers need at least getDimensions() entries.
        for (int x = 0; x < mGrid.getDimensions(); x++) {
            for (int y = 0; y < mGrid.getDimensions(); y++) {
                colResult = mColumnAnswers[x];
                rowResult = mRowAnswers[y];

                if (mGrid.checkColumn(x)) {
                    colResult.setBackgroundResource(getResIdFromAttribute(R.attr.game_result_correct));
                } else {
                    colResult.setBackgroundResource(getResIdFromAttribute(R.attr.game_result_incorrect));
                }
                if (mGrid.checkRow(y)) {
                    rowResult.setBackgroundResource(getResIdFromAttribute(R.attr.game_result_correct));
                } else {
                    rowResult.setBackgroundResource(getResIdFromAttribute(R.attr.game_result_incorrect));
                }
            }
        }
    }

    /**
     * Hides navigation and status bar except on swipe.
     */
    protected void makeScreenImmersive() {
        // The sticky immersive flag lets a swipe show the bars briefly, after which they hide
        // again. The container click handler re-applies these flags.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * This should be called when a games win conditions have been met.
     * Calculates the finish time, plays win sound and loads the won modal fragment and sets
     * the arguments to display the time, best time, difficulty level and if a new
     * best time was achieved.
     *
     * @return The finish time in milliseconds.
     */
    protected Long performWonCleanup() {
        //update timer
        long finishTime = System.currentTimeMillis() - mStartTime;

        //play the you won sound
        MainActivity.playSound(MainActivity.Sounds.GAME_WON);

        //set up and open the won modal with args
        WonFragment won = new WonFragment();
        Bundle args = new Bundle();
        // The displayed time is finishTime, the value stored and compared.
        args.putString("time", formatMillisToSeconds(finishTime));
        args.putInt("difficulty", mDifficulty);
        // Compared against the best loaded at creation. mPreviousBest is not updated here, so the
        // modal receives the old best.
        args.putBoolean("best_time", checkBestTime(finishTime));
        args.putLong("previous_best", mPreviousBest);

        //update sharedpreferences if this was a new best
        if (checkBestTime(finishTime)) {
            // apply() writes asynchronously. The key must match the one read in generalOnCreate
            // for the same difficulty and mode.
            SharedPreferences.Editor editor =
                    getSharedPreferences("GridditionPrefs", MODE_PRIVATE).edit();
            editor.putLong(getDifficultyPrefsKey(), finishTime);
            editor.apply();
        }

        won.setArguments(args);
        won.show(getSupportFragmentManager(), null);

        //disable game
        for (int x = 0; x < mGrid.getDimensions(); x++) {
            for (int y = 0; y < mGrid.getDimensions(); y++) {
                // Every square is disabled so no further input reaches the grid after a win. In
                // fixed mode the answer squares keep their background.
                mGameSquares[x][y].setEnabled(false);
                mGameSquares[x][y].setBackgroundResource(getResIdFromAttribute(R.attr.game_square_revealed));

                //answer squares are only greyed out in unfixed mode
                if (!mFixedGame) {
                    mAnswerSquares[x][y].setBackgroundResource(getResIdFromAttribute(R.attr.game_answer_disabled));
                }
                mAnswerSquares[x][y].setEnabled(false);

                mMenuReveal.setEnabled(false);
                mMenuReset.setEnabled(false);
            }
        }

        return finishTime;
    }

    /**
     * Returns the shared prefs key for each difficulty.
     *
     * @return The correct preference key based on the current level and mode (fixed or unfixed)
     */
    protected String getDifficultyPrefsKey() {
        // These keys are both the read and the write key for best times. Renaming one loses the
        // stored record for that level and mode.
        String key;

        if (mFixedGame) {
            switch (mDifficulty) {
                case 1:
                    key = "beginner_fixed";
                    break;
                case 2:
                    key = "easy_fixed";
                    break;
                case 3:
                    key = "medium_fixed";
                    break;
                case 4:
                    key = "hard_fixed";
                    break;
                case 5:
                    key = "expert_fixed";
                    break;
                case 6:
                    key = "legendary_fixed";
                    break;
                case 7:
                    key = "impossible_fixed";
                    break;
                // Out-of-range difficulties would fall back to the beginner record, but
                // generalOnCreate already throws for them when indexing GRID_SIZES.
                default:
                    key = "beginner_fixed";
                    break;
            }
        }
        else {
            switch (mDifficulty) {
                case 1:
                    key = "beginner_unfixed";
                    break;
                case 2:
                    key = "easy_unfixed";
                    break;
                case 3:
                    key = "medium_unfixed";
                    break;
                case 4:
                    key = "hard_unfixed";
                    break;
                case 5:
                    key = "expert_unfixed";
                    break;
                case 6:
                    key = "legendary_unfixed";
                    break;
                case 7:
                    key = "impossible_unfixed";
                    break;
                default:
                    key = "beginner_unfixed";
                    break;
            }
        }

        return key;
    }

    /**
     * Checks the current time against the best time recorded
     * in the Shared Preferences.
     *
     * @param currTime The time to check.
     * @return true if there is a new best time.
     */
    protected boolean checkBestTime(long currTime) {
        // Strictly less than: equalling the previous best does not count as a new best.
        return currTime < mPreviousBest;
    }

    /**
     * Returns a random slide animation to be used e.g. in revealing the puzzle
     *
     * @return A random slide animation (top, left, bottom or right)
     */
    protected Animation randomSlideAnimation() {
        // nextInt(4) + 1 yields 1 to 4, so the default branch is never reached. The four Animation
        // objects are shared, not created per call.
        int randNum = new Random().nextInt(4) + 1;
        Animation animation;

        switch (randNum) {
            case 1:
                animation = this.mPullInBottom;
                break;
            case 2:
                animation = this.mPullInTop;
                break;
            case 3:
                animation = this.mPullInLeft;
                break;
            case 4:
                animation = this.mPullInRight;
                break;
            default:
                animation = this.mPullInBottom;
        }

        return animation;
    }

    /**
     * Convert DP to Pixels.
     *
     * @param dp The density-independent pixel value to convert.
     * @return The number of pixels that are equivalent to dp
     */
    protected int dpToPixels(int dp) {
        float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel. Example: 3 dp at density 1.5
        // gives 4.5 + 0.5 = 5 px.
        return (int) ((dp * scale) + 0.5f);
    }

    /**
     * Vibrates the device if a vibration preference is set.
     *
     * @param view The view performing the haptic feedback.
     */
    protected void performVibrate(View view) {
        if (MainActivity.sVibration) {
            view.performHapticFeedback(
                    HapticFeedbackConstants.VIRTUAL_KEY);
        }
    }

    /**
     * Clears the animations of all squares except the given view, then animates that view.
     *
     * @param animationTarget The view to animate.
     * @param type            The type of animation to perform.
     */
    protected void performAnimation(View animationTarget, Animation type) {
        for (int x = 0; x < mGrid.getDimensions(); x++) {
            for (int y = 0; y < mGrid.getDimensions(); y++) {
                // Compared by reference, so only the exact target view keeps its running
                // animation.
                if (mAnswerSquares[x][y] != animationTarget) {
                    mAnswerSquares[x][y].clearAnimation();
                }
                if (mGameSquares[x][y] != animationTarget) {
                    mGameSquares[x][y].clearAnimation();
                }
            }
        }
        animationTarget.startAnimation(type);
    }

    /**
     * Returns time in a human readable "1.2" seconds format.
     *
     * @param time The time in milliseconds to format to seconds.
     * @return the time to the nearest 10th of a second.
     */
    protected String formatMillisToSeconds(long time) {
        // Truncates rather than rounds to tenths. Example: 12 345 ms gives "12.3", and 999 ms
        // gives "0.9".
        return time / 1000 + "." + (time / 100) % 10;
    }

    /**
     * Updates the shared preferences with current state of vibration or sound.
     */
    protected void updateSharedPrefs() {
        // Stored in the same preferences file as the best times, under "vibration" and "sound".
        SharedPreferences.Editor editor = getSharedPreferences("GridditionPrefs", MODE_PRIVATE).edit();

        if (MainActivity.sVibration) {
            editor.putBoolean("vibration", true);
        } else {
            editor.putBoolean("vibration", false);

        }

        if (MainActivity.sSound) {
            editor.putBoolean("sound", true);
        } else {
            editor.putBoolean("sound", false);
        }

        editor.apply();
    }

    /**
     * Convert the certain attributes defined in styles into use-able resource id's.
     */
    protected int getResIdFromAttribute(int attr){
        // Attribute 0 short-circuits to resource id 0. An attribute the theme does not define also
        // yields 0, since resourceId stays at its default.
        if (attr == 0){
            return 0;
        }
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(attr, typedValue, true);
        return typedValue.resourceId;
    }

    /**
     * Toggles the users sound preference and updates the shared preference.
     *
     * @param v    The view being called on.
     */
    protected void sound(View v) {
        // The toggle flips a static flag shared through MainActivity. The icon swap must follow it
        // so the icon reflects the new state.
        MainActivity.sSound = !MainActivity.sSound;
        swapMenuSoundVibrationIcons();
        performVibrate(v);
        v.startAnimation(mBounceOut);
        MainActivity.playSound(MainActivity.Sounds.BOTTOM_BAR);
        updateSharedPrefs();
    }

    /**
     * Toggles the users vibration preference and updates the shared preference.
     *
     * @param v    The view being called on.
     */
    protected void vibration(View v) {
        MainActivity.sVibration = !MainActivity.sVibration;
        swapMenuSoundVibrationIcons();
        performVibrate(v);
        v.startAnimation(mBounceOut);
        MainActivity.playSound(MainActivity.Sounds.BOTTOM_BAR);
        updateSharedPrefs();
    }

    /**
     * Swaps on and off versions of the icons.
     */
    private void swapMenuSoundVibrationIcons() {
        //Swap sound icons based on users sound preference
        if (MainActivity.sSound) {
            mMenuSound.setImageDrawable(getResources().getDrawable(R.drawable.ic_sound_on));
        } else {
            mMenuSound.setImageDrawable(getResources().getDrawable(R.drawable.ic_sound_off));
        }

        //Swap vibration icons based on users vibration preference
        if (MainActivity.sVibration) {
            mMenuVibration.setImageDrawable(getResources().getDrawable(R.drawable.ic_vibration_on));
        } else {
            mMenuVibration.setImageDrawable(getResources().getDrawable(R.drawable.ic_vibration_off));
        }
    }

    /**
     * A generic handler for resetting the grid and on screen values
     * @param view The view that called this function
     */
    protected void generalReset(View view) {
        //bounce the button and perform a vibration (if applicable)
        view.startAnimation(mBounceOut);
        performVibrate(view);
        MainActivity.playSound(MainActivity.Sounds.RESET);

        //shake the grids
        mAnswerGridLayout.startAnimation(mShake);
        mGameGridLayout.startAnimation(mShake);
    }

    /**
     * A generic handler for revealing the grid
     * @param v The view that called this function, may be null
     */
    protected void generalReveal(final View v) {
        // v may be null, as when a reveal is triggered without a button. Then there is no bounce,
        // vibration, sound or disabling of the button.
        if (v != null) {
            //without a view no button feedback is given

            //bounce the button, perform a vibration (if applicable) and play give up sound
            v.startAnimation(mBounceOut);
            performVibrate(v);
            MainActivity.playSound(MainActivity.Sounds.GIVE_UP);
            v.setEnabled(false);
        }

        //reveal all squares on the UI thread after a short delay
        runOnUiThread(new Runnable() {
            public void run() {
                // This Handler is created on the UI thread, so the delayed reveal runs there too.
                // Inside, mHandler's pending callbacks are cleared, which needs mHandler to be
                // assigned by the subclass.
                Handler revealSingleSquareHandler = new Handler();
                revealSingleSquareHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //for each textview
                        for (int x = 0; x < mGrid.getDimensions(); x++) {
                            for (int y = 0; y < mGrid.getDimensions(); y++) {
                                //show the answer for the grid square
                                mGameSquares[x][y].setText(Integer.toString(mGrid.getAnswer(x, y)));
                                mGameSquares[x][y].setBackgroundResource(getResIdFromAttribute(R.attr.game_square_revealed));

                                // Only squares still enabled slide in, so squares already disabled
                                // are revealed without animation.
                                if (mGameSquares[x][y].isEnabled()) {
                                    mGameSquares[x][y].startAnimation(randomSlideAnimation());
                                }

                                mGameSquares[x][y].setEnabled(false);

                                //disable all textview's in the answer grid and grey them out
                                mAnswerSquares[x][y].setText("");
                                mAnswerSquares[x][y].setBackgroundResource(getResIdFromAttribute(R.attr.game_answer_used));
                                mAnswerSquares[x][y].setEnabled(false);

                                //color the row and column results as correct
                                mRowAnswers[x].setBackgroundResource(getResIdFromAttribute(R.attr.game_result_correct));
                                // Row and column results are indexed by x here, so each is set on
                                // every inner pass.
                                mColumnAnswers[x].setBackgroundResource(getResIdFromAttribute(R.attr.game_result_correct));

                                //remove any pending callbacks from the handler
                                mHandler.removeCallbacksAndMessages(null);
                            }
                        }

                        // Reset and reveal stay disabled once the answers are shown, since nothing
                        // remains to play.
                        mMenuReveal.setEnabled(false);
                        mMenuReset.setEnabled(false);

                        mAnswerGridLayout.startAnimation(mBounceOut);
                    }
                }, 10);
            }
        });
    }

    /**
     * A generic handler for checking if the user has won.
     */
    protected void checkWon() {
        if (mGrid.isWon()) {
            //stop the timer and show the finish time
            mHandler.removeCallbacks(mTimeUpdater);
            mTimer.setText(formatMillisToSeconds(performWonCleanup()));
        }
    }

    /**
     * A generic handler for resetting the grid.
     * @param view The view that called this function
     */
    protected void resetGrid(View view) {
        generalReset(view);
        for (int x = 0; x < mGrid.getDimensions(); x++) {
            for (int y = 0; y < mGrid.getDimensions(); y++) {
                mGrid.setBoardValue(x, y, GameGrid.DEFAULT_SQUARE_VALUE);
                mGameSquares[x][y].setText("");
                mGameSquares[x][y].setTag(null);
                mGameSquares[x][y].setBackgroundResource(getResIdFromAttribute(R.attr.game_square));
                mAnswerSquares[x][y].setTag(null);
                mAnswerSquares[x][y].setBackgroundResource(getResIdFromAttribute(R.attr.game_square));
            }
        }
        mCurrentAnswer = null;
        mCurrentGameSquare = null;
        highlightResults();
    }

    /**
     * A generic handler for revealing the grid.
     * @param view The view that called this function
     */
    protected void revealGrid(View view) {
        generalReveal(view);
    }

    /**
     * A generic handler for starting a new game.
     * @param view The view that called this function
     */
    protected void newGame(View view) {
        //Bounce the button and perform vibration (if applicable)
        performVibrate(view);
        MainActivity.playSound(MainActivity.Sounds.EXTRAS);
        view.startAnimation(mBounceOut);

        //restart this activity, marked as not the first entry
        Intent i = getIntent();
        // Reuses this activity's own intent with "first" set to false. The new instance then uses
        // the slide-in transition and the delayed timer start, while keeping the same difficulty.
        i.putExtra("first", false);

        // finish() is called before startActivity, so this instance is removed and a fresh one
        // with a newly generated grid replaces it.
        finish();
        startActivity(i);
    }


    /**
     * A generic handler for going back from the game activity.
     * @param view The view that called this function
     */
    protected void goBack(View view) {
        //Bounce the button and perform vibration (if applicable)
        performVibrate(view);
        MainActivity.playSound(MainActivity.Sounds.BOTTOM_BAR);
        view.startAnimation(mBounceOut);

        // Delegates to the normal back handling, so the same path runs as for the system back
        // button.
        onBackPressed();
    }

    /**
     * A generic handler for starting the timer.
     */
    protected void startTime() {
        // The pause marker starts here too, so the first generalOnResume, with no pause before
        // it, moves the start to the resume instead of by the whole clock.
        mStartTime = mPauseTime = System.currentTimeMillis();
        mTimeUpdater = new Runnable() {
            @Override
            public void run() {
                mTimer.setText(formatMillisToSeconds(System.currentTimeMillis() - mStartTime));
                mHandler.postDelayed(this, 100);
            }
        };
        mHandler.post(mTimeUpdater);
    }
}

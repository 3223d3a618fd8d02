/*
 * Robolectric tests that drive the app through its screens as a user would. launch builds
 * MainActivity from the manifest's launcher intent; play ticks the mode checkbox and clicks a
 * level button; open then builds whichever game activity that click started, so every game test
 * calls launch first. Taps go through performClick on the activities' own views, and idle advances
 * the main looper so that timers, delays and animations run. Settings are written to shared
 * preferences and reloaded into MainActivity's static fields on each launch, which the toggle and
 * theme tests check by launching again.
 */
package com.torvelin.griddition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One test a job, each started from the launcher as a user starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class GameJobsTest {

    /**
     * The launcher activity from the latest launch; play reads its views and the intents it
     * started.
     */
    private MainActivity main;

    /** Starts (or restarts) the app through the launcher entry of the manifest. */
    private Intent launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup runs the activity through create, start and resume, so onCreate has loaded the
        // stored settings into MainActivity's statics and built the level and theme buttons.
        main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        return launcher;
    }

    /** Chooses the mode and the level on the level-select screen and opens the game it starts. */
    private ActivityController<GameActivity> play(boolean fixed, int difficulty) throws Exception {
        ((CheckBox) main.findViewById(R.id.main_fixed)).setChecked(fixed);
        ((ViewGroup) main.findViewById(R.id.main_levels)).getChildAt(difficulty - 1).performClick();
        // The next started intent is the one the level button's listener passed to startActivity,
        // carrying the first and difficulty extras.
        return open(shadowOf(main).getNextStartedActivity());
    }

    @SuppressWarnings("unchecked")
    private ActivityController<GameActivity> open(Intent intent) throws Exception {
        // The class comes from the intent's component, so the checkbox decides whether a
        // FixedGameActivity or an UnfixedGameActivity is built.
        Class<GameActivity> type = (Class<GameActivity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Taps a free answer square showing the value, then the game square. */
    private void place(GameActivity game, int row, int col, int value) {
        // Scans the answer grid row by row for the first square whose tag is null and whose text
        // is the value, then taps it and the target game square.
        for (TextView[] answers : game.mAnswerSquares) {
            for (TextView answer : answers) {
                if (answer.getTag() == null && answer.getText().toString().equals(Integer.toString(value))) {
                    answer.performClick();
                    game.mGameSquares[row][col].performClick();
                    return;
                }
            }
        }
        // Reached only when no answer square matched the value.
        fail("no free answer " + value);
    }

    /**
     * Places every square's answer row by row through place, winning with the same taps a player
     * would make.
     */
    private void solve(GameActivity game) {
        for (int row = 0; row < game.mGrid.getDimensions(); row++) {
            for (int col = 0; col < game.mGrid.getDimensions(); col++) {
                place(game, row, col, game.mGrid.getAnswer(row, col));
            }
        }
    }

    /**
     * Runs everything posted to the main looper that falls due within the given time.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The resource the background drawable was created from, letting tests compare states such as
     * game_answer_used and game_square.
     */
    private static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    /** The shown time; the test clock moves a few milliseconds a frame, so it is read with a margin. */
    private static double seconds(TextView timer) {
        // Throws on an empty timer, so it is only used once the timer shows a time.
        return Double.parseDouble(text(timer));
    }

    private static SharedPreferences prefs() {
        // Same file name as MainActivity reads, so the tests see what the game stored.
        return RuntimeEnvironment.getApplication().getSharedPreferences("GridditionPrefs", Context.MODE_PRIVATE);
    }

    @Test
    public void launcherOpensLevelSelectWithTheSettings() {
        Intent launcher = launch();
        // Prints the screen's visible text for inspection; nothing is asserted on it.
        System.out.println(ShadowView.innerText(main.findViewById(android.R.id.content)));

        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        assertTrue(MainActivity.sSound);
        assertTrue(MainActivity.sVibration);
        assertEquals("light", MainActivity.sTheme);
        ViewGroup levels = main.findViewById(R.id.main_levels);
        // Seven level buttons, the seventh labelled with its 10x10 grid; eight theme buttons, the
        // first of them checked.
        assertEquals(7, levels.getChildCount());
        assertEquals("Impossible (10x10)", text((TextView) levels.getChildAt(6)));
        ViewGroup themes = main.findViewById(R.id.main_themes);
        assertEquals(8, themes.getChildCount());
        assertTrue(((RadioButton) themes.getChildAt(0)).isChecked());
    }

    @Test
    public void eachLevelOpensItsGridInEachMode() throws Exception {
        launch();
        for (boolean fixed : new boolean[]{true, false}) {
            // Both modes across all seven levels; the grid size follows GRID_SIZES[difficulty -
            // 1], so difficulty 2 gives the 3 by 3 grid used below.
            for (int difficulty = 1; difficulty <= 7; difficulty++) {
                GameActivity game = play(fixed, difficulty).get();
                assertEquals(fixed ? FixedGameActivity.class : UnfixedGameActivity.class, game.getClass());
                assertTrue(game.getIntent().getBooleanExtra("first", false));
                assertEquals(GameActivity.GRID_SIZES[difficulty - 1], game.mGameSquares.length);
                assertEquals(GameActivity.GRID_SIZES[difficulty - 1], game.mAnswerSquares[0].length);
            }
        }
    }

    @Test
    public void fixedModePlacesEachOwnAnswerOnce() throws Exception {
        launch();
        GameActivity game = play(true, 2).get();
        List<Integer> shown = new ArrayList<>(), own = new ArrayList<>();
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                shown.add(Integer.parseInt(text(game.mAnswerSquares[row][col])));
                own.add(game.mGrid.getAnswer(row, col));
            }
        }
        Collections.sort(shown);
        Collections.sort(own);
        // Equal sorted lists show that the answer grid is a permutation of the grid's own answers.
        assertEquals(own, shown);

        // a move with no answer chosen places nothing
        TextView square = game.mGameSquares[0][0];
        // With no answer selected, a tap on a game square leaves it at the default value with
        // empty text.
        square.performClick();
        assertEquals(GameGrid.DEFAULT_SQUARE_VALUE, game.mGrid.getSquareValue(0, 0));
        assertEquals("", text(square));

        TextView answer = game.mAnswerSquares[0][0];
        answer.performClick();
        square.performClick();
        assertEquals(Integer.parseInt(text(answer)), game.mGrid.getSquareValue(0, 0));
        assertEquals(text(answer), text(square));
        // A placed answer shows game_answer_used and cannot be selected again, so mCurrentAnswer
        // stays null.
        assertEquals(R.drawable.game_answer_used, background(answer));
        answer.performClick();
        assertNull(game.mCurrentAnswer);

        // another answer in its place frees the first
        game.mAnswerSquares[0][1].performClick();
        square.performClick();
        // Placing another answer over the square restores the first one's game_square background
        // and makes it selectable again.
        assertEquals(R.drawable.game_square, background(answer));
        answer.performClick();
        assertSame(answer, game.mCurrentAnswer);
    }

    @Test
    public void unfixedModeOffersEveryValueAnywhereAgain() throws Exception {
        launch();
        GameActivity game = play(false, 2).get();
        for (int value = 1; value <= 9; value++) {
            // Value v sits at row (v - 1) / 3, column (v - 1) % 3; for example 5 is at [1][1].
            assertEquals(Integer.toString(value), text(game.mAnswerSquares[(value - 1) / 3][(value - 1) % 3]));
        }
        // The selection stays current after placing, so one chosen 2 fills both (0,0) and (2,1).
        game.mAnswerSquares[0][1].performClick();
        game.mGameSquares[0][0].performClick();
        game.mGameSquares[2][1].performClick();
        assertEquals(2, game.mGrid.getSquareValue(0, 0));
        assertEquals(2, game.mGrid.getSquareValue(2, 1));
        assertEquals("2", text(game.mGameSquares[2][1]));
    }

    @Test
    public void totalsTurnCorrectAsTheirSquaresFill() throws Exception {
        launch();
        GameActivity game = play(false, 2).get();
        // Each clue shows its total from the grid.
        assertEquals(Integer.toString(game.mGrid.getRowTotals()[1]), text(game.mRowAnswers[1]));
        assertEquals(Integer.toString(game.mGrid.getColumnTotals()[2]), text(game.mColumnAnswers[2]));
        for (int col = 0; col < 3; col++) {
            place(game, 1, col, game.mGrid.getAnswer(1, col));
        }
        // Row 1 is full and correct; row 0 is empty, and column 0 holds only its (1,0) value.
        assertEquals(R.drawable.game_result_correct, background(game.mRowAnswers[1]));
        assertEquals(R.drawable.game_result_incorrect, background(game.mRowAnswers[0]));
        assertEquals(R.drawable.game_result_incorrect, background(game.mColumnAnswers[0]));
    }

    @Test
    public void winShowsTheDialogAndStoresANewBest() throws Exception {
        launch();
        GameActivity game = play(true, 1).get();
        // The 2.5 s before solving are counted, and the following second lets the win be handled.
        idle(2500);
        solve(game);
        idle(1000);
        long best = prefs().getLong("beginner_fixed", 0);
        // The stored best for beginner_fixed is about 2500 ms, within 200 ms.
        assertEquals(2.5, best / 1000.0, 0.2);
        // With no best stored before, the dialog shows the new-best line and N/A, and the unfixed
        // key stays unset.
        assertEquals("Time: " + game.formatMillisToSeconds(best) + " s\nLevel: Beginner\nNew best time!\nPrevious best: N/A",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(prefs().contains("beginner_unfixed"));
        assertEquals(game.formatMillisToSeconds(best), text(game.mTimer));

        // the next game shows it as the previous best; a slower win is no new best
        GameActivity next = play(true, 1).get();
        assertEquals(game.formatMillisToSeconds(best), text(next.mPrevBestTimeText));
        idle(3000);
        solve(next);
        idle(1000);
        assertEquals("Time: " + text(next.mTimer) + " s\nLevel: Beginner\nPrevious best: "
                        + game.formatMillisToSeconds(best),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(best, prefs().getLong("beginner_fixed", 0));
    }

    @Test
    public void timerLeavesPausedTimeOut() throws Exception {
        launch();
        // Time spent on level select must not count toward the game's timer.
        idle(5000);
        ActivityController<GameActivity> controller = play(false, 1);
        idle(3000);
        assertEquals(3.0, seconds(controller.get().mTimer), 0.2);
        controller.pause();
        idle(10000);
        controller.resume();
        idle(1000);
        // 3 s before pausing plus 1 s after resuming gives about 4 s; the 10 s paused are left
        // out.
        assertEquals(4.0, seconds(controller.get().mTimer), 0.2);
    }

    @Test
    public void resetClearsThePlacedValuesAndShakesTheGrids() throws Exception {
        launch();
        GameActivity game = play(true, 1).get();
        TextView answer = game.mAnswerSquares[0][0];
        answer.performClick();
        game.mGameSquares[1][1].performClick();
        // Reset clears (1,1), frees the used answer's background and starts mShake on both grids.
        game.mMenuReset.performClick();
        assertEquals(GameGrid.DEFAULT_SQUARE_VALUE, game.mGrid.getSquareValue(1, 1));
        assertEquals("", text(game.mGameSquares[1][1]));
        assertEquals(R.drawable.game_square, background(answer));
        assertSame(game.mShake, game.mGameGridLayout.getAnimation());
        assertSame(game.mShake, game.mAnswerGridLayout.getAnimation());
    }

    @Test
    public void giveUpShowsEveryAnswerAndStopsTheTimer() throws Exception {
        launch();
        GameActivity game = play(false, 2).get();
        idle(1000);
        game.mMenuReveal.performClick();
        idle(100);
        // The time read 100 ms after giving up must still show 2 s later, so the timer has
        // stopped.
        String time = text(game.mTimer);
        idle(2000);
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                assertEquals(Integer.toString(game.mGrid.getAnswer(row, col)), text(game.mGameSquares[row][col]));
                // Every game square shows its answer, and both grids are disabled.
                assertFalse(game.mGameSquares[row][col].isEnabled());
                assertFalse(game.mAnswerSquares[row][col].isEnabled());
            }
        }
        assertEquals(time, text(game.mTimer));
    }

    @Test
    public void hintShowsTheAnswerOfTheChosenSquare() throws Exception {
        launch();
        GameActivity game = play(false, 3).get();
        // The hint needs a chosen square: (2,1) is selected first, and the frame then names its
        // answer.
        game.mGameSquares[2][1].performClick();
        game.mHintOption.performClick();
        assertEquals(View.VISIBLE, game.mHintFrame.getVisibility());
        assertEquals("This square holds " + game.mGrid.getAnswer(2, 1),
                text((TextView) game.mHintFrame.getChildAt(0)));
        // In fixed mode the hint button stays GONE.
        assertEquals(View.GONE, play(true, 3).get().findViewById(R.id.game_hint).getVisibility());
    }

    @Test
    public void newGameRestartsTheLevelAfterItsEntry() throws Exception {
        launch();
        GameActivity game = play(true, 4).get();
        game.mMenuNewGame.performClick();
        assertTrue(game.isFinishing());
        Intent intent = shadowOf(game).getNextStartedActivity();
        // New game finishes this activity and starts the same level with first set to false.
        assertFalse(intent.getBooleanExtra("first", true));

        GameActivity next = open(intent).get();
        assertEquals(FixedGameActivity.class, next.getClass());
        // Difficulty 4 gives a 5 by 5 grid, and the class follows the fixed mode carried by the
        // intent.
        assertEquals(5, next.mGameSquares.length);
        assertFalse(next.mMenuReveal.isEnabled());
        idle(1000);
        // Timer blank at 1 s and about 1.0 s at 2.5 s, so on a repeated entry the timer starts
        // about 1.5 s in, when the reveal button is enabled.
        assertEquals("", text(next.mTimer));
        idle(1500);
        assertTrue(next.mMenuReveal.isEnabled());
        assertEquals(1.0, seconds(next.mTimer), 0.2);
    }

    @Test
    public void backReturnsToLevelSelectWithAFade() throws Exception {
        launch();
        GameActivity game = play(false, 1).get();
        game.mMenuGoBack.performClick();
        assertTrue(game.isFinishing());
        // Going back finishes the game with fade_in as the enter animation.
        assertEquals(android.R.anim.fade_in, shadowOf(game).getPendingTransitionEnterAnimationResourceId());
    }

    @Test
    public void soundToggleIsStoredAndSilences() throws Exception {
        launch();
        GameActivity game = play(false, 1).get();
        ShadowSoundPool pool = shadowOf(MainActivity.sSoundPool);
        // Clears earlier plays so only sounds from this test count.
        pool.clearPlayed();
        game.mMenuSound.performClick();
        assertFalse(MainActivity.sSound);
        assertEquals(R.drawable.ic_sound_off, shadowOf(game.mMenuSound.getDrawable()).getCreatedFromResId());
        game.mMenuReset.performClick();
        assertFalse(pool.wasResourcePlayed(R.raw.reset));

        game.mMenuSound.performClick();
        // Turning sound back on plays bottom_bar, as sSound is already true by then; the third
        // click turns it off again, and a relaunch reads it back as off.
        assertTrue(pool.wasResourcePlayed(R.raw.bottom_bar));
        game.mMenuSound.performClick();
        launch();
        assertFalse(MainActivity.sSound);
    }

    @Test
    public void vibrationToggleIsStoredAndStopsFeedback() throws Exception {
        launch();
        GameActivity game = play(false, 1).get();
        game.mGameSquares[0][0].performClick();
        // With vibration on, a tap gives VIRTUAL_KEY feedback; once off, no feedback is recorded,
        // shown by -1.
        assertEquals(HapticFeedbackConstants.VIRTUAL_KEY, shadowOf(game.mGameSquares[0][0]).lastHapticFeedbackPerformed());
        game.mMenuVibration.performClick();
        assertEquals(R.drawable.ic_vibration_off, shadowOf(game.mMenuVibration.getDrawable()).getCreatedFromResId());
        game.mGameSquares[0][1].performClick();
        assertEquals(-1, shadowOf(game.mGameSquares[0][1]).lastHapticFeedbackPerformed());
        launch();
        assertFalse(MainActivity.sVibration);
    }

    @Test
    public void chosenThemeColoursTheGameScreens() throws Exception {
        launch();
        String[] themes = main.getResources().getStringArray(R.array.themes);
        // Clicks each theme in turn, alternating fixed and unfixed games, and checks the timer and
        // game square colours against resources named after the theme.
        for (int index = 0; index < themes.length; index++) {
            ((ViewGroup) main.findViewById(R.id.main_themes)).getChildAt(index).performClick();
            GameActivity game = play(index % 2 == 0, 1).get();
            String timerColour = themes[index].equals("light") || themes[index].equals("spring")
                    ? "_secondary_text" : "_primary_text";
            assertEquals(colour(themes[index] + timerColour), game.mTimer.getCurrentTextColor());
            assertEquals(colour(themes[index] + "_primary_text"), game.mGameSquares[0][0].getCurrentTextColor());
        }
        launch();
        // The last theme clicked is stored and reloaded on relaunch.
        assertEquals("autumn", MainActivity.sTheme);
    }

    private int colour(String name) {
        // Looks a colour resource up by its name in this package.
        return main.getResources().getColor(main.getResources().getIdentifier(name, "color", main.getPackageName()));
    }

    @Test
    public void anyTapMakesTheGameScreenImmersive() throws Exception {
        launch();
        GameActivity game = play(true, 1).get();
        View decor = game.getWindow().getDecorView();
        int hidden = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        // The full-screen, hidden-navigation and sticky-immersive flags are set once the game
        // opens.
        assertEquals(hidden, decor.getSystemUiVisibility() & hidden);
        decor.setSystemUiVisibility(0);
        game.mContainer.performClick();
        // A tap on the container sets the cleared flags again.
        assertEquals(hidden, decor.getSystemUiVisibility() & hidden);
    }
}

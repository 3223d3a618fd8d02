package com.torvelin.griddition;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * The launcher activity: level select and theme choice. It loads the settings the
 * game activities read, and plays the game sounds.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * The game sounds, each with its raw resource.
     */
    public enum Sounds {
        BOTTOM_BAR(R.raw.bottom_bar), RESET(R.raw.reset), GIVE_UP(R.raw.give_up),
        EXTRAS(R.raw.extras), GAME_WON(R.raw.game_won);

        private final int mResource;

        Sounds(int resource) {
            mResource = resource;
        }
    }

    /**
     * @var sTheme     The chosen theme name, one of those GameActivity.applyTheme knows.
     * @var sSound     Whether sounds play.
     * @var sVibration Whether haptic feedback is given.
     */
    public static String sTheme = "light";
    public static boolean sSound = true, sVibration = true;

    /**
     * @var sSoundPool The pool the sounds are loaded into once.
     * @var sSoundIds  The pool's ids of the sounds, indexed by {@link Sounds#ordinal()}.
     */
    static SoundPool sSoundPool;
    private static final int[] sSoundIds = new int[Sounds.values().length];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //load the settings, stored in the same preferences as the best times
        final SharedPreferences prefs = getSharedPreferences("GridditionPrefs", MODE_PRIVATE);
        sTheme = prefs.getString("theme", "light");
        sSound = prefs.getBoolean("sound", true);
        sVibration = prefs.getBoolean("vibration", true);

        if (sSoundPool == null) {
            sSoundPool = new SoundPool.Builder().build();
            for (Sounds sound : Sounds.values()) {
                sSoundIds[sound.ordinal()] = sSoundPool.load(getApplicationContext(), sound.mResource, 1);
            }
        }

        //one button per level, starting the game of the chosen mode
        final CheckBox fixedMode = findViewById(R.id.main_fixed);
        LinearLayout levelButtons = findViewById(R.id.main_levels);
        String[] levels = getResources().getStringArray(R.array.levels);
        for (int level = 0; level < levels.length; level++) {
            final int difficulty = level + 1;
            Button button = new Button(this);
            button.setText(getString(R.string.level, levels[level], GameActivity.GRID_SIZES[level]));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent game = new Intent(MainActivity.this, fixedMode.isChecked()
                            ? FixedGameActivity.class : UnfixedGameActivity.class);
                    game.putExtra("first", true);
                    game.putExtra("difficulty", difficulty);
                    startActivity(game);
                }
            });
            levelButtons.addView(button);
        }

        //the theme choice, used by the game screens opened after it
        RadioGroup themeButtons = findViewById(R.id.main_themes);
        for (final String theme : getResources().getStringArray(R.array.themes)) {
            RadioButton button = new RadioButton(this);
            button.setText(theme);
            themeButtons.addView(button);
            button.setChecked(theme.equals(sTheme));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sTheme = theme;
                    prefs.edit().putString("theme", theme).apply();
                }
            });
        }
    }

    /**
     * Plays the given sound if the sound preference is on.
     *
     * @param sound The sound to play.
     */
    public static void playSound(Sounds sound) {
        if (sSound && sSoundPool != null) {
            sSoundPool.play(sSoundIds[sound.ordinal()], 1, 1, 0, 0, 1);
        }
    }
}

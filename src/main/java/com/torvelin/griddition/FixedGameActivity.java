package com.torvelin.griddition;

import android.os.Bundle;

/**
 * The fixed mode game: the answer grid holds the grid's own answers, each placed once.
 */
public class FixedGameActivity extends GameActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mFixedGame = true;
        super.onCreate(savedInstanceState);
    }
}

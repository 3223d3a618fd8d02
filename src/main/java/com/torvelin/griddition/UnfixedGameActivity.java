package com.torvelin.griddition;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The unfixed mode game: the answer grid holds 1 to the grid's maximum value, and any value may
 * go anywhere, any number of times. As the answer grid tells nothing of the solution, this mode
 * offers a hint.
 */
public class UnfixedGameActivity extends GameActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mHintFrame = findViewById(R.id.game_hint_frame);
        mHintOption = findViewById(R.id.game_hint);
        mHintOption.setVisibility(View.VISIBLE);
        //like the reveal button, enabled at once only on the first entry
        mHintOption.setEnabled(mEntryAnimation);
        mHintOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHint(v);
            }
        });
    }

    /**
     * Shows the answer of the current game square in the hint frame.
     *
     * @param v The hint button.
     */
    protected void showHint(View v) {
        performVibrate(v);
        if (mCurrentGameSquare == null) {
            v.startAnimation(mWiggle);
            return;
        }
        v.startAnimation(mBounceOut);
        MainActivity.playSound(MainActivity.Sounds.EXTRAS);
        ((TextView) mHintFrame.getChildAt(0)).setText(getString(R.string.hint,
                mGrid.getAnswer(mCurrentGameSquareRow, mCurrentGameSquareCol)));
        mHintFrame.setVisibility(View.VISIBLE);
        mHintFrame.startAnimation(mPopInStay);
    }
}

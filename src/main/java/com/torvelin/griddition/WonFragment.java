package com.torvelin.griddition;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * The modal shown on a win: the time, the level, whether it is a new best and the previous best.
 */
public class WonFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        long previousBest = args.getLong("previous_best");
        String level = getResources().getStringArray(R.array.levels)[args.getInt("difficulty") - 1];

        String message = getString(R.string.won_time, args.getString("time"))
                + "\n" + getString(R.string.won_level, level);
        if (args.getBoolean("best_time")) {
            message += "\n" + getString(R.string.won_best);
        }
        //100000000000L marks "no best yet", as in GameActivity
        message += "\n" + getString(R.string.won_previous_best, previousBest != 100000000000L
                ? ((GameActivity) getActivity()).formatMillisToSeconds(previousBest) : "N/A");

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.won_title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}

/*
 * Stand-in for the colour-picker dialog library, which no registry here serves. It shows the
 * initial colour as hex (#AARRGGBB) in an editable field; OK hands the parsed colour to the
 * listener, and a value that does not parse is not handed on.
 */
package com.pavelsikun.vintagechroma;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import com.pavelsikun.vintagechroma.colormode.ColorMode;

public class ChromaDialog extends DialogFragment {

    private static final String INITIAL_COLOR = "INITIAL_COLOR";

    private OnColorSelectedListener listener;

    public static class Builder {
        private int initialColor = Color.GRAY;
        private OnColorSelectedListener listener;

        public Builder colorMode(ColorMode colorMode) {
            // The colour mode is ignored in this stub, unlike the library's builder, which keeps
            // it for the picker; indicatorMode below is ignored in the same way.
            return this;
        }

        public Builder indicatorMode(IndicatorMode indicatorMode) {
            return this;
        }

        public Builder initialColor(int initialColor) {
            this.initialColor = initialColor;
            return this;
        }

        public Builder onColorSelected(OnColorSelectedListener listener) {
            this.listener = listener;
            return this;
        }

        public ChromaDialog create() {
            ChromaDialog dialog = new ChromaDialog();
            Bundle arguments = new Bundle();
            arguments.putInt(INITIAL_COLOR, initialColor);
            dialog.setArguments(arguments);
            dialog.listener = listener;
            return dialog;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText hexField = new EditText(getActivity());
        hexField.setText(String.format("#%08X", getArguments().getInt(INITIAL_COLOR)));
        return new AlertDialog.Builder(getActivity())
                .setView(hexField)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int color;
                        try {
                            color = Color.parseColor(hexField.getText().toString().trim());
                        } catch (IllegalArgumentException e) {
                            return;
                        }
                        if (listener != null) listener.onColorSelected(color);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}

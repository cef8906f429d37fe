/*
 * Stand-in for the colour-picker library's callback (see ChromaDialog).
 */
package com.pavelsikun.vintagechroma;

public interface OnColorSelectedListener {
    void onColorSelected(int color);
}

/*
 * Stand-in for the colour-picker library's colour modes (see ChromaDialog).
 */
package com.pavelsikun.vintagechroma.colormode;

public enum ColorMode {
    ARGB
}

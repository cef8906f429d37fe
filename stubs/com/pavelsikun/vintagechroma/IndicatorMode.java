/*
 * Stand-in for the colour-picker library's indicator modes (see ChromaDialog).
 */
package com.pavelsikun.vintagechroma;

public enum IndicatorMode {
    HEX
}

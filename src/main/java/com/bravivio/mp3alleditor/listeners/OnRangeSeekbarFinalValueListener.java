/*
 * Receives a range's final minimum and maximum values as Numbers.
 */
package com.bravivio.mp3alleditor.listeners;

public interface OnRangeSeekbarFinalValueListener {
    void finalValue(Number minValue, Number maxValue);
}

/*
 * Receives a range's minimum and maximum values as Number objects.
 */
package com.bravivio.mp3alleditor.listeners;

public interface OnRangeSeekbarChangeListener {
    void valueChanged(Number minValue, Number maxValue);
}

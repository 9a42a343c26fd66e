package com.lorbelix.pib.reader;

/**
 * Receives a new float scale together with an int multiplier.
 */
interface ScaleListener {
    void onScaleChanged(float scale, int mul);
}

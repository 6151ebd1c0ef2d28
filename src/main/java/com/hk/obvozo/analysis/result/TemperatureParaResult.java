/*
 * Groups one ColorMark with one Max and one Min, so the three outcomes of a temperature parameter
 * change travel as a single object; each reference stays null until it is set.
 */
package com.hk.obvozo.analysis.result;

import com.hk.obvozo.analysis.request.ColorMark;
import com.hk.obvozo.analysis.request.Max;
import com.hk.obvozo.analysis.request.Min;

/**
 * Imaging range, maximum and minimum after the temperature parameters changed.
 */
public class TemperatureParaResult {

    private ColorMark colorMark;
    private Max max;
    private Min min;

    public ColorMark getColorMark() {
        return colorMark;
    }

    public void setColorMark(ColorMark colorMark) {
        this.colorMark = colorMark;
    }

    public Max getMax() {
        return max;
    }

    public void setMax(Max max) {
        this.max = max;
    }

    public Min getMin() {
        return min;
    }

    public void setMin(Min min) {
        this.min = min;
    }
}

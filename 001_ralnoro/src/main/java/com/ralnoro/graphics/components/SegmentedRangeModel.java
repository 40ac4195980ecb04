package com.ralnoro.graphics.components;

import com.ralnoro.codepolicy.SASScope;

import java.util.Arrays;

/**
 * User given class breaks: n+1 increasing values bound n classes.
 */
@SASScope
public class SegmentedRangeModel {

    private double[] segmentedRange;

    /**
     * @param breaks the class bounds, at least two; they are sorted
     */
    public SegmentedRangeModel(double[] breaks) {
        setSegmentedRange(breaks);
    }

    /** @return a copy of the class bounds, increasing */
    public double[] getSegmentedRange() {
        return segmentedRange.clone();
    }

    public void setSegmentedRange(double[] breaks) {
        if (breaks == null || breaks.length < 2) {
            throw new IllegalArgumentException("at least two break values are needed");
        }
        segmentedRange = breaks.clone();
        Arrays.sort(segmentedRange);
    }
}

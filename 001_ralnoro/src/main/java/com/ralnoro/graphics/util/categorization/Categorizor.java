package com.ralnoro.graphics.util.categorization;

import java.text.NumberFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Puts values into classes. Each method returns the class bounds: n+1
 * increasing values b[0..n] for n classes, b[0] the smallest value and b[n]
 * the largest, so that class i holds the values v with b[i] < v <= b[i+1]
 * (the first class also holds b[0]). Missing values (NaN) are left out.
 */
public final class Categorizor {

    private Categorizor() {
    }

    /**
     * Classes of equal width.
     * @param values the values
     * @param classes the number of classes
     */
    public static double[] getEqualIntervalRanges(double[] values, int classes) {
        double[] v = sortedValues(values);
        if (v.length == 0) {
            return new double[0];
        }
        int n = Math.max(classes, 1);
        double min = v[0];
        double max = v[v.length - 1];
        double[] breaks = new double[n + 1];
        for (int i = 0; i < n; i++) {
            breaks[i] = min + i * (max - min) / n;
        }
        breaks[n] = max;
        return breaks;
    }

    /**
     * Classes holding about the same number of values.
     * @param values the values
     * @param classes the number of classes (at most the number of values)
     */
    public static double[] getQuantileRanges(double[] values, int classes) {
        double[] v = sortedValues(values);
        if (v.length == 0) {
            return new double[0];
        }
        int n = Math.max(1, Math.min(classes, v.length));
        double[] breaks = new double[n + 1];
        breaks[0] = v[0];
        for (int i = 1; i <= n; i++) {
            int index = (int) Math.ceil((double) i * v.length / n) - 1;
            breaks[i] = v[Math.max(0, Math.min(index, v.length - 1))];
        }
        return breaks;
    }

    /**
     * Jenks natural breaks: the classes that make the sum of the squared
     * deviations from the class means smallest.
     * @param values the values
     * @param classes the number of classes (at most the number of values)
     */
    public static double[] getNaturalBreaksRanges(double[] values, int classes) {
        double[] v = sortedValues(values);
        int count = v.length;
        if (count == 0) {
            return new double[0];
        }
        int k = Math.max(1, Math.min(classes, count));
        // lower[l][j]: first value (1 based) of the last class of the best
        // split of the first l values into j classes; cost[l][j]: its cost
        int[][] lower = new int[count + 1][k + 1];
        double[][] cost = new double[count + 1][k + 1];
        for (int j = 1; j <= k; j++) {
            lower[1][j] = 1;
            cost[1][j] = 0;
            for (int l = 2; l <= count; l++) {
                cost[l][j] = Double.POSITIVE_INFINITY;
            }
        }
        for (int l = 2; l <= count; l++) {
            double sum = 0;
            double sumSquares = 0;
            double variance = 0;
            for (int m = 1; m <= l; m++) {
                int first = l - m + 1;
                double val = v[first - 1];
                sum += val;
                sumSquares += val * val;
                variance = sumSquares - sum * sum / m;
                int before = first - 1;
                if (before != 0) {
                    for (int j = 2; j <= k; j++) {
                        if (cost[l][j] >= variance + cost[before][j - 1]) {
                            lower[l][j] = first;
                            cost[l][j] = variance + cost[before][j - 1];
                        }
                    }
                }
            }
            lower[l][1] = 1;
            cost[l][1] = variance;
        }
        double[] breaks = new double[k + 1];
        breaks[k] = v[count - 1];
        int last = count;
        for (int j = k; j >= 2; j--) {
            int first = lower[last][j];
            breaks[j - 1] = v[Math.max(first - 2, 0)];
            last = first - 1;
        }
        breaks[0] = v[0];
        return breaks;
    }

    /**
     * Classes a number of standard deviations wide, the middle one centered on
     * the mean, the outer ones reaching the smallest and the largest value.
     * The labels of the classes ("-0.5 - 0.5 Std. Dev.") are added to labels.
     * @param values the values
     * @param labels receives one label per class
     * @param interval the width of a class in standard deviations
     * @param locale the locale of the numbers in the labels
     */
    public static double[] getStandardDeviationRanges(double[] values, List labels, int interval, Locale locale) {
        double[] v = sortedValues(values);
        if (v.length == 0) {
            return new double[0];
        }
        double width = Math.max(interval, 1);
        double mean = 0;
        for (int i = 0; i < v.length; i++) {
            mean += v[i];
        }
        mean /= v.length;
        double squares = 0;
        for (int i = 0; i < v.length; i++) {
            squares += (v[i] - mean) * (v[i] - mean);
        }
        double sd = Math.sqrt(squares / v.length);
        double min = v[0];
        double max = v[v.length - 1];
        NumberFormat nf = NumberFormat.getNumberInstance(locale == null ? Locale.getDefault() : locale);
        nf.setMaximumFractionDigits(2);
        if (sd == 0) {
            if (labels != null) {
                labels.add("0 Std. Dev.");
            }
            return new double[] { min, max };
        }
        // cuts at mean + (k + 1/2) * width * sd that fall strictly inside the range
        int kLow = (int) Math.ceil((min - mean) / (width * sd) - 0.5);
        int kHigh = (int) Math.floor((max - mean) / (width * sd) - 0.5);
        double[] cutUnits = new double[Math.max(0, kHigh - kLow + 1)];
        int cuts = 0;
        for (int k = kLow; k <= kHigh; k++) {
            double cut = mean + (k + 0.5) * width * sd;
            if (cut > min && cut < max) {
                cutUnits[cuts++] = (k + 0.5) * width;
            }
        }
        double[] breaks = new double[cuts + 2];
        breaks[0] = min;
        for (int i = 0; i < cuts; i++) {
            breaks[i + 1] = mean + cutUnits[i] * sd;
        }
        breaks[cuts + 1] = max;
        if (labels != null) {
            for (int i = 0; i <= cuts; i++) {
                String label;
                if (cuts == 0) {
                    label = "0 Std. Dev.";
                } else if (i == 0) {
                    label = "< " + nf.format(cutUnits[0]) + " Std. Dev.";
                } else if (i == cuts) {
                    label = "> " + nf.format(cutUnits[cuts - 1]) + " Std. Dev.";
                } else {
                    label = nf.format(cutUnits[i - 1]) + " - " + nf.format(cutUnits[i]) + " Std. Dev.";
                }
                labels.add(label);
            }
        }
        return breaks;
    }

    /** @return the values that are not NaN, sorted */
    private static double[] sortedValues(double[] values) {
        if (values == null) {
            return new double[0];
        }
        double[] v = new double[values.length];
        int n = 0;
        for (int i = 0; i < values.length; i++) {
            if (!Double.isNaN(values[i])) {
                v[n++] = values[i];
            }
        }
        v = Arrays.copyOf(v, n);
        Arrays.sort(v);
        return v;
    }
}

package com.ralnoro.graphics.util;

/**
 * Finds round tick values for a continuous axis that spans the data range.
 * With automatic interval on, the spacer picks the number of ticks itself
 * (about the tick count asked for); with it off, it gives exactly the tick
 * count asked for, the first tick at or below the data minimum and the last
 * at or above the data maximum, at an interval of 1, 2, 2.5 or 5 times a power
 * of ten.
 */
public class ContinuousTickSpacer {

    private static final double[] NICE = { 1, 2, 2.5, 5, 10 };

    private final Preference preference = new Preference();
    private double dataMin;
    private double dataMax;
    private int tickCount = 5;
    private double[] tickValues = new double[0];

    public Preference getPreference() {
        return preference;
    }

    public void setDataMin(double d) {
        dataMin = d;
    }

    public void setDataMax(double d) {
        dataMax = d;
    }

    public void setTickCount(int count) {
        tickCount = count;
    }

    /** @return the tick values of the last {@link #doTickSpacing()} */
    public double[] getTickValues() {
        return tickValues.clone();
    }

    /** Computes the tick values for the data range and the preferences. */
    public void doTickSpacing() {
        double min = Math.min(dataMin, dataMax);
        double max = Math.max(dataMin, dataMax);
        int count = Math.max(tickCount, 2);
        if (max == min) {
            tickValues = new double[count];
            for (int i = 0; i < count; i++) {
                tickValues[i] = min;
            }
            return;
        }
        int intervals = count - 1;
        double step = niceAtLeast((max - min) / intervals);
        double start = Math.floor(min / step) * step;
        if (preference.isAutoInterval()) {
            int n = (int) Math.ceil((max - start) / step - 1e-9);
            fill(start, step, n + 1);
            return;
        }
        // grow the step until the fixed number of intervals covers the range
        while (start + intervals * step < max - Math.abs(step) * 1e-9) {
            step = niceAtLeast(step * 1.0000001);
            start = Math.floor(min / step) * step;
        }
        fill(start, step, count);
    }

    private void fill(double start, double step, int n) {
        tickValues = new double[n];
        for (int i = 0; i < n; i++) {
            // round away the binary noise of start + i * step
            tickValues[i] = Double.parseDouble(String.format(java.util.Locale.ROOT, "%.12g", start + i * step));
        }
    }

    /** @return the smallest 1, 2, 2.5 or 5 times a power of ten that is at least d */
    private static double niceAtLeast(double d) {
        double power = Math.pow(10, Math.floor(Math.log10(d)));
        for (int i = 0; i < NICE.length; i++) {
            double v = NICE[i] * power;
            if (v >= d * (1 - 1e-12)) {
                return v;
            }
        }
        return 10 * power;
    }

    /** The preferences of the spacer. */
    public static class Preference {
        private boolean autoInterval = true;

        public boolean isAutoInterval() {
            return autoInterval;
        }

        public void setAutoInterval(boolean b) {
            autoInterval = b;
        }
    }
}

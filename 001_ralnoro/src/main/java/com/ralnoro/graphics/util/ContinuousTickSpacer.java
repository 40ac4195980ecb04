package com.ralnoro.graphics.util;

/**
 * Finds round tick values for a continuous axis that spans the data range.
 * With automatic interval on, the spacer picks the number of ticks itself
 * (about the tick count asked for), at an interval of 1, 2, 2.5 or 5 times a
 * power of ten; with it off, it gives exactly the tick count asked for, the
 * first tick at or below the data minimum, the last at or above the data
 * maximum and the last but one below it, at round values.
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
        if (preference.isAutoInterval()) {
            double step = niceAtLeast((max - min) / intervals);
            double start = Math.floor(min / step) * step;
            int n = (int) Math.ceil((max - start) / step - 1e-9);
            fill(start, step, n + 1);
            return;
        }
        // the coarsest round unit (5, 2.5, 2 or 1 times a power of ten) for the start and the step whose
        // intervals cover the range with data in the last one: no empty interval above the maximum
        for (double power = Math.pow(10, Math.ceil(Math.log10(max - min))); power > (max - min) * 1e-9; power /= 10) {
            for (int k = NICE.length - 2; k >= 0; k--) {
                double unit = NICE[k] * power;
                double start = Math.floor(min / unit) * unit;
                double step = Math.ceil((max - start) / intervals / unit) * unit;
                if (start + (intervals - 1) * step < max) {
                    fill(start, step, count);
                    return;
                }
            }
        }
        fill(min, (max - min) / intervals, count);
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

package com.ralnoro.graphics.util.categorization;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ralnoro.graphics.util.ContinuousTickSpacer;

import java.util.Arrays;
import java.util.Locale;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/**
 * The class breaks of the choropleth maps (M2): each method gives n+1 bounds
 * from the smallest to the largest value; missing values are left out.
 */
public class CategorizorTest {

  private static final double[] VALUES = { 11, 1, 3, Double.NaN, 2, 50, 10 };

  @Test
  public void eachMethodPlacesItsBreaks() {
    // equal intervals split the range evenly
    assertArrayEquals(new double[] { 1, 17.333333333333332, 33.666666666666664, 50 },
        Categorizor.getEqualIntervalRanges(VALUES, 3), 1e-9);
    // quantiles put as many values in each class: sorted 1 2 3 10 11 50, two values a class
    assertArrayEquals(new double[] { 1, 2, 10, 50 }, Categorizor.getQuantileRanges(VALUES, 3), 0);
    assertEquals(3, Categorizor.getQuantileRanges(new double[] { 5, 6 }, 4).length, "never more classes than values");
    // natural breaks keep similar values together
    assertArrayEquals(new double[] { 1, 3, 11, 50 }, Categorizor.getNaturalBreaksRanges(VALUES, 3), 0);
    assertArrayEquals(new double[] { 1, 11, 50 }, Categorizor.getNaturalBreaksRanges(VALUES, 2), 0);
  }

  @Test
  public void standardDeviationClassesAreCenteredOnTheMean() {
    double[] values = { 2, 4, 4, 4, 5, 5, 7, 9 }; // mean 5, standard deviation 2
    Vector labels = new Vector();
    double[] breaks = Categorizor.getStandardDeviationRanges(values, labels, 1, Locale.US);
    assertArrayEquals(new double[] { 2, 4, 6, 8, 9 }, breaks, 1e-9);
    assertEquals(Arrays.asList("< -0.5 Std. Dev.", "-0.5 - 0.5 Std. Dev.", "0.5 - 1.5 Std. Dev.", "> 1.5 Std. Dev."), labels);
  }

  @Test
  public void equalValuesMakeOneClass() {
    Vector labels = new Vector();
    assertArrayEquals(new double[] { 3, 3 }, Categorizor.getStandardDeviationRanges(new double[] { 3, 3 }, labels, 1, Locale.US), 0);
    assertEquals(1, labels.size());
    assertEquals(0, Categorizor.getNaturalBreaksRanges(new double[] { Double.NaN }, 3).length);
  }

  @Test
  public void tickSpacerRoundsBreaksAndKeepsTheRange() {
    ContinuousTickSpacer cts = new ContinuousTickSpacer();
    cts.getPreference().setAutoInterval(false);
    cts.setTickCount(4);
    cts.setDataMin(1);
    cts.setDataMax(50);
    cts.doTickSpacing();
    assertArrayEquals(new double[] { 0, 20, 40, 60 }, cts.getTickValues(), 0);
    cts.setTickCount(6);
    cts.setDataMin(0.12);
    cts.setDataMax(0.93);
    cts.doTickSpacing();
    assertArrayEquals(new double[] { 0, 0.2, 0.4, 0.6, 0.8, 1 }, cts.getTickValues(), 1e-12);
  }
}

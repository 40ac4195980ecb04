package com.ralnoro.graphics.components;

import com.ralnoro.codepolicy.SASScope;

/**
 * How the values of a response variable are put into classes (the colors of a
 * choropleth map): the method and its parameter, the number of classes.
 */
@SASScope
public class CategorizationModel {

    /** Classes holding about the same number of values. */
    public static final int QUANTILE = 12000;
    /** Classes of equal width between the smallest and the largest value. */
    public static final int EQUAL_INTERVAL = 12001;
    /** Classes that keep similar values together (Jenks natural breaks). */
    public static final int NATURAL_BREAKS = 12002;
    /** Classes one standard deviation wide, centered on the mean. */
    public static final int STANDARD_DEVIATION = 12003;
    /** Classes given by the break values of a {@link SegmentedRangeModel}. */
    public static final int SEGMENTED_RANGE = 10200;

    private final int categorizationType;
    private final int parameter;
    private SegmentedRangeModel segmentedRangeModel;

    protected CategorizationModel(int categorizationType, int parameter) {
        this.categorizationType = categorizationType;
        this.parameter = parameter;
    }

    /**
     * @param categorizationType one of the constants of this class
     * @param parameter the number of classes
     * @return a new model
     */
    public static CategorizationModel newCategorizationModel(int categorizationType, int parameter) {
        switch (categorizationType) {
            case QUANTILE:
            case EQUAL_INTERVAL:
            case NATURAL_BREAKS:
            case STANDARD_DEVIATION:
            case SEGMENTED_RANGE:
                return new CategorizationModel(categorizationType, parameter);
            default:
                throw new IllegalArgumentException("categorization type " + categorizationType);
        }
    }

    public int getCategorizationType() {
        return categorizationType;
    }

    /** @return the number of classes */
    public int getParameter() {
        return parameter;
    }

    public SegmentedRangeModel getSegmentedRangeModel() {
        return segmentedRangeModel;
    }

    public void setSegmentedRangeModel(SegmentedRangeModel segmentedRangeModel) {
        this.segmentedRangeModel = segmentedRangeModel;
    }

    public String toString() {
        return "CategorizationModel[type=" + categorizationType + ", parameter=" + parameter + "]";
    }
}

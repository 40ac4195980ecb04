package com.ralnoro.graphics.components;

import com.ralnoro.codepolicy.SASScope;

/**
 * The model of the legend of a graph.
 */
@SASScope
public class LegendModel extends GraphModel {
}

package com.ralnoro.dataselectors.filters.timebased.olap;

import java.util.List;

import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;

/**
 * The model of a relative time filter on an OLAP time dimension: the level (period
 * type), what to show (N periods, a range, a list of periods) and the starting and
 * ending periods, each relative (first or last period) or a selected member.
 * Option lists hold <code>String[] {label, value}</code> pairs.
 */
public interface OLAPTimeBasedFilterAdapterInterface extends Cloneable
{
    public Object clone();

    public List getPeriodTypes();

    public String getPeriodType();

    /**
     * Returns the time level type flag (32 year, 64 half year, 128 quarter, 256 month,
     * 512 week, 1024 day, ...) of the named period type.
     */
    public int getPeriodType(String periodType);

    public void setPeriodType(String periodType);

    public String getLocalizedPeriodType();

    public String getLocalizedSelectLabelParameter();

    public List getShowOptionsList();

    public String getShowOption();

    public void setShowOption(String showOption);

    public List getSelectOptionsList();

    public String getSelectOption();

    public void setSelectOption(String selectOption);

    public String getDefaultSelectOption();

    public String getNumberOfPeriods();

    public void setNumberOfPeriods(String numberOfPeriods);

    public String getDefaultNumberOfPeriods();

    public List getStartingPeriodOptionsList();

    public String getStartingPeriodOption();

    public void setStartingPeriodOption(String option);

    public String getDefaultStartingPeriodOption();

    public String getStartingPeriodLabel();

    public List getEndingPeriodOptionsList();

    public String getEndingPeriodOption();

    public void setEndingPeriodOption(String option);

    public String getDefaultEndingPeriodOption();

    public String getEndingPeriodLabel();

    public TreeModel getStartTreeModel();

    public TreeModel getEndTreeModel();

    public String getSelectedStartingPeriod();

    public void setSelectedStartingPeriod(String uniqueName);

    public void setSelectedStartingPeriod(TreeNode node);

    public String getSelectedStartingPeriodLabel();

    public String getSelectedEndingPeriod();

    public void setSelectedEndingPeriod(String uniqueName);

    public void setSelectedEndingPeriod(TreeNode node);

    public String getSelectedEndingPeriodLabel();

    public String getCurrentFirstPeriod();

    public String getCurrentFirstPeriodLabel();

    public String getCurrentLastPeriod();

    public String getCurrentLastPeriodLabel();

    public List getSelectablePeriods();

    public String[] getSelectedPeriods();

    public void setSelectedPeriods(String[] uniqueNames);
}

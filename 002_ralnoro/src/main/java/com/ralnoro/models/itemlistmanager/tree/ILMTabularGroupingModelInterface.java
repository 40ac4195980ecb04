package com.ralnoro.models.itemlistmanager.tree;

import java.util.List;

/**
 * The rows of an item list manager tree seen as a table: rows can be grouped, split, negated
 * and joined to the row before by a logical condition.
 */
public interface ILMTabularGroupingModelInterface {

    ILMTreeNode addItem();

    ILMTreeNode addItem(boolean negated);

    boolean canGroupRow(int first, int last);

    boolean groupRow(int first, int last);

    boolean canSplitRow(int row);

    boolean splitRow(int row);

    boolean splitAll();

    boolean isGrouped(int row);

    boolean isNegated(int row);

    boolean canSetNegation(int row, boolean value);

    boolean setNegation(int row, boolean value);

    void negateRow(int row);

    boolean canSetLogicalCondition(int row);

    boolean hasLogicalCondition(int row);

    Object getLogicalCondition(int row);

    Object setLogicalCondition(int row, Object newLC);

    GroupInfo getGroupInfo(int row);

    boolean isFirstInGroup(int row);

    boolean isInGroup(int row, GroupInfo group);

    List getMembers(GroupInfo group);

    List deleteRows(int[] rowIndices);

    int moveRowRange(int start, int end, int to);
}

/*
 * Writes a filter logic tree as indented text for debugging, two spaces per level of depth, one
 * node a line, and marks user-made AND/OR nodes with "(group)". A null node prints a placeholder
 * line instead. printNode writes the node and then recurses into each child that
 * getChildLogicNodeAt returns.
 */
package com.ralnoro.dataselectors.filters.tree;

import com.ralnoro.dataselectors.filters.FilterLogicBaseNodeInterface;

import java.io.PrintStream;

/**
 * Debugging help for filter logic trees.
 */
public class TreeUtil
{
    private TreeUtil()
    {
    }

    /**
     * Prints the tree below the given node to standard output, one node a line,
     * indented by depth.
     */
    public static void printTree(FilterLogicBaseNodeInterface node)
    {
        printTree(node, System.out);
    }

    public static void printTree(FilterLogicBaseNodeInterface node, PrintStream out)
    {
        if (node == null) {
            out.println("<empty filter tree>");
        }
        else {
            printNode(node, 0, out);
        }
    }

    private static void printNode(FilterLogicBaseNodeInterface node, int depth, PrintStream out)
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < depth; i++) {
            sb.append("  ");
        }
        sb.append(node.toString());
        if (node instanceof LogicalConditionNodeInterface
            && ((LogicalConditionNodeInterface) node).isExplicitlyCreated()) {
            sb.append(" (group)");
        }
        out.println(sb.toString());
        for (int i = 0; i < node.getChildCount(); i++) {
            FilterLogicBaseNodeInterface child = node.getChildLogicNodeAt(i);
            // A child that getChildLogicNodeAt returns as null is skipped, and so is its whole
            // subtree.
            if (child != null) {
                printNode(child, depth + 1, out);
            }
        }
    }
}

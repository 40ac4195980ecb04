package com.ralnoro.dataselectors.filters;

import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.dataselectors.filters.tree.FilterReferenceNodeInterface;
import com.ralnoro.dataselectors.filters.tree.LogicTreeToTextTransform;
import com.ralnoro.dataselectors.filters.tree.LogicalConditionNodeInterface;
import com.ralnoro.dataselectors.filters.tree.NotNodeInterface;
import com.ralnoro.util.transforms.TransformException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.tree.TreeNode;

/**
 * <p>Title: Util</p>
 * <p>Description: Convenience class providing utility
 * methods, helper functions, and static values for manipulating filter
 * expressions.</p>
 */
@SASScope("ALL")
public class Util {
    public static final String  RB_KEY = "Util.";
    public static String  HTML_NBSP               = "&nbsp;";
    public static String  HTML_BREAK              = "<br/>";
    public static String  HTML_LEFT_PARENTHESIS   = "(";
    public static String  HTML_RIGHT_PARENTHESIS  = ")";
    public static String  TEXT_SPACE              = " ";
    public static String  TEXT_NEWLINE            = System.getProperty("line.separator");
    public static String  TEXT_LEFT_PARENTHESIS   = "(";
    public static String  TEXT_RIGHT_PARENTHESIS  = ")";


    public static final int HTML = 0;
    public static final int TEXT = 1;

    public static final String FILTER_ITEM_MAP_ENTRY         = "Text";
    public static final String VIRTUAL_FILTER_ITEM_MAP_ENTRY = "VirText";
    public static final String LOGICAL_CONDITION_MAP_ENTRY   = "Cond";
    public static final String NESTING_MAP_ENTRY             = "Nest";
    public static final String LOGICAL_NODE_MAP_ENTRY        = "Node";


    /**
     * Provides a user-legible formatted expression based on the understood
     * filter tree.  The formatted expression is provided as a string.
     *
     * @param tree the filter logic tree to transform
     */
    public static String getFormattedExpressionString(
        final SimpleFilterLogicTreeInterface tree,
        final Locale locale, final int format, int start, int end) {
        String sText = null;
        if (tree != null) {
            LogicTreeToTextTransform transform;
            if (format == HTML) {
                transform = LogicTreeToTextTransform.getHTMLFormattedTextTransform(locale);
            } else {
                transform = LogicTreeToTextTransform.getFormattedTextTransform(locale);
            }
            try {
                sText = transform.transform(tree, start, end);
                if (sText == null) sText = "";
            } catch (final TransformException te) {
                sText = null;
            }
        }
        return sText;
    }

    /**
     * Provides a user-legible formatted expression from a list of maps. The
     * maps contain entries for the text of the entry, the virtual text of the
     * entry, and the nesting level of the text.
     *
     * @param expressionList the list of expression entry maps
     */
    public static String getFormattedExpressionString(
        final List expressionList,final int format,
        final int start, final int end) {

        if (expressionList == null || expressionList.isEmpty()) {
            return "";
        }

        final StringBuffer sb = new StringBuffer();
        String space;
        String newline;
        if (format == HTML) {
            space = HTML_NBSP;
            newline = HTML_BREAK;
        } else {
            space = TEXT_SPACE;
            newline = TEXT_NEWLINE;
        }

        // Get starting expression index. If indented > 0, then it is part of a
        // parenthetical expression, and find the "chunk" of the expression
        // that belongs in the expression, skipping the entries that fall
        // outside of the "chunk" enclosed by parenthesis.
        final int max = expressionList.size() - 1;
        int s = start;
        int e = end;

        if (s < 0) {
            s = 0;
        } else if (s > max) {
            s = max;
        }
        if (e < 0 || e > max) {
            e = max;
        }

        // Check to see if the starting index is greater than the end index.
        // If so, swap the indices.
        if (s > e) {
            final int tempIndex = s;
            s = e;
            e = tempIndex;
        }

        Map lastMap = (Map) expressionList.get(s);
        int lastIndented = ((Integer)lastMap.get("Nest")).intValue();

        if (lastIndented > 0) {
            while (s > 0) {
		s--;
                lastMap = (Map) expressionList.get(s);
                lastIndented = ((Integer)lastMap.get("Nest")).intValue();
                if (lastIndented == 0) {
                    s++;
                    break;
                }
            }
        }

        // Get ending expression index.  If indented > 0, then it is part of
        // a parenthetical expression, and find the "chunk" of the expression
        // that belongs in the expression, skipping the entries that fall
        // outside of the "chunk" enclosed by parenthesis.
        lastMap = (Map) expressionList.get(e);
        lastIndented = ((Integer)lastMap.get("Nest")).intValue();

        if (lastIndented > 0) {
            while (e < max) {
                e++;
                lastMap = (Map) expressionList.get(e);
                lastIndented = ((Integer)lastMap.get("Nest")).intValue();
                if (lastIndented == 0) {
                    e--;
                    break;
                }
            }
        }

        // Initialize indent level.
        int indentLevel = 0;

        // Loop over the range of expressions, building the expression string.
        for (int i = s; i < e; i++) {
            final Map  currMap         = (Map) expressionList.get(i);
            final int  currIndented    = ((Integer)currMap.get("Nest")).intValue();

            int indented;
            if (currIndented > indentLevel) {
                indented = indentLevel;
            } else {
                indented = currIndented;
            }

            // Indent for nesting level
            for (int j = 0; j < indented; j++) {
                sb.append(space);
                sb.append(space);
            }

            // Append text entry for the filter item
            sb.append( (String) currMap.get("Text"));

            // Add newline
            sb.append(newline);

            // Get and display next row conditional, if we have not reached the end
            if (i <= (e - 1)) {
                Map nextMap = (Map) expressionList.get(i + 1);
                int nextIndented = ((Integer)nextMap.get("Nest")).intValue();

                if (currIndented > nextIndented) {
                    indented = nextIndented;
                } else {
                    indented = currIndented;
                }
                for (int j = 0; j < indented; j++) {
                     sb.append(space);
                     sb.append(space);
                 }
                 sb.append( (String) currMap.get("Cond"));
                sb.append(newline);
            }
            indentLevel = currIndented;
        }

        // Append last filter item and return the expression.
        final Map  tailMap         = (Map) expressionList.get(e);
        final int  tailIndented    = ((Integer)tailMap.get("Nest")).intValue();

        int indented;
        if (tailIndented > indentLevel) {
            indented = indentLevel;
        } else {
            indented = tailIndented;
        }

        for (int j = 0; j < indented; j++) {
            sb.append(space);
            sb.append(space);
        }

        sb.append( (String) tailMap.get("Text"));

        return sb.toString();
    }

    /**
     * Generates a human-readable representation of the filter found in this
     * object using localized presentation strings.
     *
     * @return a human-readable expression represented by internal logic tree,
     * or an empty string if generating this expression fails
     */
    public static String getExpressionString(
        final SimpleFilterLogicTreeInterface tree,
        final int outputFormat, final Locale locale)
    {
        String sText = null;
        if (tree != null)
        {
            LogicTreeToTextTransform transform;
            if (outputFormat == HTML) {
                transform = LogicTreeToTextTransform.getHTMLTextTransform(locale);
            } else {
                transform = new LogicTreeToTextTransform(locale);
            }
            try
            {
                sText = (String) transform.transform(tree.getRoot());
            }
            catch (final TransformException te)
            {
            }
        }
        if (sText == null) sText = "";
        return sText;
    }

    /**
     * This method simply calls
     * getExpressionString(SimpleFilterLogicTreeInterface, int, null).
     *
     * @see #getExpressionString(SimpleFilterLogicTreeInterface, int, Locale)
     */
    public static String getExpressionString(
        final SimpleFilterLogicTreeInterface tree, final int outputFormat)
    {
        return getExpressionString(tree, outputFormat, null);
    }


    /**
     * Generates a list of maps describing the filter found in this object
     * using localized presentation strings.
     *
     * @return a list of maps describing the expression entries, or
     * <code>null</code> if the tree or its root is missing
     */
    public static List getExpressionInfo(
        final SimpleFilterLogicTreeInterface tree,
        final int outputFormat, final Locale locale, final boolean virtualDisplay)
    {
        if (tree == null) return null;
        if (tree.getRoot() == null) return null;

        // Get the strings for this locale
        final String sLBLNot = RB.getStringResource(RB_KEY,
            "Negate.Condition.aka.NOT.Label.txt", locale);
        final String sLBLAnd = RB.getStringResource(RB_KEY,
            "Boolean.AND.Label.txt", locale);
        final String sLBLOr  = RB.getStringResource(RB_KEY,
            "Boolean.OR.Label.txt", locale);

        String sblank;
        String sNewline;
        String sLParen;
        String sRParen;

        if (outputFormat == HTML)
        {
            sblank   = TEXT_SPACE;
            sNewline = HTML_BREAK;
            sLParen  = HTML_LEFT_PARENTHESIS;
            sRParen  = HTML_RIGHT_PARENTHESIS;
        }
        else
        {
            sblank   = TEXT_SPACE;
            sNewline = TEXT_NEWLINE;
            sLParen  = TEXT_LEFT_PARENTHESIS;
            sRParen  = TEXT_RIGHT_PARENTHESIS;
        }

        return getExpressionInfo(tree, sblank, sNewline, sLParen, sRParen, sLBLNot,
            sLBLAnd, sLBLOr, virtualDisplay);
    }

    /**
     * This method simply calls
     * getExpressionInfo(SimpleFilterLogicTreeInterface, int, null, false).
     *
     * @see #getExpressionInfo(SimpleFilterLogicTreeInterface, int, Locale, boolean)
     */
    public static List getExpressionInfo(
        final SimpleFilterLogicTreeInterface tree, final int outputFormat)
    {
        return getExpressionInfo(tree, outputFormat, null, false);
    }

    public static List getExpressionInfo(
        final SimpleFilterLogicTreeInterface tree, final String sblank,
        final String sNewline, final String sLParen,
        final String sRParen, final String sLBLNot, final String sLBLAnd,
        final String sLBLOr, final boolean virtualDisplay)
    {
        if (tree == null) return null;
        if (tree.getRoot() == null) return null;
        final List list = new ArrayList();

        formatTree(
            list, tree.getRoot(), 0, "", "", sblank, sNewline,
            sLParen, sRParen, sLBLNot, sLBLAnd, sLBLOr, virtualDisplay);

        return list;
    }

    /**
     * Format a specified node, returns a map containing the node with  a prefix
     * and suffix added.
     *
     * @param indentLevel    int representing the indent level
     * @param prefix         Text to precede the node
     * @param node           Filter representing the expression node
     * @param suffix         Text to follow the node
     * @return               Map describing the node
     */
    private static Map formatNode(final int indentLevel,
                                    final String prefix,
                                    final FilterLogicTestNodeInterface node,
                                    final String suffix)
    {
        final StringBuffer sb = new StringBuffer();
        sb.append(prefix);
        sb.append(node.toString());
        sb.append(suffix);

        // Create hashMap containing nodeText and indentation.
        final Map map = new HashMap( 5);
        map.put(Util.FILTER_ITEM_MAP_ENTRY, sb.toString());
	map.put(Util.VIRTUAL_FILTER_ITEM_MAP_ENTRY, node.toString());
        map.put(Util.NESTING_MAP_ENTRY,new Integer(indentLevel));
        map.put(Util.LOGICAL_CONDITION_MAP_ENTRY, "");
        map.put(Util.LOGICAL_NODE_MAP_ENTRY, node);

        return map;
    }

    /**
     * Format the filter tree expression building a list of maps containing
     * filter items expressed as strings and indication of indent level.
     *
     * @param list           list to add the map to.
     * @param currNode       (current node) Base node from which expression will be
     *                       generated
     * @param indentLevel    int representing the indent level
     * @param prefix         Text to precede the node
     * @param suffix         Text to follow the node
     * @param sBlank         Blank string
     * @param sNewline       Newline string
     * @param sLParen        Left paren string
     * @param sRParen        Right paren string
     * @param sLBLNot        "Not" boolean operator
     * @param sLBLAnd        "And" boolean operator
     * @param sLBLOr         "Or" boolean operator
     */
    private static void formatTree(final List list,
                                   final SimpleFilterLogicTreeNodeInterface currNode,
                                   final int    indentLevel,
                                   final String prefix,
                                   final String suffix,
                                   final String sBlank,
                                   final String sNewline,
                                   final String sLParen,
                                   final String sRParen,
                                   final String sLBLNot,
                                   final String sLBLAnd,
                                   final String sLBLOr)
    {
        int nextIndentLevel = 0;

        // No node: format an empty entry
        if (currNode == null)
        {
            final Map map = formatNode(indentLevel, prefix, null, suffix);
            list.add(map);
        }

        // There is a logical expression
        else
        {
            // Get filter in currNode
            final FilterLogicTestNodeInterface leaf = currNode.getTestNode();

            // Get logical condition node interface we are working with
            final SimpleFilterLogicTreeNodeInterface leftChild  = currNode.getLeftChild();
            final SimpleFilterLogicTreeNodeInterface rightChild = currNode.getRightChild();

            // Determine the Logical condition we are working with
            final String logicalCondition = currNode.getLogicalCondition();

            // Determine whether it is negated
            final boolean negatedCondition = currNode.isNegated();

            // If it is a leaf node
            if (leaf != null) {
                // Format the leaf node into a filter item Map for use in the
                // display panel.
                final Map map = formatNode(indentLevel, prefix, leaf, suffix);
                list.add(map);
            }

            // It is not a leaf, but an actual logical node.
            else
            {
                // Get prefix and suffix
                final StringBuffer p = new StringBuffer();
                final StringBuffer s = new StringBuffer();

                nextIndentLevel = indentLevel;

                p.append(prefix);
                s.append(suffix);

                if (negatedCondition)
                {
                    p.append(sLBLNot);
                    p.append(sBlank);
                    p.append(sLParen);
                    p.append(sBlank);
                    s.insert(0, sRParen);
                    s.insert(0, sBlank);
                }

                // If logical condition is null
                if (logicalCondition == null)
                {
                    // Format left node, if it exists
                    if (leftChild != null) {
                        formatTree(list, leftChild, nextIndentLevel,
                                   p.toString(), s.toString(),
                                   sBlank, sNewline,
                                   sLParen, sRParen,
                                   sLBLNot, sLBLAnd, sLBLOr);
                    }

                    // Do it for right node, if it exists
                    if (rightChild != null) {

                        // Wrap the right node in parentheses unless the
                        // negation already added them
                        if (!negatedCondition)
                        {
                            p.append(sLParen);
                            p.append(sBlank);
                            s.insert(0, sRParen);
                            s.insert(0, sBlank);
                        }

                        // Bump up the indentation
                        nextIndentLevel++;

                        // Format the right node
                        formatTree(list, rightChild, nextIndentLevel,
                                   p.toString(), s.toString(),
                                   sBlank, sNewline, sLParen, sRParen, sLBLNot,
                                   sLBLAnd, sLBLOr);
                    }
                }
                else // We have a logical condition (and-related)
                {
                    // Bump up the indent level if we have a Not on the first.
                    final SimpleFilterLogicTreeNodeInterface parent = currNode.getParent();
                    if (negatedCondition && (parent != null) &&
                        (parent.getLeftChild() == currNode)) {
                        nextIndentLevel = indentLevel + 1;
                    }

                    formatTree(list, leftChild, nextIndentLevel,
                               p.toString(), "",
                               sBlank, sNewline,
                               sLParen, sRParen,
                               sLBLNot, sLBLAnd, sLBLOr);

                    // Add the logical condition as the cond for the map
                    // gotten from left child.
                    final Map condObject;
                    condObject =  (Map) list.get(list.size()-1);

                    if (SimpleFilterLogicTreeInterface.AND.equals(logicalCondition)){
                        condObject.put(Util.LOGICAL_CONDITION_MAP_ENTRY, sLBLAnd);
                    } else if (SimpleFilterLogicTreeInterface.OR.equals(logicalCondition)){
                        condObject.put(Util.LOGICAL_CONDITION_MAP_ENTRY, sLBLOr);
                    }

                    p.setLength(0);
                    if ((rightChild != null) &&
                        (rightChild.getTestNode() == null) &&
                        ((rightChild.getLogicalCondition() != null) ||
                          !rightChild.isNegated()))
                    {

                        // Wrap the right node in parentheses
                        p.append(sLParen);
                        p.append(sBlank);
                        s.insert(0, sRParen);
                        s.insert(0, sBlank);

                        // Bump up the indentation
                        nextIndentLevel++;
                    }

                    formatTree(list, rightChild, nextIndentLevel,
                               p.toString(), s.toString(),
                               sBlank, sNewline,
                               sLParen, sRParen,
                               sLBLNot, sLBLAnd, sLBLOr);
                }
            }
        }
    }

    private static void formatTree(final Collection list,
                                   FilterLogicBaseNodeInterface currNode,
                                   final int    indentLevel,
                                   final String prefix,
                                   final String suffix,
                                   final String sBlank,
                                   final String sNewline,
                                   final String sLParen,
                                   final String sRParen,
                                   final String sLBLNot,
                                   final String sLBLAnd,
                                   final String sLBLOr,
                                   final boolean virtualDisplay)
    {
	int nextIndentLevel = indentLevel;

        if (currNode instanceof FilterLogicTestNodeInterface) {
            FilterLogicTestNodeInterface testNode = (FilterLogicTestNodeInterface) currNode;
	    Map map = createNodeMap(testNode, indentLevel, prefix, suffix, sLBLAnd, sLBLOr);
	    list.add(map);
        } else if (currNode instanceof NotNodeInterface) {
            NotNodeInterface not = (NotNodeInterface) currNode;
	    currNode = not.getChildLogicNodeAt(0);
	    StringBuffer pSb = new StringBuffer(prefix);
	    pSb.append(sLBLNot).append(sBlank);
	    StringBuffer sSb = new StringBuffer(suffix);
	    if (!(currNode instanceof LogicalConditionNodeInterface)) {
		pSb.append(sLParen).append(sBlank);
		sSb.append(sBlank).append(sRParen);
	    }
	    formatTree(list, currNode, indentLevel + 1,pSb.toString(), sSb.toString(),
		       sBlank, sNewline, sLParen, sRParen, sLBLNot, sLBLAnd, sLBLOr, virtualDisplay);
	} else if (currNode instanceof LogicalConditionNodeInterface) {
	    LogicalConditionNodeInterface lcn = (LogicalConditionNodeInterface) currNode;
	    ConditionalRelationType relationship = lcn.getLogicalCondition();
	    boolean addParens = true;
	    if (!lcn.isExplicitlyCreated()) {
		if (virtualDisplay) {
		    addParens = false;
		} else {
		    FilterLogicBaseNodeInterface parent = lcn.getParentLogicNode();
		    if (parent instanceof LogicalConditionNodeInterface) {
			LogicalConditionNodeInterface parentLCN = (LogicalConditionNodeInterface) lcn.getParentLogicNode();
			if (parentLCN.getLogicalCondition() == relationship) {
			    addParens = false;
			}
		    } else {
			if (!virtualDisplay && indentLevel <= 0) {
			    addParens = false;
			}
		    }
		}
	    }

	    StringBuffer pSb = new StringBuffer(prefix);
	    if (addParens) {
		pSb.append(sLParen).append(sBlank);
	    }
	    StringBuffer sSb = new StringBuffer();

	    int nextNest = addParens ? nextIndentLevel + 1 :
		nextIndentLevel;

	    int size = lcn.getChildCount();
	    for (int i = 0; i < size; i++) {
		FilterLogicBaseNodeInterface child = lcn.getChildLogicNodeAt(i);

		if (i == (size - 1)) {
		    if (addParens) {
			sSb.append(sBlank).append(sRParen);
        }
		    sSb.append(suffix);
		}

		formatTree(list, child, nextNest, pSb.toString(), sSb.toString(),
		    sBlank, sNewline, sLParen, sRParen, sLBLNot, sLBLAnd, sLBLOr, virtualDisplay);
		pSb.setLength(0);
	}
        } else if (currNode instanceof FilterReferenceNodeInterface) {
            FilterReferenceNodeInterface ref = (FilterReferenceNodeInterface) currNode;
            Map map = createNodeMap(ref, indentLevel, prefix, suffix, sLBLAnd, sLBLOr);
	    list.add(map);
	}
    }


    private static LogicalConditionNodeInterface findParentLogicalConditionNode(FilterLogicBaseNodeInterface node) {
      LogicalConditionNodeInterface result = null;

      FilterLogicBaseNodeInterface last = node;
      for (FilterLogicBaseNodeInterface parent = node.getParentLogicNode();
	  parent != null; parent = parent.getParentLogicNode()) {
	  if (parent instanceof LogicalConditionNodeInterface) {
	      int index = getIndexOfChildInstance(parent, last);
	      int size = parent.getChildCount();
	      if (index < size - 1) {
	        result = (LogicalConditionNodeInterface) parent;
		  break;
	      }
	  }
	  last = parent;
      }
      return result;
    }

    private static Map createNodeMap(FilterLogicBaseNodeInterface node,
				     int indentation, String prefix, String suffix,
				     String sLBLAnd, String sLBLOr) {
        StringBuffer sb = new StringBuffer();
        if (prefix != null) sb.append(prefix);
        if (node != null) sb.append(node.toString());
        if (suffix != null) sb.append(suffix);


	String lcn_entry = null;

	LogicalConditionNodeInterface lcn = findParentLogicalConditionNode(node);

	if (lcn == null) {
	    lcn_entry = "";
	} else {

	    ConditionalRelationType condType = lcn.getLogicalCondition();
	    if (condType == ConditionalRelationType.AND) {
		lcn_entry = sLBLAnd != null ? sLBLAnd : condType.getLabel();
	    } else if (condType == ConditionalRelationType.OR) {
		lcn_entry = sLBLOr != null ? sLBLOr : condType.getLabel();
	    }
	}


	Map map = new HashMap(5);

	map.put(Util.FILTER_ITEM_MAP_ENTRY, sb.toString());
	map.put(VIRTUAL_FILTER_ITEM_MAP_ENTRY, sb.toString());
	map.put(Util.NESTING_MAP_ENTRY,new Integer(indentation));
	map.put(Util.LOGICAL_CONDITION_MAP_ENTRY, lcn_entry);
	map.put(Util.LOGICAL_NODE_MAP_ENTRY, node);

	return map;

    }


    public static int getIndexOfChildInstance(TreeNode parent, TreeNode child) {
    int index = -1;
    int i = 0;
    Enumeration e = parent.children();
    while (e.hasMoreElements()) {
      Object el = e.nextElement();
      if (child == el) {
        index = i;
        break;
      }
      i++;
    }
    return index;
    }

    public static boolean containsInstance(List list, Object o) {
        int index = indexOfInstance(list, o);
	return index >= 0;
    }

    public static int indexOfInstance(List list, Object o) {

	int index = -1;
	int size = list.size();
	for (int i = 0; i < size; i++) {
	Object test = list.get(i);

	if (o == test) {
	    index = i;
	    break;
	}

	}

        return index;
    }
}

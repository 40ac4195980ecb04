package com.ralnoro.dataselectors.filters;

import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.dataselectors.filters.tree.LogicalConditionNode;
import com.ralnoro.dataselectors.filters.tree.LogicalConditionNodeInterface;
import com.ralnoro.dataselectors.filters.tree.NotNode;
import com.ralnoro.dataselectors.filters.tree.NotNodeInterface;
import com.ralnoro.dataselectors.filters.tree.TreeUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

@SASScope("ALL")
public class DefaultFilterLogicTree extends DefaultTreeModel implements FilterLogicTreeInterface, Serializable
{
    /**
     * Keeping this value lets previously serialized trees still be read.
     */
    static final long serialVersionUID=-2603417921367492064L;

    /**
     * Constant false, so the DEBUG prints in applyNot run only if it is changed here.
     */
    public static final boolean DEBUG = false;

    protected boolean modifiable;
    protected boolean modified;
    protected boolean markGroups;

    public DefaultFilterLogicTree() {
        this(null, true);
    }

    public DefaultFilterLogicTree(FilterLogicBaseNodeInterface root) {
        this(root, true);
    }

    public DefaultFilterLogicTree(FilterLogicBaseNodeInterface root, boolean modifiable) {
        this(root, modifiable, true);
    }

    public DefaultFilterLogicTree(FilterLogicBaseNodeInterface root, boolean modifiable, boolean standardize) {
        this(root, modifiable, standardize, false);
    }

    @SASScope
    public DefaultFilterLogicTree(FilterLogicBaseNodeInterface root, boolean modifiable, boolean standardize,
            boolean compoundFilterFlag)
    {
        super(root);

        this.modifiable = modifiable;
        // standardize decides whether groups are marked here and on every later add.
        this.markGroups = standardize;

        // Trees built as not modifiable are kept exactly as given.
        if (modifiable) {
          // Flattening runs before marking: marking would flag a same-condition child group as
          // explicit, and simplify leaves explicit groups nested.
          this.root = simplify(this.root);
          if (markGroups) {
            markGroupsUsingBooleanLogic(this.root, compoundFilterFlag);
          }
        }
    }

    @Override
    public boolean canSplit(TreeNode node) {
        if (node == null) {
            return false;
        }
        boolean result = true;
        // Climbs until it meets an explicit AND/OR; node itself counts, so any member of an
        // explicit group, at any depth, can be split.
        while ((node != null) &&
               (!(node instanceof LogicalConditionNodeInterface) ||
                !((LogicalConditionNodeInterface) node).isExplicitlyCreated()))
        {
            node = node.getParent();
        }
        return (node instanceof LogicalConditionNodeInterface) &&
               ((LogicalConditionNodeInterface) node).isExplicitlyCreated();
    }

    @Override
    public boolean canMoveUp(TreeNode node) {
        return canMoveUp(node, true);
    }

    public boolean canMoveUp(TreeNode node, boolean includingParents) {
        if (null != node) {
            TreeNode parent = node.getParent();
            if (null != parent) {
                int index = parent.getIndex(node);
                if (index > 0) {
                    return true;
                } else if (includingParents) {
                    // A first child can still move up when some ancestor is not first in its own
                    // parent, since the move then happens at that level; the root gives false.
                    return canMoveUp(parent, includingParents);
                }
            }
        }

        return false;
    }

    @Override
    public boolean canMoveDown(TreeNode node) {
        return canMoveDown(node, true);
    }

    public boolean canMoveDown(TreeNode node, boolean includingParents) {
        if (null != node) {
            TreeNode parent = node.getParent();
            if (null != parent) {
                int count = parent.getChildCount();
                int index = parent.getIndex(node);
                if ((count > 1) && (index < (count - 1))) {
                    return true;
                } else if (includingParents) {
                    return canMoveDown(parent, includingParents);
                }
            }
        }

        return false;
    }

    /** Answers whether the given node or one of its ancestors
      * is an explicitly created group.
      */
    protected boolean isGrouped(TreeNode node) {
        boolean grouped = false;

        while (node != null) {
            if (node instanceof LogicalConditionNodeInterface) {
                if (((LogicalConditionNodeInterface) node).isExplicitlyCreated()) {
                    grouped = true;
                    break;
                }
            }

            node = node.getParent();
        }

        return grouped;
    }

    /** Returns the outermost group root, meaning the closest
      * ancestor to the tree's root on the given node's ancestor line
      * that is a LogicalConditionNode and explicitlyCreated is true.
      * If node's ancestor line does not contain an "explicitly created"
      * LogicalConditionNode, the given node is returned.
      */
    protected TreeNode getOuterMostGroupRoot(TreeNode node) {
        TreeNode groupRoot = node;
        if (isGrouped(node)) {
            // The loop does not stop at the first match, so the explicit group nearest the root
            // wins.
            while (node != null) {
                if (node instanceof LogicalConditionNodeInterface) {
                    if (((LogicalConditionNodeInterface) node).isExplicitlyCreated()) {
                        groupRoot = node;
                    }
                }
                node = node.getParent();
            }
        }
        return groupRoot;
    }

    @Override
    public boolean group(TreeNode first, TreeNode last) {
        boolean changed = false;
        // first == last is a no-op, including two nulls.
        if (first != last) {
            changed = applyGroup(first, last, true);
        }
        return changed;
    }

    @Override
    public boolean split(TreeNode node) {
        if (node != null) {
            if (node instanceof LogicalConditionNodeInterface) {
                return applySplit(node);
            } else {
                // Non-group nodes throw, while null just returns false.
                throw new IllegalArgumentException("Node must be an AND or OR node!");
            }
        }

        return false;
    }

    @Override
    public boolean moveUp(TreeNode node) {
        if (node != null) {
            return applyMoveUp(node);
        } else {
            return false;
        }
    }

    @Override
    public boolean moveDown(TreeNode node) {
        if (node != null) {
            return applyMoveDown(node);
        } else {
            return false;
        }
    }

    public boolean negate(TreeNode node) {
        if (node != null) {
            return applyNot(node);
        } else {
            return false;
        }
    }

    @Override
    public boolean isModifiable() {
        return modifiable;
    }

    @Override
    public boolean isModified() {
        return modified;
    }

    @Override
    public void clear() {
        setRoot(null);
    }

    @Override
    public boolean add(TreeNode node) {
        // The incoming subtree is marked on its own before it is attached, so its top node keeps
        // its flag; compoundFilterFlag is false here.
        if (markGroups) {
            markGroupsUsingBooleanLogic(node);
        }
        return applyAdd(node);
    }

    @Override
    public boolean setNegated(TreeNode node, boolean value) {
        boolean changed = false;

        if (node != null) {
            boolean isNegated = isNegated(node);
            if (value != isNegated) {
                changed = applyNot(node);
            }
        }

        return changed;
    }

    @Override
    public boolean isNegated(TreeNode node) {
        // node must not be null; only the direct parent counts, so a NOT higher up does not make
        // node negated.
        TreeNode parent = node.getParent();
        return parent instanceof NotNodeInterface;
    }

    @Override
    public void setRoot(TreeNode root) {
        // An invalid tree is dropped without notice and the previous root stays; null passes,
        // which clear relies on.
        if (validateNodeTypes(root)) {
            super.setRoot(root);
        }
    }

    @Override
    public void insertNodeInto(MutableTreeNode newChild, MutableTreeNode parent, int index) {
        // An invalid child is silently not inserted, which is why new groups receive their
        // children before they are placed.
        if (validateNodeTypes(newChild)) {
            super.insertNodeInto(newChild, parent, index);
        }
    }

    public void setModifiable(boolean modifiable) {
        // Changing this later neither simplifies nor marks the existing tree; that happens only in
        // the constructor.
        this.modifiable = modifiable;
    }

    // Checks that the tree is built only of well-formed test, NOT and AND/OR nodes:
    private boolean validateNodeTypes(TreeNode node) {
        // The whole subtree is checked on every setRoot and insertNodeInto, so inserting a large
        // branch costs a full walk; null counts as valid.
        boolean result = true;

        if (node != null) {
          // A test node must be a leaf that allows no children.
          if (node instanceof FilterLogicTestNodeInterface) {
              FilterLogicTestNodeInterface test = ( FilterLogicTestNodeInterface)node;
              if (test.getAllowsChildren()) {
                  result=false;
              } else if (test.getChildCount() > 0) {
                  result=false;
              } else if (test.getMaxChildren() > 0) {
                  result=false;
              } else if (!test.isLeaf()) {
                  result=false;
              }
          } else if (node instanceof NotNodeInterface) {
              // A NOT must hold exactly one child, itself valid.
              NotNodeInterface test = (NotNodeInterface) node;
              if (!test.getAllowsChildren()) {
                  result=false;
              } else if (test.getChildCount() != 1) {
                  result=false;
              } else if (test.getMaxChildren() > 1) {
                  result=false;
              } else if (test.isLeaf()) {
                  result=false;
              } else {
                  TreeNode child = test.getChildAt(0);
                  if (!validateNodeTypes(child)) {
                      result=false;
                  }
              }
          } else if (node instanceof LogicalConditionNodeInterface) {
              // An AND/OR must hold at least one child; the first invalid child ends the walk.
              LogicalConditionNodeInterface test = (LogicalConditionNodeInterface) node;
              if (!test.getAllowsChildren()) {
                  result=false;
              } else if (test.getChildCount() == 0) {
                  result=false;
              } else if (test.getMaxChildren() == 0) {
                  result=false;
              } else if (test.isLeaf()) {
                  result=false;
              } else {
                  for (int i = 0; i < test.getChildCount(); i++) {
                      if (!validateNodeTypes(test.getChildAt(i))) {
                          result=false;
                          break;
                      }
                  }
              }
          } else {
              // Any other node type throws instead of returning false.
              throw new IllegalArgumentException("TreeNode must be a TestNodeInterface, NotNodeInterface, or LogicalConditionNodeInterface");
          }
        }

        return result;
    }

    /** Returns the interface instance cast to MutableTreeNode or a new
      * mutable copy of the given treeNode if necessary.  The node parameter
      * is used to determine the actual TreeNode subclass.
      * If a copy is made of the root node, the copy becomes the root.
      */
    protected MutableTreeNode getMutableTreeNode(TreeNode node) {
        MutableTreeNode newNode = null;

        if (null != node) {
            if (node instanceof MutableTreeNode) {
                newNode = (MutableTreeNode) node;
            }
            else {
                newNode = null;
                if (node instanceof NotNodeInterface) {
                    newNode = new NotNode((NotNodeInterface) node);
                }
                else if (node instanceof LogicalConditionNodeInterface) {
                    newNode = new LogicalConditionNode((LogicalConditionNodeInterface) node);
                }
                else if (node instanceof FilterLogicTestNodeInterface) {
                    newNode =
                            new DefaultFilterLogicTestNode((FilterLogicTestNodeInterface) node);
                }
            }
        }

        // A null node gives null, so both sides match and this block is skipped; a non-mutable
        // node of any other type also gives null.
        if (newNode != node) {

			TreeNode parent = node.getParent();

            if (parent == null) {
                // A copy of the root replaces root directly, without setRoot's validation or
                // events.
                if (root == node) {
                    root = newNode;
                }
            } else {
            	parent.getIndex(node);
            }
        }

        return newNode;
    }

    protected void destroy(TreeNode node) {
        if (node instanceof MutableTreeNode) {
            int i;
            MutableTreeNode victim = (MutableTreeNode) node;
            int count = victim.getChildCount();
            // Children are removed from the end so the remaining indices stay valid; they are only
            // detached, and only node is disposed.
            for (i = count - 1; i >= 0; --i) {
                victim.remove(i);
            }

            if (node instanceof FilterLogicBaseNodeInterface) {
                ((FilterLogicBaseNodeInterface) node).dispose();
            }
        }
    }

    public static NotNodeInterface newNotNode() {
        NotNodeInterface node = new NotNode();
        return node;
    }

    public static LogicalConditionNodeInterface newLogicalConditionNode(ConditionalRelationType lc) {
        // Nodes made through this overload count as explicit groups.
        return newLogicalConditionNode(lc, true);
    }

    public static LogicalConditionNodeInterface newLogicalConditionNode(ConditionalRelationType lc,
            boolean explicitlyCreated)
    {
        LogicalConditionNodeInterface lcn = new LogicalConditionNode(lc, explicitlyCreated);
        return lcn;
    }

    protected boolean applyNot(TreeNode node) {
        //  Reduce the logic for a not operator:
        //    1.  If parent is a not node, then remove the not node from the logic (remove 1 level)
        //    2.  If parent is not a not node, then add a not node.

        MutableTreeNode oldParent = getMutableTreeNode(node.getParent());
        MutableTreeNode parent = oldParent;
        // Negation toggles: a node already under a NOT loses that NOT instead of gaining a second
        // one.
        if (parent instanceof NotNodeInterface) {
            // If node's parent is a NOT, then remove the parent node from tree, but keep the given
            //   node.  This will lift the given NODE one level in the logic tree.
            MutableTreeNode child = getMutableTreeNode(node);
            MutableTreeNode newParent = getMutableTreeNode(parent.getParent());

            if (DEBUG) {
                System.out.println("Setting new parent for node:" + node);
            }

            if (null != newParent) {
                if (DEBUG) {
                    System.out.println("new parent = " + newParent);
                }

                // The slot of the NOT itself is looked up, so the lifted child lands where the NOT
                // was.
                int childIndex = newParent.getIndex(node.getParent());
                if (childIndex > -1) {
                    removeNodeFromParent(parent);
                    insertNodeInto(child, newParent, childIndex);
                }
            } else {
                // With no grandparent the NOT was the root, so its child becomes the root.
                setRoot(child);
            }

            // Runs after the child is re-placed; it clears whatever children the NOT still holds
            // and disposes it.
            destroy(parent);
            parent = null;
        } else {
            parent = getMutableTreeNode(newNotNode());

            // If node's parent is not a NOT, then add NOT node to tree as parent of given node.
            //   This has the effect of adding a level to the tree.
            if (null != oldParent) {
                MutableTreeNode child = getMutableTreeNode(node);
                // The NOT takes over child's old slot, so that slot is read before child is moved.
                int childIndex = oldParent.getIndex(child);
                if (childIndex > -1) {
                    // The child goes under the NOT before the NOT is inserted, because
                    // insertNodeInto validates newChild and a NOT with no child fails
                    // validateNodeTypes; in the other order nothing would be inserted and no error
                    // raised.
                    insertNodeInto(child, parent, 0);
                    insertNodeInto(parent, oldParent, childIndex);
                }
            } else {
                MutableTreeNode child = getMutableTreeNode(node);
                // Same order as above: the NOT gets its only child before setRoot validates it.
                insertNodeInto(child, parent, 0);
                setRoot(parent);
            }
        }

        // Always reports a change.
        return true;
    }

    // Splits the outermost explicitly created group containing the given node.
    //     - a NOT above the group is dropped
    //     - an OR group inside an implicit AND is distributed over the AND's children
    protected boolean applySplit(TreeNode member) {
      // Splitting clears the outermost group's explicit flag; the simplify at the end can then
      // merge it into a parent of the same condition.
      boolean canSplit = canSplit(member);
      if (!canSplit) {
        return false;
      }

      TreeNode splitRoot = getOuterMostGroupRoot(member);
      if (splitRoot == null) {
        return false;
      }

      MutableTreeNode lcn_parent = null;
      MutableTreeNode parent = getMutableTreeNode(splitRoot.getParent());
      // A NOT above the group is replaced by the group itself, so splitting drops the negation;
      // lcn_parent then refers to the node that held the NOT.
      if (parent instanceof NotNodeInterface) {
        lcn_parent = getMutableTreeNode(parent.getParent());
        substitute(parent, getMutableTreeNode(splitRoot));
        parent = lcn_parent;
      } else {
        lcn_parent = parent;
      }

      // (a) && (b or c) == (a & b) or (a & c)
      // first mark this as not explicitly created
      if (splitRoot instanceof LogicalConditionNode) {
        ((LogicalConditionNode) splitRoot).setExplicitlyCreated(false);
      }
      // check the condition
      if ((splitRoot instanceof LogicalConditionNodeInterface)
          && (((LogicalConditionNodeInterface) splitRoot).getLogicalCondition() == ConditionalRelationType.OR)
          && (lcn_parent instanceof LogicalConditionNodeInterface)) {
        LogicalConditionNodeInterface tmpLcn = (LogicalConditionNodeInterface) lcn_parent;
        // check to see if desired for this to be split ( parent child with the
        // and children)
        if ((tmpLcn.getLogicalCondition() == ConditionalRelationType.AND)
            && (tmpLcn.isExplicitlyCreated() == false)) // AND is split by
                                                        // default
        {
          // For example, AND(a, OR(b,c), d) with the OR at index 1: a stays in the old AND as
          // leftAND, d moves into a new implicit rightAND, and the steps below give OR(AND(a,b),
          // AND(c,d)).
          int splitIndex = lcn_parent.getIndex(splitRoot);
          // grab all the needed variables
          MutableTreeNode theOR = getMutableTreeNode(splitRoot);
          MutableTreeNode leftAND = null;
          MutableTreeNode rightAND = null;
          MutableTreeNode grandparent = getMutableTreeNode(lcn_parent
              .getParent());
          // no left AND if the OR is the first child
          if (splitIndex == 0) {
            // OR first: AND(OR(b,c), d) becomes OR(b, AND(c,d)), with the old AND reused as
            // rightAND.
            rightAND = getMutableTreeNode(lcn_parent);
          }
          // no right AND if the OR is the last child
          else if (splitIndex == lcn_parent.getChildCount() - 1) {
            // OR last: AND(a, OR(b,c)) becomes OR(AND(a,b), c).
            leftAND = getMutableTreeNode(lcn_parent);
          }
          // full set of ANDS and ORs
          else {
            // set the left side
            leftAND = getMutableTreeNode(lcn_parent);
            // create new and on the right side
            rightAND = getMutableTreeNode(newLogicalConditionNode(
                ConditionalRelationType.AND, false));
            // grab the children after the OR and place them in the new AND
            for (int i = lcn_parent.getChildCount() - 1; i > splitIndex; i--) {
              // Walking from the end and inserting at 0 keeps the moved children in order, and
              // each move shortens lcn_parent so the falling index stays valid.
              MutableTreeNode currentChild = (MutableTreeNode) getMutableTreeNode(lcn_parent
                  .getChildAt(i));
              insertNodeInto(currentChild, rightAND, 0);
            }
          }
          // remove the OR from the tree
          removeNodeFromParent(theOR);
          // With no grandparent the AND was the root; root is switched to the OR further down
          // instead.
          if (grandparent != null) {
            substitute(lcn_parent, theOR);
          }
          // free up to do the split
          lcn_parent = grandparent;
          splitRoot = theOR;
          if (leftAND != null) {
            // take the OR's first child
            MutableTreeNode tempChild = getMutableTreeNode(theOR
                .getChildAt(0));
            // put the left AND in its place
            substitute(tempChild, leftAND);
            // and append the child to the left AND
            insertNodeInto(tempChild, leftAND, leftAND.getChildCount());
          }
          if (rightAND != null) {
            MutableTreeNode tempChild = getMutableTreeNode(theOR
                .getChildAt(theOR.getChildCount() - 1));
            // put the right AND in place of the OR's last child
            substitute(tempChild, rightAND);
            // and prepend the child to the right AND
            insertNodeInto(tempChild, rightAND, 0);
          }
        }
      }

      // root is assigned directly, without setRoot's validation or model events.
      if (lcn_parent == null) {
        root = splitRoot;

        // fix up the tree
        simplify(root);

      } else {
        if (lcn_parent != splitRoot.getParent()) {
          substitute(lcn_parent, getMutableTreeNode(splitRoot));
        }

        // fix up the tree
        simplify(lcn_parent);
      }
      return true;
    }


    private TreeNode simplify(TreeNode node) {
      // For example, OR(a, OR(b,c)) with an implicit inner OR becomes OR(a,b,c); explicit groups
      // and anything below a NOT stay nested.
      if (node instanceof LogicalConditionNodeInterface) {
        LogicalConditionNodeInterface lcn = (LogicalConditionNodeInterface) node;

        // fix up the tree
        for (int i = 0; i < node.getChildCount(); i++) {
          TreeNode child = node.getChildAt(i);
          child = simplify(child);
          if (child instanceof LogicalConditionNodeInterface) {
            LogicalConditionNodeInterface lcnChild = (LogicalConditionNodeInterface) child;
            if (!lcnChild.isExplicitlyCreated()) {
              if (lcnChild.getLogicalCondition() == lcn.getLogicalCondition()) {

                MutableTreeNode mParent = getMutableTreeNode(lcn);
                MutableTreeNode mChild = getMutableTreeNode(child);
                int index = mParent.getIndex(mChild);
                removeNodeFromParent(mChild);
                // Grandchildren move last-to-first into the same index, so they keep their order
                // in the child's place.
                for (int c = mChild.getChildCount() - 1; c >= 0; c--) {
                  insertNodeInto(getMutableTreeNode(mChild.getChildAt(c)), mParent,
                      index);
                }
              }
            }
          }
        }
      }

      // Always returns the node it was given.
      return node;
    }

    /**
     * Replaces a node by another one. If the current node has no parent,
     * the new node becomes the root.
     *
     * @param currentChild
     *            the node to replace
     * @param newChild
     *            the new node
     * @return true if the substitution was made, false otherwise
     */
    private boolean substitute(MutableTreeNode currentChild, MutableTreeNode newChild) {
      boolean changed = false;

      if (currentChild != null && newChild != null) {
        MutableTreeNode parent = getMutableTreeNode(currentChild.getParent());
        if (parent != null) {
          int index = parent.getIndex(currentChild);

          removeNodeFromParent(currentChild);
          insertNodeInto(newChild, parent, index);

          changed = true;
        } else {
          removeNodeFromParent(newChild);
          root = newChild;
          changed = true;
        }
      }

      return changed;
    }

    /**
     * Swaps the positions of the two nodes in the tree.
     *
     * @param one
     *            the first node
     * @param two
     *            the second node
     * @return true if the swap was made, false otherwise
     */
    private boolean swap(MutableTreeNode one, MutableTreeNode two) {
      if (one != null && two != null) {
        MutableTreeNode parent1 = getMutableTreeNode(one.getParent());
        MutableTreeNode parent2 = getMutableTreeNode(two.getParent());

        if (parent1 != null || parent2 != null) {
          int index1 = -1;
          int index2 = -1;

          // For example, one at index 2 and two at index 1 under one parent: index1=2, one
          // removed, index2=1, two removed, then one goes in at 1 and two at 2. index2 is read
          // after one's removal because a shared parent shifts.
          if (parent1 != null && parent2 != null) {
            index1 = parent1 == null ? -1 : parent1.getIndex(one);

            removeNodeFromParent(one);

            index2 = parent2 == null ? -1 : parent2.getIndex(two);

            removeNodeFromParent(two);

            if (index1 < index2) {
              insertNodeInto(two, parent1, index1);
              insertNodeInto(one, parent2, index2);
            } else {
              insertNodeInto(one, parent2, index2);
              insertNodeInto(two, parent1, index1);
            }
          } else if (parent1 != null) {
            index1 = parent1 == null ? -1 : parent1.getIndex(one);

            this.removeNodeFromParent(one);
            insertNodeInto(two, parent1, index1);
          } else if (parent2 != null) {
            index2 = parent2 == null ? -1 : parent2.getIndex(two);

            this.removeNodeFromParent(two);
            insertNodeInto(one, parent2, index2);
          }

          return true;
        }
      }

      return false;
    }

    protected boolean applyMoveUp(TreeNode node) {
      if (null != node) {
        TreeNode movableNode = node;
        TreeNode newStart = movableNode;
        TreeNode child = movableNode;
        movableNode = movableNode.getParent();

        // The climb takes along a NOT above the node and any explicit group whose first child the
        // branch is, and stops at the first AND/OR where the branch is not first, where a previous
        // sibling exists.
        while (movableNode != null) {
          if (movableNode instanceof NotNodeInterface) {
            newStart = movableNode;
          } else if (movableNode instanceof LogicalConditionNodeInterface) {
            LogicalConditionNodeInterface lcnParent = (LogicalConditionNodeInterface) movableNode;
            int index = movableNode.getIndex(child);
            if (index > 0) {
              break;
            } else if (lcnParent.isExplicitlyCreated()) {
              newStart = movableNode;
            }
          }

          child = movableNode;
          movableNode = movableNode.getParent();
        }

        movableNode = newStart;

        // parent is null when the moving unit is the root, and nothing moves.
        TreeNode parent = movableNode.getParent();
        if (parent instanceof NotNodeInterface) {
          return applyMoveUp(parent);
        } else if (parent instanceof LogicalConditionNodeInterface) {
          LogicalConditionNodeInterface lcnParent = (LogicalConditionNodeInterface) parent;
          int index = parent.getIndex(movableNode);
          if (index == 0 && lcnParent.isExplicitlyCreated()) {
              return applyMoveUp(parent);
          }

          TreeNode sibling = null;

          if (index > 0) {
            sibling = parent.getChildAt(index - 1);
          } else {

            // The branch is first in parent, so the previous sibling is looked for one AND/OR
            // level higher, beside the branch that holds parent.
            TreeNode[] path = getPathToLCNParent(parent);
            if (path != null && path.length > 1) {
              parent = path[path.length - 1];
              index = parent.getIndex(path[path.length - 2]);
              if (index > 0) {
                sibling = parent.getChildAt(index - 1);
              }
            }
          }

          // Implicit groups are entered through their last child, so the node swaps with the
          // nearest leaf, NOT or explicit group just before it in reading order.
          while (sibling instanceof LogicalConditionNodeInterface && !((LogicalConditionNodeInterface) sibling).isExplicitlyCreated()) {
            TreeNode[] children = new TreeNode[sibling.getChildCount()];

            for (int i = 0; i < children.length; i++) {
              children[i] = sibling.getChildAt(i);
            }

            sibling = children[children.length - 1];
          }

          // sibling stays null when nothing precedes the node at any level, and false is returned.
          if (sibling != null) {
            MutableTreeNode mMoveNode = getMutableTreeNode(movableNode);
            MutableTreeNode mMovedNode = getMutableTreeNode(sibling);

            return swap(mMoveNode, mMovedNode);
          }
        }
      }
      return false;
    }


    /**
     * Returns parent followed by its ancestors up to and including the nearest AND/OR above it, or
     * null if there is none; parent itself is not tested, so a result always has at least two
     * entries.
     */
    private TreeNode[] getPathToLCNParent(TreeNode parent) {
      TreeNode[] path = null;

      if (parent != null) {
        List nodes = new ArrayList();
        nodes.add(parent);
        while ((parent = parent.getParent()) != null) {
          nodes.add(parent);
          if (parent instanceof LogicalConditionNodeInterface) {
            break;
          }
        }

        if (parent instanceof LogicalConditionNodeInterface) {
          path = new TreeNode[nodes.size()];
          nodes.toArray(path);
        }
      }

      return path;
    }

    protected boolean applyMoveDown(TreeNode node) {
      if (null != node) {
        TreeNode movableNode = node;
        TreeNode newStart = movableNode;
        TreeNode child = movableNode;
        movableNode = movableNode.getParent();

        // Mirrors applyMoveUp: the climb stops where the branch is not last, and implicit groups
        // are entered through their first child.
        while (movableNode != null) {
          if (movableNode instanceof NotNodeInterface) {
            newStart = movableNode;
          } else if (movableNode instanceof LogicalConditionNodeInterface) {
            LogicalConditionNodeInterface lcnParent = (LogicalConditionNodeInterface) movableNode;
            int index = movableNode.getIndex(child);
            if (index < lcnParent.getChildCount() - 1) {
              break;
            } else if (lcnParent.isExplicitlyCreated()) {
              newStart = movableNode;
            }
          }

          child = movableNode;
          movableNode = movableNode.getParent();
        }

        movableNode = newStart;

        TreeNode parent = movableNode.getParent();
        if (parent instanceof NotNodeInterface) {
          return applyMoveDown(parent);
        } else if (parent instanceof LogicalConditionNodeInterface) {
          LogicalConditionNodeInterface lcnParent = (LogicalConditionNodeInterface) parent;
          int index = parent.getIndex(movableNode);
          if (index == (parent.getChildCount() - 1) && lcnParent.isExplicitlyCreated()) {
              return applyMoveDown(parent);
          }

          TreeNode sibling = null;

          if (index < parent.getChildCount() - 1) {
            sibling = parent.getChildAt(index + 1);
          }
          else {

            TreeNode[] path = getPathToLCNParent(parent);
            if (path != null && path.length > 1) {
              parent = path[path.length - 1];
              index = parent.getIndex(path[path.length - 2]);
              if (index < (parent.getChildCount() - 1)) {
                sibling = parent.getChildAt(parent.getIndex(path[path.length - 2])+1);
              }
            }
          }

          while (sibling instanceof LogicalConditionNodeInterface  && !((LogicalConditionNodeInterface) sibling).isExplicitlyCreated()) {
            TreeNode[] children = new TreeNode[sibling.getChildCount()];

            for (int i = 0; i < children.length; i++) {
              children[i] = sibling.getChildAt(i);
            }

            sibling = children[0];
          }

          if (sibling != null) {
            MutableTreeNode mMoveNode = getMutableTreeNode(movableNode);
            MutableTreeNode mMovedNode = getMutableTreeNode(sibling);

            return swap(mMoveNode, mMovedNode);
          }
        }
      }
      return false;
    }

    /** Removes the node from the tree and destroys it.
      * @param node to delete
      */
    protected boolean applyDelete(TreeNode node) {
        boolean result = false;

        if (null != node) {

            // A root node is dropped through setRoot(null); otherwise only its link to the parent
            // is cut before destroy.
            if (null != node.getParent()) {
                MutableTreeNode child = getMutableTreeNode(node);
                removeNodeFromParent(child);
            } else {
                setRoot(null);
            }

            destroy(node);
            result = true;
        }

        return result;
    }


  /**
     * Adds the child to the root of the tree.
     *
     * @param node the node to add
     * @return true if the child was added to the tree, false otherwise
     */
    protected boolean applyAdd(TreeNode node) {
        boolean result = false;

        if (null != node) {
            if (null == root) {
              setRoot(node);
            } else {
                MutableTreeNode mutableRoot = getMutableTreeNode(root);
                MutableTreeNode groupRoot = mutableRoot;
                LogicalConditionNodeInterface lcnRoot = null;
                // For example, an implicit root OR(a,b) plus c gives OR(a, AND(b,c)), since the
                // new node is ANDed with the last alternative only; an implicit root AND(a,b) just
                // gets c appended.
                if (root instanceof LogicalConditionNodeInterface) {
                    lcnRoot = (LogicalConditionNodeInterface) root;
                }

                // The default behavior is AND the child to the selections.
                if (lcnRoot != null && !lcnRoot.isExplicitlyCreated()) {
                    if (lcnRoot != null && lcnRoot.getLogicalCondition() == ConditionalRelationType.OR) {
                        int last = lcnRoot.getChildCount() - 1;
                        FilterLogicBaseNodeInterface lastChild = lcnRoot.getChildLogicNodeAt(last);
                        if (lastChild instanceof LogicalConditionNodeInterface
                            && !((LogicalConditionNodeInterface) lastChild).isExplicitlyCreated()) {
                            groupRoot = getMutableTreeNode(lastChild);
                        } else {
                            groupRoot =
                                    getMutableTreeNode(newLogicalConditionNode(ConditionalRelationType.AND, false));
                            // lastChild enters the new AND before the AND is inserted, since an
                            // empty group fails validation; once lastChild has left the root,
                            // index last equals the child count, so the AND lands at the end.
                            insertNodeInto(getMutableTreeNode(lastChild), groupRoot, 0);
                            insertNodeInto(groupRoot, mutableRoot, last);
                        }
                    }
                }
                else {
                    // otherwise wrap the root in a new AND group
                    groupRoot = getMutableTreeNode(newLogicalConditionNode(ConditionalRelationType.AND, false));
                    // For example, a root test a or an explicit group becomes AND(a, c); the old
                    // root goes into the new group before setRoot so the group passes validation.
                    insertNodeInto(mutableRoot, groupRoot, 0);
                    setRoot(groupRoot);
                }
                // Add logic tree to the AND group
                MutableTreeNode child = getMutableTreeNode(node);
                int childCount = groupRoot.getChildCount();
                insertNodeInto(child, groupRoot, childCount);
            }

            result = true;
        }
        return result;
    }

    /** Groups the nodes from first to last under their common parent.
      */
    protected boolean applyGroup(TreeNode first, TreeNode last, boolean explicitlyCreated) {
        boolean changed = false;

        if (first != last) {
            TreeNode node;
            TreeNode parent;
            // nodes holds the common ancestor and its two children that lead to first and last.
            TreeNode[] nodes = getCommonParentPlus(first, last);
            // if the common parent is a Logical Condition Node
            if (nodes != null && nodes.length == 3) {
                // retrieve some information
                TreeNode common = nodes[0];
                TreeNode leftChild = nodes[1];
                TreeNode rightChild = nodes[2];

                TreeNode leftStart = first;
                TreeNode rightStart = last;
                int lIndex = common.getIndex(leftChild);
                int rIndex = common.getIndex(rightChild);
                // If the selection does not cover all children of common,
                // we have some work to do...
                if (lIndex > 0 || rIndex < (common.getChildCount() - 1)) {
                    // common is cast to a condition node here and again for commonLCN, so first
                    // and last must meet under an AND/OR node.
                    LogicalConditionNodeInterface groupRoot =
                            newLogicalConditionNode(
                                // pass in the common nodes condition (I.e.: if
                                // common is an AND create an AND)
                                ((LogicalConditionNodeInterface) common).getLogicalCondition(),
                                false);
                    MutableTreeNode mParent = getMutableTreeNode(groupRoot);
                    // Moving from rIndex down and inserting each at 0 keeps the order and leaves
                    // lower slots of common unchanged; the group also gets its children before it
                    // is inserted, since an empty group fails validation.
                    for (int i = rIndex; i >= lIndex; i--) {
                        MutableTreeNode newChild = getMutableTreeNode(common.getChildAt(i));
                        insertNodeInto(newChild, mParent, 0);
                    }
                    insertNodeInto(mParent, getMutableTreeNode(common), lIndex);

                    changed = true;
                    common = mParent;
                }

                // Records whether common was already an explicit group before this call; the right
                // pass passes the flag on to the node that ends up enclosing common.
                boolean isInnerGroup = false;

                LogicalConditionNodeInterface commonLCN = (LogicalConditionNodeInterface) common;

                if (commonLCN instanceof LogicalConditionNode) {
                    if (commonLCN.isExplicitlyCreated()) {
                        isInnerGroup = true;
                    }
                    ((LogicalConditionNode) commonLCN).setExplicitlyCreated(explicitlyCreated);
                }

                // if the commonParent is still a logical node
                // Copy each child into a new branch that rolls up to the root,
                // one level at a time, until
                // the common is reached

                // This walks from the common parent to the left-most child
                leftStart = findStartingNodeOnPath(leftStart, leftChild);
                // Both passes start above any explicit group or NOT on the path, so such a unit is
                // moved whole rather than broken up.
                rightStart = findStartingNodeOnPath(rightStart, rightChild);
                MutableTreeNode mParent;


                // Left pass, for example grouping b..d in OR(AND(a,b,c), d): b sits at index 1 of
                // the implicit AND, so b and c move into a new AND at the front of the OR, and the
                // OR moves into the old AND, giving AND(a, OR(AND(b,c), d)) with the OR now
                // explicit.
                for (node = leftStart; node != leftChild; node = parent) {
                    parent = node.getParent();

                    // add some basic logic to pull the children up one level
                    // leaving us with a common since basic filter or a big AND
                    int index = parent.getIndex(node);
                    if (index > 0) {
                        if (parent instanceof LogicalConditionNodeInterface) {
                            if (!((LogicalConditionNodeInterface) parent).isExplicitlyCreated()) {
                                // if we pulled up an OR or AND we should be
                                // just under the common OR otherwise this is
                                // not good... error.
                                LogicalConditionNodeInterface lcn = (LogicalConditionNodeInterface) parent;
                                // A group edge can cut only an implicit AND that sits directly
                                // under an OR common node; any other shape throws AssertionError.
                                if (lcn.getLogicalCondition() != ConditionalRelationType.AND) {
                                    // did we mess up somehow?
                                    throw new AssertionError(lcn.getLogicalCondition());
                                }

                                TreeNode tempNode = lcn.getParent();

                                // verify that we are pulling the child up one
                                // level the the tree
                                if (tempNode == null) {
                                    throw new AssertionError(tempNode);
                                }
                                if (!(tempNode instanceof LogicalConditionNodeInterface)) {
                                    throw new AssertionError(tempNode);
                                }
                                if (tempNode != common) {
                                    throw new AssertionError(tempNode);
                                }
                                if (commonLCN.getLogicalCondition() != ConditionalRelationType.OR) {
                                    throw new AssertionError(commonLCN.getLogicalCondition());
                                }

                                MutableTreeNode mCommon = getMutableTreeNode(common);
                                mParent = getMutableTreeNode(parent);
                                MutableTreeNode mChild = getMutableTreeNode(node);
                                // When node is the AND's last child it moves alone; otherwise node
                                // and every later sibling move together into a new implicit AND.
                                MutableTreeNode newLeftChild = null;
                                MutableTreeNode mcParent = getMutableTreeNode(mCommon.getParent());
                                // Read before the AND is pulled out of common; -1 means common is
                                // the root.
                                int mCommonIndex = (mcParent == null) ? -1 : mcParent.getIndex(mCommon);

                                // if we need to create a new child do it here
                                if (index == parent.getChildCount() - 1) {
                                    newLeftChild = mChild;
                                }
                                else {
                                    newLeftChild =
                                            getMutableTreeNode(newLogicalConditionNode(
                                                lcn.getLogicalCondition(), false));

                                    for (int i = parent.getChildCount() - 1; i >= index; i--) {
                                        MutableTreeNode newChild =
                                                getMutableTreeNode(parent.getChildAt(i));
                                        insertNodeInto(newChild, newLeftChild, 0);
                                    }
                                }

                                // The AND leaves common before common is placed inside it, and
                                // common then follows the siblings that stay, taking node's old
                                // slot.
                                removeNodeFromParent(mParent);
                                insertNodeInto(newLeftChild, mCommon, 0);
                                insertNodeInto(mCommon, mParent, index);

                                if (mcParent == null) {
                                    // Direct assignment: the root changes without setRoot's
                                    // validation or model events.
                                    root = mParent;
                                }
                                else {
                                    insertNodeInto(mParent, mcParent, mCommonIndex);
                                }
                            }
                        }
                    }
                }

                // find right group
                // This walks from the common parent to the right-most child

                for (node = rightStart; node != rightChild; node = parent) {
                    parent = node.getParent();

                    // add some basic logic to pull the children up one level
                    // leaving us with a common since basic filter or a big AND
                    int index = parent.getIndex(node);
                    int count = parent.getChildCount();
                    if (index < (count - 1)) {
                        if (parent instanceof LogicalConditionNodeInterface) {
                            if (!((LogicalConditionNodeInterface) parent).isExplicitlyCreated()) {
                                // if we pulled up an OR or AND we should be
                                // just under the common OR otherwise this is
                                // not good... error.
                                LogicalConditionNodeInterface lcn = (LogicalConditionNodeInterface) parent;
                                if (lcn.getLogicalCondition() != ConditionalRelationType.AND) {
                                    // did we mess up somehow?
                                    throw new AssertionError(lcn.getLogicalCondition());
                                }

                                TreeNode tempNode = lcn.getParent();

                                // verify that we are pulling the child up one
                                // level the the tree
                                if (tempNode == null) {
                                    throw new AssertionError(tempNode);
                                }
                                if (!(tempNode instanceof LogicalConditionNodeInterface)) {
                                    throw new AssertionError(tempNode);
                                }
                                if (tempNode != common) {
                                    throw new AssertionError(tempNode);
                                }
                                if (commonLCN.getLogicalCondition() != ConditionalRelationType.OR) {
                                    throw new AssertionError(commonLCN.getLogicalCondition());
                                }

                                MutableTreeNode mCommon = getMutableTreeNode(common);
                                mParent = getMutableTreeNode(parent);
                                MutableTreeNode mChild = getMutableTreeNode(node);
                                MutableTreeNode newRightChild = null;
                                MutableTreeNode mcParent = getMutableTreeNode(mCommon.getParent());
                                int mCommonIndex = (mcParent == null) ? -1 : mcParent.getIndex(mCommon);

                                // if we need to create a new child do it here
                                if (index == 0) {
                                    newRightChild = mChild;
                                }
                                else {
                                    newRightChild =
                                            getMutableTreeNode(newLogicalConditionNode(
                                                lcn.getLogicalCondition(), false));

                                    // Children 0..index move from the top down into slot 0, so
                                    // their order is kept.
                                    for (int i = index; i >= 0; i--) {
                                        MutableTreeNode newChild =
                                                getMutableTreeNode(parent.getChildAt(i));
                                        insertNodeInto(newChild, newRightChild, 0);
                                    }
                                }

                                removeNodeFromParent(mParent);
                                insertNodeInto(newRightChild, mCommon, mCommon.getChildCount());

                                // Three outcomes: the shortened AND becomes the root; or its
                                // leftover children are appended to an outer node of the same
                                // condition, leaving common in its slot there; or the AND takes
                                // common's slot and common becomes its first child.
                                if (mcParent == null) {
                                    root = mParent;
                                    insertNodeInto(mCommon, mParent, 0);

                                    // If common was already an explicit group, the node that now
                                    // encloses it takes the explicit flag.
                                    if (isInnerGroup && (mParent instanceof LogicalConditionNode)) {
                                        ((LogicalConditionNode) mParent).setExplicitlyCreated(explicitlyCreated);
                                    }
                                } else if ((mcParent instanceof LogicalConditionNodeInterface)
                                           && (((LogicalConditionNodeInterface) mcParent).getLogicalCondition() == lcn.getLogicalCondition())) {
                                    // move the children to the parent then move
                                    // all of the common up below.

                                    TreeNode child;

                                    // Here we move over the children that we
                                    // still need to use in the basic filter.
                                    // That is all the branches of the parent
                                    // that
                                    // will end up below the common in the
                                    // process.
                                    while (mParent.getChildCount() > 0) {
                                        // Each insertNodeInto moves the child out of mParent, so
                                        // reading index 0 repeatedly drains it.
                                        child = mParent.getChildAt(0);

                                        insertNodeInto(getMutableTreeNode(child), mcParent,
                                                mcParent.getChildCount());
                                    }

                                    mParent = null;

                                    if (isInnerGroup && (mcParent instanceof LogicalConditionNode)) {
                                        ((LogicalConditionNode) mcParent).setExplicitlyCreated(explicitlyCreated);
                                    }
                                } else {
                                    insertNodeInto(mParent, mcParent, mCommonIndex);
                                    insertNodeInto(mCommon, mParent, 0);
                                }

                            }
                        }
                    }
                }
            }
        }

        return changed;
    }

    // this walks from the common parent to the child to find the true
    // starting node for the leftNode parsing
    private TreeNode findStartingNodeOnPath(TreeNode start, TreeNode stop) {
        TreeNode parent;
        // Ends at the topmost explicit group or NOT on the way up to stop, stop included, or at
        // start if there is none.
        for (TreeNode node = start; node != stop; node = parent) {
            parent = node.getParent();
            if ((parent instanceof LogicalConditionNodeInterface)
                && ((LogicalConditionNodeInterface) parent).isExplicitlyCreated()) {
                // we have reached a forced group, let start our bounds just
                // below here
                start = parent;
            } else if (parent instanceof NotNodeInterface) {
                // reduce a not node to a child
                start = parent;
            }
        }

        return start;
    }

    /** NoOp if A=B.
      * Otherwise, returns true if the given nodes have a common parent
      * and can be grouped below it.
      */
    @Override
    public boolean canGroup(TreeNode first, TreeNode last) {
        boolean canGroup = false;

        if (first != last) {
            TreeNode[] nodes = getCommonParentPlus(first, last);
            // if the common parent is a Logical Condition Node
            if (nodes != null && nodes.length == 3) {
                // retrieve some information
                TreeNode common = nodes[0];
                TreeNode leftChild = nodes[1];
                TreeNode rightChild = nodes[2];

                int lIndex = common.getIndex(leftChild);
                int rIndex = common.getIndex(rightChild);
                if (lIndex > 0 || rIndex < (common.getChildCount())) {
                    canGroup = true;
                }
            }
        }
        return canGroup;
    }

    // Retrieve the common parent of the 2 given nodes.
    //   If either is null, or
    //     nodes do not have a common parent, then null is returned.
    // If the given nodes have the same parent, that common parent is returned.
    private TreeNode getCommonParent(TreeNode first, TreeNode last) {

        TreeNode common = null;

        if (null != first && null != last) {
            List parents = new ArrayList();
            // The node itself is in the list, so if one node is an ancestor of the other, that
            // node is returned.
            TreeNode firstParent = first;
            while (firstParent != null) {
                parents.add(firstParent);
                firstParent = firstParent.getParent();
            }

            // Correct common root must be contained in first's ancestor list
            //   or the two nodes have no common root:
            TreeNode lastParent = last;
            while (lastParent != null) {
                if (Util.containsInstance(parents, lastParent)) {
                    common = lastParent;
                    break;
                }
                lastParent = lastParent.getParent();
            }
        }

        return common;
    }

  // Retrieve the common parent of the 2 given nodes, followed by the
  //   children of the common parent on the paths to first and last.
  //   If either is null, or
  //     nodes do not have a common parent, then null is returned.
  private TreeNode[] getCommonParentPlus(TreeNode first, TreeNode last) {

    // For example, first b in OR(AND(a,b), c) and last c give parents [b, AND, OR] and result [OR,
    // AND, c]. If last is an ancestor of first, nodes[0] and nodes[2] are last; if first is an
    // ancestor of last, nodes[0] and nodes[1] are first.
    TreeNode[] nodes = null;
    if (null != first && null != last) {
      List parents = new ArrayList();
      TreeNode firstParent = first;
      while (firstParent != null) {
        parents.add(firstParent);
        firstParent = firstParent.getParent();
      }

      // Correct common root must be contained in first's ancestor list
      //   or the two nodes have no common root:
      TreeNode left = last;
      TreeNode lastParent = last;
      while (lastParent != null) {
        int index = Util.indexOfInstance(parents, lastParent);
        if (index >= 0) {
          nodes = new TreeNode[3];
          nodes[0] = lastParent;
          nodes[1] = (index > 0) ? (TreeNode) parents.get(index - 1) : first;
          nodes[2] = left;
          break;
        }
        // left trails one step behind lastParent, so it ends as the common node's child on last's
        // side.
        left = lastParent;
        lastParent = lastParent.getParent();
      }
    }

    return nodes;
  }

    protected boolean applyAnd(TreeNode node, TreeNode sibling) {
        boolean changed = false;

        if (node != null && sibling != null) {
            TreeNode[] nodes = getCommonParentPlus(node, sibling);
            // if the common parent is a Logical Condition Node
            if (nodes != null && nodes.length == 3) {
                // retrieve some information
                TreeNode common = nodes[0];
                TreeNode leftChild = nodes[1];
                TreeNode rightChild = nodes[2];

                if (null != common && common instanceof LogicalConditionNodeInterface) {
                    LogicalConditionNodeInterface lcn_common = (LogicalConditionNodeInterface) common;

                    int lIndex = common.getIndex(leftChild);
                    int rIndex = common.getIndex(rightChild);

                    ConditionalRelationType oldType = lcn_common.getLogicalCondition();

                    boolean consolidate = false;
                    // For example, when the pair spans all of OR(AND(a,b), c), the OR just becomes
                    // an AND and the loop below flattens it to AND(a,b,c).
                    if ((lIndex == 0) && (rIndex == (common.getChildCount() - 1))) {
                        // If a parent group contains the remaining children (any AND containing OR
                        // must be a parent group),
                        //   then this collapses the tree by 1 level.
                        consolidate = true;

                        lcn_common.setLogicalCondition(ConditionalRelationType.AND);
                    }
                    else {

                        LogicalConditionNodeInterface lcnLeft =
                                (LogicalConditionNodeInterface) ((leftChild instanceof LogicalConditionNodeInterface) ? leftChild : null);
                        LogicalConditionNodeInterface lcnRight =
                                (LogicalConditionNodeInterface) ((rightChild instanceof LogicalConditionNodeInterface) ? rightChild : null);

                        // A neighbour that is an implicit AND absorbs the other side, so repeated
                        // ANDs extend one group instead of nesting; explicit groups are never
                        // entered.
                        if (lcnLeft != null && lcnRight != null && !lcnLeft.isExplicitlyCreated()
                            && (lcnLeft.getLogicalCondition() == ConditionalRelationType.AND)
                            && !lcnRight.isExplicitlyCreated()
                            && (lcnRight.getLogicalCondition() == ConditionalRelationType.AND)) {
                            MutableTreeNode mLeftChild = getMutableTreeNode(leftChild);
                            // The right group leaves common first; its children are then moved
                            // from index 0 each time, because each move shortens it.
                            removeNodeFromParent(getMutableTreeNode(rightChild));
                            int size = rightChild.getChildCount();
                            for (int i = 0; i < size; i++) {
                                MutableTreeNode child = getMutableTreeNode(rightChild.getChildAt(0));
                                insertNodeInto(child, mLeftChild, mLeftChild.getChildCount());
                            }
                            rightChild = null;
                        }
                        else if (lcnLeft != null && lcnRight == null
                                 && !lcnLeft.isExplicitlyCreated()
                                 && (lcnLeft.getLogicalCondition() == ConditionalRelationType.AND)) {
                            MutableTreeNode mLeftChild = getMutableTreeNode(leftChild);
                            MutableTreeNode mRightChild = getMutableTreeNode(rightChild);

                            removeNodeFromParent(mRightChild);
                            insertNodeInto(mRightChild, mLeftChild, mLeftChild.getChildCount());
                        }
                        else if (lcnRight != null && lcnLeft == null
                                 && !lcnRight.isExplicitlyCreated()
                                 && (lcnRight.getLogicalCondition() == ConditionalRelationType.AND)) {
                            MutableTreeNode mLeftChild = getMutableTreeNode(leftChild);
                            MutableTreeNode mRightChild = getMutableTreeNode(rightChild);
                            removeNodeFromParent(mLeftChild);
                            insertNodeInto(mLeftChild, mRightChild, 0);
                        }
                        else {
                            // For example, AND on a and b in OR(a,b,c) gives OR(AND(a,b), c); both
                            // leave common before the group goes in at lIndex, so that index is
                            // still valid.
                            LogicalConditionNodeInterface groupRoot =
                                    newLogicalConditionNode(ConditionalRelationType.AND, false);
                            MutableTreeNode mut_group = getMutableTreeNode(groupRoot);
                            insertNodeInto(getMutableTreeNode(leftChild), mut_group, 0);
                            insertNodeInto(getMutableTreeNode(rightChild), mut_group, 1);
                            insertNodeInto(mut_group, getMutableTreeNode(common), lIndex);
                        }
                    }

                    // Flattening runs only if the node was an OR before; its implicit AND children
                    // merge into the new AND.
                    if (consolidate && (oldType == ConditionalRelationType.OR)) {

                        TreeNode child;
                        LogicalConditionNodeInterface lcnChild;
                        // Walks backwards so children hoisted at i do not shift the ones still to
                        // be visited.
                        for (int i = common.getChildCount() - 1; i >= 0; --i) {
                            child = common.getChildAt(i);

                            if (child instanceof LogicalConditionNodeInterface) {
                                lcnChild = (LogicalConditionNodeInterface) child;

                                if (!lcnChild.isExplicitlyCreated()
                                    && (lcnChild.getLogicalCondition() == ConditionalRelationType.AND)) {

                                    MutableTreeNode mCommon =
                                            getMutableTreeNode(common);

                                    removeNodeFromParent(getMutableTreeNode(lcnChild));

                                    for (int j = lcnChild.getChildCount() - 1; j >= 0; j--) {
                                        MutableTreeNode childToMove =
                                                getMutableTreeNode(lcnChild.getChildAt(j));
                                        insertNodeInto(childToMove, mCommon, i);
                                    }
                                }
                            }
                        }
                    }
                    changed = true;
                }
            }
        }
        return changed;
    }

    protected boolean applyOr(TreeNode node, TreeNode sibling) {
        boolean changed = false;

        if (node != null && sibling != null) {
            TreeNode[] nodes = getCommonParentPlus(node, sibling);
            // if the common parent is a Logical Condition Node
            if (nodes != null && nodes.length == 3) {
                // retrieve some information
                TreeNode common = nodes[0];
                TreeNode leftChild = nodes[1];
                TreeNode rightChild = nodes[2];

                if (null != common && common instanceof LogicalConditionNodeInterface) {
                    LogicalConditionNodeInterface lcn_common = (LogicalConditionNodeInterface) common;

                    // Condition for handling Trans-dimensional "selection rules."
                    // - Grab all from start to leftChild, if necessary,
                    //     then move the result in index location of leftChild.
                    // - Grab all from rightChild to end, if necessary,
                    //     then move the result in index location of rightChild.
                    // - Grab all from the new leftChild thru the new rightChild
                    //     at common's next higher level.

                    MutableTreeNode mut_common;
                    int lIndex = Util.getIndexOfChildInstance(common, leftChild);
                    // For example, OR on b and c in AND(a,b,c,d) wraps a,b into AND(a,b), then c,d
                    // into AND(c,d), and turns the common node into an OR: OR(AND(a,b), AND(c,d)),
                    // so AND keeps binding tighter than OR.
                    if (lIndex > 0) {
                        LogicalConditionNode newGroup =
                                new LogicalConditionNode(ConditionalRelationType.AND, false);
                        MutableTreeNode mut_topChild;

                        // Children 0..lIndex, leftChild included, move from the top down so their
                        // order is kept.
                        for (int i = lIndex; i >= 0; i--) {
                            mut_topChild = getMutableTreeNode(common.getChildAt(i));
                            insertNodeInto(mut_topChild, newGroup, 0);
                        }

                        // Now, everything to the leftChild from index 0.
                        // Place the selected group at index 0:
                        mut_common = getMutableTreeNode(common);
                        insertNodeInto(newGroup, mut_common, 0);

                        leftChild = newGroup;
                    }

                    // Read again because the left wrap changed common's children.
                    int rIndex = Util.getIndexOfChildInstance(common, rightChild);
                    int count = common.getChildCount();

                    if (rIndex < (count - 1)) {
                        LogicalConditionNode newGroup =
                                new LogicalConditionNode(ConditionalRelationType.AND, false);
                        MutableTreeNode mut_topChild;

                        // Children rIndex..count-1 move from the end; slot rIndex is free
                        // afterwards, so the new group takes it.
                        for (int i = (count); i > rIndex; i--) {
                            mut_topChild = getMutableTreeNode(common.getChildAt(i - 1));
                            insertNodeInto(mut_topChild, newGroup, 0);
                        }

                        // Now, everything from the rightChild to the end.
                        // Place the selected group at rightChild's index
                        mut_common = getMutableTreeNode(common);
                        insertNodeInto(newGroup, mut_common, rIndex);

                        rightChild = newGroup;
                    }

                    // For example, in OR(x, AND(b,c)) with an implicit AND, OR on b and c lifts b
                    // and c into the outer OR, giving OR(x,b,c), and the AND is destroyed instead
                    // of becoming an OR nested in an OR.
                    TreeNode parent = common.getParent();
                    LogicalConditionNodeInterface lcn_parent =
                            parent instanceof LogicalConditionNodeInterface
                            ? (LogicalConditionNodeInterface) parent
                            : null;

                    // If new condition (OR) is to fall in line with existing
                    //   condition, then render them inline,
                    //   and do NOT apply OR to the common branch.
                    if ((!lcn_common.isExplicitlyCreated()) && (lcn_parent != null)
                        && (lcn_parent.getLogicalCondition() == ConditionalRelationType.OR)) {

                        int index = Util.getIndexOfChildInstance(parent, common);
                        removeNodeFromParent(getMutableTreeNode(common));
                        MutableTreeNode mut_parent = getMutableTreeNode(parent);
                        // Inserting each child at the same index, starting from the last, keeps
                        // their order in the parent.
                        for (int i = common.getChildCount(); i > 0; i--) {
                            MutableTreeNode child = getMutableTreeNode(common.getChildAt(i - 1));
                            insertNodeInto(child, mut_parent, index);
                        }

                        destroy(common);
                    } else {
                        lcn_common.setLogicalCondition(ConditionalRelationType.OR);
                    }
                    changed = true;
                }
            }
        }
        return changed;
    }

    public void printTree() {
        TreeUtil.printTree((FilterLogicBaseNodeInterface) root);
    }

    protected void replaceNode(TreeNode oldNode, TreeNode node) {
      TreeNode parent = oldNode.getParent();

      if (parent == null) {
        setRoot(node);
        destroy(oldNode);
      } else {
        int i = parent.getIndex(oldNode);
        removeNodeFromParent(getMutableTreeNode(oldNode));
        insertNodeInto(getMutableTreeNode(node), getMutableTreeNode(parent), i);
      }
    }

    /**
     * Removes the nodes from the tree. This code preserves groups and
     * structure.
     *
     * @param node
     * @return the last node removed or reduced, or null if the node's
     *         group root is not a filter logic node
     */
    protected FilterLogicBaseNodeInterface removeNode(FilterLogicBaseNodeInterface node) {
      if (node != null) {
        // The whole outermost explicit group holding node is removed, not just node; an ungrouped
        // node is removed by itself.
        TreeNode groupRoot = getOuterMostGroupRoot(node);
        if (!(groupRoot instanceof FilterLogicBaseNodeInterface)) {
          return null;
        }
        node = (FilterLogicBaseNodeInterface) groupRoot;

        FilterLogicBaseNodeInterface parent = removeNodeFromTree(node);

        // Simplify logic from root to leaf over this node to avoid needless
        // groups!
        if (parent instanceof NotNodeInterface) {
          // A NOT left without its child is removed too.
          parent = removeNodeFromTree(parent);
        }

        if (parent instanceof LogicalConditionNodeInterface) {
          LogicalConditionNodeInterface lcnParent = (LogicalConditionNodeInterface) parent;
          if (lcnParent.isExplicitlyCreated()) {
            parent = removeNodeFromTree(parent);
          }
        }
        
        FilterLogicBaseNodeInterface child;
        
        // Walking up: an empty NOT is removed, a group with one child is replaced by that child,
        // an empty group is removed, and a group with two or more children ends the walk.
        while (parent != null) {
          if (parent instanceof NotNodeInterface) {
            if (parent.getChildCount() == 0) {
              node = parent;
              parent = removeNodeFromTree(node);
            } else {
              parent = (FilterLogicBaseNodeInterface) parent.getParentLogicNode();
            }
          } else if (parent instanceof LogicalConditionNode) {
            // Reduce a group of 2 by replacing group with single child or
            // removing empty group.
            // Leave a group with more than one child groupped:
            int count = parent.getChildCount();
            if (count < 2) {
              node = parent;
              if (count > 0) {
                child = node.getChildLogicNodeAt(0);

                // parent moves to the grandparent so the walk continues above the collapsed group.
                parent = (FilterLogicBaseNodeInterface) node.getParentLogicNode();
                MutableTreeNode mut_child = getMutableTreeNode(child);
                // The child is detached first so the group can be removed and destroyed without
                // it, and so it has no parent when it becomes the root.
                removeNodeFromParent(mut_child);
                if (null == parent) {
                  removeNodeFromTree(node);
                  setRoot(child);
                } else {
                  int i = parent.getIndex(node);
                  removeNodeFromParent(getMutableTreeNode(node));
                  insertNodeInto(mut_child, getMutableTreeNode(parent), i);

                  destroy(node);
                }
              } else {
                parent = removeNodeFromTree(node);
              }
            } else {
                parent = null;
            }
          } else {
            parent = (FilterLogicBaseNodeInterface) parent.getParentLogicNode();
          }
        }
      }

      // Returns the last node removed or collapsed, not necessarily the node passed in.
      return node;
    }

    private FilterLogicBaseNodeInterface removeNodeFromTree(FilterLogicBaseNodeInterface node) {
      // Returns the former parent, or null when node was the root and the tree is now empty; node
      // is disposed either way.
      FilterLogicBaseNodeInterface parent = (FilterLogicBaseNodeInterface) node.getParentLogicNode();
      
      if (parent != null) {
        removeNodeFromParent(getMutableTreeNode(node));
      } else {
        setRoot(null);
      }

      destroy(node);

      return parent;
    }

    public ConditionalRelationType getConditionalRelationType(TreeNode node, TreeNode sibling) {
      ConditionalRelationType type = null;

      if (node != null && sibling != null) {
        // Null when either node is null or their nearest common ancestor is not an AND/OR.
        TreeNode common = getCommonParent(node, sibling);
        if (null != common && common instanceof LogicalConditionNodeInterface) {
          LogicalConditionNodeInterface lcn_common = (LogicalConditionNodeInterface) common;
          type = lcn_common.getLogicalCondition();
        }
      }

      return type;
    }

    // This does a 2-pass clone:
    //   - The new tree's root is used to create the new copy.
    //   - Each node is cloned, then the node reference graph is built
    //     by adding a clone of each child.
    //   - Final output is a tree with new references.
    @Override
    public FilterLogicTreeInterface copy() {
      // The copy always starts modifiable with standardization on, whatever this tree's settings;
      // its root is set afterwards, so it is neither simplified nor re-marked.
      DefaultFilterLogicTree copy = new DefaultFilterLogicTree();
  
      AbstractFilterLogicBaseNode myRoot = (AbstractFilterLogicBaseNode) getRoot();
      AbstractFilterLogicBaseNode newRoot = null;
      if (myRoot == null) {
        newRoot = null;
      } else {
        newRoot = (AbstractFilterLogicBaseNode) myRoot.clone();
        // copyChildren adds a clone for each original child, so any children clone() brought along
        // would appear twice.
        copyChildren(myRoot, newRoot);
      }
  
      // setRoot validates, so a tree failing validateNodeTypes yields an empty copy.
      copy.setRoot(newRoot);
  
      return copy;
    }

    protected void copyChildren(AbstractFilterLogicBaseNode parent) {
      if (parent != null) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
          AbstractFilterLogicBaseNode child =
              (AbstractFilterLogicBaseNode) parent.getChildLogicNodeAt(i);
  
          if (child != null) {
            AbstractFilterLogicBaseNode copy = (AbstractFilterLogicBaseNode) child.clone();
            parent.add(copy);
  
            copyChildren(copy);
          }
        }
      }
    }

    private void copyChildren(AbstractFilterLogicBaseNode original, AbstractFilterLogicBaseNode parent) {
      if (original != null && parent != null) {
        int childCount = original.getChildCount();
        for (int i = 0; i < childCount; i++) {
          AbstractFilterLogicBaseNode child =
              (AbstractFilterLogicBaseNode) original.getChildLogicNodeAt(i);

          if (child != null) {
            AbstractFilterLogicBaseNode copy = (AbstractFilterLogicBaseNode) child.clone();
            parent.add(copy);

            copyChildren(child, copy);
          }
        }
      }
    }

  private boolean markGroupsUsingBooleanLogic(TreeNode treeRoot) {
    return markGroupsUsingBooleanLogic(treeRoot, false);
  }


  /** Applies boolean logic rules to the treeRoot (and all descendants):
      * - a condition node below a NOT, below a parent of the same type,
      *   or an OR below an AND is marked as explicitly created;
      *   other non-root condition nodes are not.
      *
      * @param compoundFilterFlag if true, the last child of a parent
      *         of the same type is not marked as explicitly created;
      *         if false, then ignored
      */
    @SuppressWarnings("unchecked")
    private boolean markGroupsUsingBooleanLogic(TreeNode treeRoot, boolean compoundFilterFlag)
    {
        boolean changed = false;

        if (treeRoot != null) {
            // A stack replaces recursion, so deep trees do not deepen the call stack; visiting
            // order does not matter because each flag depends only on the parent's condition and
            // child count, which marking never changes.
            Stack kids = new Stack();
            kids.push(treeRoot);
            LogicalConditionNode lcn;
            while (!kids.isEmpty()) {
                TreeNode node = (TreeNode) kids.pop();
                if (node instanceof LogicalConditionNode) {
                    lcn = (LogicalConditionNode) node;
                    boolean target;
                    TreeNode parent = node.getParent();
                    if (parent == null) {
                        // the root keeps its current setting
                        target = lcn.isExplicitlyCreated();
                    } else if (parent instanceof NotNodeInterface) {
                        target = true;
                    } else if (parent instanceof LogicalConditionNodeInterface) {
                        LogicalConditionNodeInterface lcnParent =
                                (LogicalConditionNodeInterface) parent;
                        ConditionalRelationType lcnType = lcn.getLogicalCondition();
                        if (lcnType == lcnParent.getLogicalCondition()) {
                            int count = lcnParent.getChildCount();
                            // For example, with compoundFilterFlag, AND(x, AND(y,z)) leaves the
                            // inner AND implicit because it is the last child, while AND(AND(y,z),
                            // x) marks it explicit.
                            if (compoundFilterFlag && (count > 1)
                                  && (lcnParent.getChildAt(count - 1) == lcn))
                            {
                                target = false;
                            } else {
                                target = true;
                            }
                        } else if ((ConditionalRelationType.OR == lcnType)
                                   && (ConditionalRelationType.AND == lcnParent
                                       .getLogicalCondition()))
                        {
                            target = true;
                        } else {
                            target = false;
                        }
                    } else {
                        // An AND/OR below any other node type is marked implicit.
                        target = false;
                    }

                    if (lcn.isExplicitlyCreated() != target) {
                        lcn.setExplicitlyCreated(target);
                        changed = true;
                    }
                }

                int size = node.getChildCount();
                for (int i = 0; i < size; i++) {
                  kids.push(node.getChildAt(i));
                }
            }
        }

        return changed;
    }

    private void writeObject(ObjectOutputStream s) throws IOException {
        Vector values = new Vector();

        // The write order must match readObject: default fields, the Boolean modifiable, then the
        // Vector.
        s.defaultWriteObject();

        // Save the modifiable property.
        s.writeObject(new Boolean(modifiable));

        // Keep track of the Serializable root, and throw
        // it away if need be.
        if ((root != null) && (root instanceof Serializable)) {
            // A non-serializable root is left out and the Vector stays empty.
            values.addElement("root");
            values.addElement(root);
        }

        // Save the root entry, if any.
        s.writeObject(values);
    }

    private void readObject(ObjectInputStream s) throws IOException,
            ClassNotFoundException
    {
        s.defaultReadObject();

        // Retrieve the modifiable property.
        Boolean isModifiable = (Boolean) s.readObject();
        modifiable = isModifiable;

        // Pick off the root from the serialized vector.

        Vector values = (Vector) s.readObject();
        int indexCounter = 0;
        int maxCounter = values.size();

        // The "root" tag marks the next element as the root; an empty Vector leaves root
        // unchanged.
        if ((indexCounter < maxCounter) &&
            (values.elementAt(indexCounter)).equals("root"))
        {
            indexCounter++;
            root = (TreeNode) values.elementAt(indexCounter);
            indexCounter++;
        }
    }

    public void setQueryStandardization(boolean value) {
      // Only later add calls are affected; the current tree is not re-marked.
      if (markGroups != value) {
        markGroups = value;
      }
    }
    
    public boolean getQueryStandardization() {
      return markGroups;
    }

}

package com.ralnoro.visuals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.Serializable;
import java.util.Vector;

/**
RowLayout is the layout manager for the
ScrollContainer. Normally, this layout manager
is not used directly, as it works in conjunction
with the ScrollContainer class.  However,
properties such as justification, fill-from, 
orientation and margins, that the ScrollContainer
contains, are actually set in the RowLayout.
Therefore, after obtaining the layout object, via the 
ScrollContainer's getLayout method, you can change these properties
that affect the rendering of the ScrollContainer.
<BR><BR>

Vector getRowStartPositions() and int getRowCount() are maintained
and updated by the RowLayout to track the location of each row
and total row count.<BR><BR>

 ***/
public class RowLayout 
						implements LayoutManager2, Direction, Sizing, 
														Justification, Serializable {

	static final long serialVersionUID = -5775922319625941510L;

	/**
		Represents no justification (left justified if MULTIROW)
	**/ 		
	public static final int NONE = 0;
	/**
		Aligns the left components vertically if justification
		= LEFT and orientation = LEFT or RIGHT.
		Aligns the top components horizontally if justification
		= LEFT and orientation = TOP or BOTTOM.
	**/
	public static final int TOP = 4;
	
	public static final int BOTTOM = 8;
	
	public static final int LEFT = 1;
	
	public static final int RIGHT = 2;
	
	int rightMargin;
	
	int leftMargin;
	
	int topMargin;
	
	int bottomMargin;
	
	int spacing;
	
	int rowSpacing;
	
	int compSizing;
	
	int justification;
	
	int orientation;
	
	int fillFrom;
	
	int rowStyle;
	
	int rowHeight;
	
	int firstGroup;
	
	int firstRow;
	
	int rowCount;
	
	int prevStartIndex;
	
	int startIndex;
	
	int endIndex;
	
	int thresholdCount;
	
	// The groups of components, in constraint order
	Vector groups;
	
	// Positions of each row start
	Vector rowStartPositions;

	Group allGroups;
	
	Dimension componentSize;
	
	/**
		Static index into layout array.  If a group is added to the RowLayout using
		with a constraint equal to NONE, then the components in this group are viewable
		when the container is in SINGLEROW.
	**/
	public static final int SINGLEROW = 0;
	
	/**
		Static index into layout array.  If a group is added to the RowLayout using
		a constraint equal to MULTIROW, then the components in this group are viewable
		when the container is in MULTIROW.
	**/
	public static final int MULTIROW = 1;

	/**
		Constructs a horizontal RowLayout with margins and spacings
		equal to zero.
	**/
	public RowLayout() {
		this(0, LEFT, TOP, 6, 0, 0, 0, 0, 0, 0, 0);
	}
	
	/**
		Constructs a RowLayout with the specified:<BR>
		<UL>
		<LI> Sizing
		<LI> Justification
		<LI> Orientation
		<LI> Side to start filling in components
		<LI> Row style - single or multi-row
		<LI> Spacing between components (within a row)
		<LI> Spacing between rows
		</UL>
	**/
	public RowLayout(int sizing, int just, int orient, int fill,
				int style, int compSpacing, int rSpacing) {
		
		this(sizing, just, orient, fill, style, compSpacing, 
					rSpacing, 0, 0, 0, 0);
	}
	
	/**
		Constructs a RowLayout with the specified:<BR>
		<UL>
		<LI> Sizing
		<LI> Justification
		<LI> Orientation
		<LI> Side to start filling in components
		<LI> Row style - single or multi-row
		<LI> Spacing between components
		<LI> Spacing between rows
		<LI> Right margin
		<LI> Left margin
		<LI> Top margin
		<LI> Bottom margin
		</UL>
	**/
	public RowLayout(int sizing, int just, int orient, int fill,
					int style, int compSpacing, int rSpacing,
					int right, int left, int top, int bottom) {

		rightMargin = right;
		leftMargin = left;
		topMargin = top;
		bottomMargin = bottom;
		
		spacing = compSpacing;
		rowSpacing = rSpacing;
		compSizing = sizing;
		justification = just;	
		orientation = orient;
		fillFrom = fill;
		rowStyle = style;
		startIndex = 0;
		endIndex = 0;
		firstRow = 0;
		rowCount = 1;

		rowStartPositions = new Vector();
		groups = new Vector();
		allGroups = new Group();
		componentSize = new Dimension();
		
		//number of components per group counted by preferredLayoutSize
		thresholdCount = 2;
	}
	
	public int getStartIndex() {
		return startIndex;
	}
	
	public int getEndIndex() {
		return endIndex;
	}
	
	/**
		Returns the component size of all the components in RowLayout.
	**/
	public Dimension getComponentSize() {
		return componentSize;
	}

	protected Dimension getMaximumSize() {
		int ncomponents = allGroups.components.size();
		Dimension maxSize = new Dimension(0, 0);
	
		if (compSizing == 1 && componentSize != null) {
			return new Dimension(componentSize);
		}
		
		for (int i = 0 ; i < ncomponents ; i++) {
			Component comp = (Component)allGroups.components.elementAt(i);
			Dimension d = comp.getMinimumSize();
			if (maxSize.width < d.width) maxSize.width = d.width;
			if (maxSize.height < d.height) maxSize.height = d.height;
		}
		
		return maxSize;
	}
	
	public int getFillFrom() {
		return fillFrom;
	}
	
	public int getJustification() {
		return justification;
	}
	
	public int getBottomMargin() {
		return bottomMargin;
	}
	
	public int getLeftMargin() {
		return leftMargin;
	}
	
	public int getRightMargin() {
		return rightMargin;
	}
	
	public int getTopMargin() {
		return topMargin;
	}
	
	public int getOrientation() {
		return orientation;
	}
	

	/**
		Returns the group index of the components added.  Component comp
		resides in the group index returned.
		Returns zero if the component is not
		found.
	**/
	public int getGroupIndex(Component comp) {
		for (int i = 0 ; i < groups.size() ; i++) {
			Group grp = (Group)groups.elementAt(i);
			if (grp.components.contains(comp)) {
				return i;
			}
		}
		return 0;
	}
	
	public int getRowIndex(int grpIndex, int tabIndex) {
		Group grp = (Group)groups.elementAt(grpIndex);
		for (int i = 0 ; i < grp.rows.size() ; i++) {
			Row row = (Row)grp.rows.elementAt(i);
			if (row.start <= tabIndex && row.end > tabIndex) {
				return i;
			}
		}
		return -1;
	}
	
	/**
		Returns the vector of components in a group;
		ordered according to index, as specified by the
		addLayoutComponent addmethod.
	**/
	public Vector getGroup(int index) {
		Group group = (Group)groups.elementAt(index);
		return group.components;
	}
	
	/**
		Returns the number of groups in the Layout Manager.
		Since the layout manager builds an array list of 
		every group added, the group count can have an index
		range between 0 and groupCount - 1.
	**/
	public int getGroupCount() {
		return groups.size();
	}
	
	/**
		Returns a vector of all components
	**/
	public Vector getAllGroups() {
		if (rowStyle != MULTIROW) return new Vector(allGroups.components);
		Vector grps = new Vector();
		for (int i = 0 ; i < groups.size() ; i++) {
			if (i != firstGroup) {
				Group grp = (Group)groups.elementAt(i); 
				for (int j = 0 ; j < grp.components.size() ; j++) {		
					grps.addElement(grp.components.elementAt(j));
				}
			} 
		}
		
		Group group = (Group)groups.elementAt(firstGroup);
		Row row = (Row)group.rows.elementAt(firstRow);
		Vector rowComponents = new Vector();
		for (int i = group.components.size() - 1 ; i >= 0 ; i--) {
			if (row.start <= i && row.end > i) {
				rowComponents.addElement(group.components.elementAt(i));
			} else {
				grps.insertElementAt(group.components.elementAt(i), 0);
			}
		}
		
		for (int i = 0 ; i < rowComponents.size() ; i++) {				
			grps.insertElementAt(rowComponents.elementAt(i), 0);
		}
		
		return grps;
	}
	
	/**
		Returns the row count for a specific group.
	**/
	public int getRowCount(int grpIndex) {
		Group grp = (Group)groups.elementAt(grpIndex);
		return grp.rows.size();
	}
	
	/**
		Returns the row height computed during the last
		layout of the container.
	**/
	public int getRowHeight() {
		return rowHeight;
	}
	
	public int getRowSpacing() {
		return rowSpacing;
	}
	
	public Vector getRowStartPositions() {
		return rowStartPositions;
	}
	
	public int getRowStyle() {
		return rowStyle;
	}
	
	public int getSizing() {
		return compSizing;
	}
	
	public int getSpacing() {
		return spacing;
	}
	
	/**
		If the component size is set to FIXED in the compSizing
		class, then when getMaximumSize() is invoked, the dimension
		specified here will be the maximum size returned.<BR><BR>
		If the newSize parameter were null, then this method would
		return null as well.  By default, the componentSize is
		listed as 0 x 0.
	**/
	public Dimension setComponentSize(Dimension newSize) {
		if (newSize == null) {
			componentSize = null;
		} else if (componentSize == null) {			
			componentSize = new Dimension(newSize);
		} else {
			componentSize.width = newSize.width;
			componentSize.height = newSize.height;
		}
		return componentSize;
	}
	
	public void setFillFrom(int fill) {
		fillFrom = fill;
	}
	
	/**
		Sets the margin between the top of the container
		& the components within the parent container
		in pixels.
	**/
	public void setTopMargin(int margin) {
		topMargin = margin;	
	}
	
	/**
		Sets the margin between the bottom of the container
		& the components within the parent container
		in pixels.
	**/
	public void setBottomMargin(int margin) {
		bottomMargin = margin;	
	}
	
	/**
		Sets the margin between the right of the container
		& the components within the parent container
		in pixels.
	**/
	public void setRightMargin(int margin) {
		rightMargin = margin;	
	}
	
	/**
		Sets the margin between the left of the container
		& the components within the parent container
		in pixels.
	**/
	public void setLeftMargin(int margin) {
		leftMargin = margin;	
	}
	
	public void setJustification(int just) {
		justification = just;
	}
	
	/**
		Sets the orientation
	**/
	public void setOrientation(int orient) {
		orientation = orient;
	}
	
	public void setRowStyle(int style) {
		rowStyle = style;
	}
	
	public void setRowSpacing(int gap) {
		rowSpacing = gap;
	}
	
	public void setFirstGroup(int index) {
		firstGroup = index;
	}
	
	public void setFirstRow(int index) {
		firstRow = index;
	}
	
	public void setSizing(int sizing) {
		compSizing = sizing;
	}
	
	public void setSpacing(int gap) {
		spacing = gap;
	}
	
	/**
		Returns true if the currently viewable rows can be
		decremented.
	**/
	public boolean isDecrementable() {
		int ncomponents = allGroups.components.size();
		for (int i = startIndex - 1 ; i >= 0 ; i--) {
			if (startIndex < ncomponents) {
				Component comp = (Component)allGroups.components.elementAt(i);
				if (comp.isVisible()) return true;
			}
		}
		return false;
	}
	
	/**
		Returns true if the row is incrementable.
	**/
	public boolean isIncrementable() {
		int ncomponents = allGroups.components.size();
		
		for (int i = endIndex + 1 ; i < ncomponents ; i++) {
			Component comp = (Component)allGroups.components.elementAt(i);
			if (comp.isVisible()) return true;
		}
		return false;
	}
	
	/**
		Increments the index to point to
		the first component of the next row.
		
	**/
	public void incrementStartIndex() {
		int ncomponents = allGroups.components.size();
		boolean incrementTwice = true;
		
		if (((Component)allGroups.components.elementAt(startIndex)).isVisible()) 
			incrementTwice = false;
		
		for (int i = startIndex+1 ; i < ncomponents ; i++) {
			Component comp = (Component)allGroups.components.elementAt(i);
			if ((comp.isVisible()) && (!incrementTwice)) {
				startIndex = i;
				return;
			} else if ((comp.isVisible()) && (incrementTwice)) {
				incrementTwice = false;
			}
		}
		
		if (startIndex + 1  < ncomponents) {
			startIndex++;
		}
	}
	
	/**
		Increments the index to point to
		the last component of the next row.
		
	**/
	public void incrementEndIndex() {
		
		int ncomponents = allGroups.components.size();
		
		if ((endIndex + 1 >= ncomponents) || (endIndex < 0)) return;
		
		Component currentEndComponent = (Component)allGroups.components.elementAt(endIndex);
		Component nextComponent = (Component)allGroups.components.elementAt(endIndex + 1);
		Container parent = currentEndComponent.getParent();
		
		if (parent == null) return;
		
		Insets insets = parent.getInsets();
		Dimension availSize = new Dimension();
		Dimension parentSize = parent.getSize();
		availSize.height = parentSize.height - insets.top - insets.bottom - topMargin - bottomMargin;
		availSize.width = parentSize.width - insets.left - insets.right - leftMargin - rightMargin;

		Rectangle bounds = currentEndComponent.getBounds();
		int startWidth = availSize.width - (bounds.x + bounds.width);
		int startHeight = availSize.height - (bounds.y + bounds.height);
		Dimension nextCompSize = nextComponent.getPreferredSize();
		if (compSizing == 1)
			nextCompSize = componentSize;
		
		Dimension startSize = new Dimension(startWidth, startHeight);
		
		for (int i = startIndex ; i < endIndex + 1 ; i++) {
			Component comp = (Component)allGroups.components.elementAt(i);
			Dimension compDimension = comp.getPreferredSize();
			
			if (compSizing == 1) {
				compDimension = componentSize;
			}
	
			if (comp.isVisible()) {
				startSize.width+= compDimension.width + spacing;
				startSize.height += compDimension.height + spacing;
			}
		
			if (((orientation == TOP) || (orientation == BOTTOM)) && (nextCompSize.width <= startSize.width)) {
				startIndex = i+1;
				endIndex++;
				return;			
			} else if ((orientation == LEFT || orientation == RIGHT) && 
						(nextCompSize.height <= startSize.height)) {
				startIndex = i+1;
				endIndex++;
				return;			
			}
		}
	
		startIndex = endIndex + 1;
		endIndex++;
		return;		
	}
	
	/**
		Decrements the index to point to
		the first component of the previous row.
	**/
	public void decrementStartIndex() {
		boolean decrementTwice = true;
		
		if (((Component)allGroups.components.elementAt(startIndex)).isVisible()) 
			decrementTwice = false;
					
		for (int i = startIndex-1 ; i >= 0 ; i--) {
			Component comp = (Component)allGroups.components.elementAt(i);
			if ((comp.isVisible()) && (!decrementTwice)) {
				startIndex = i;
				return;
			} else if ((comp.isVisible()) && (decrementTwice)) {
				decrementTwice = false;
			}
		}
		
		if (startIndex > 0) {
			startIndex--;
		}
	}
	
	public void setStartIndex(int index) {
		startIndex = index;
		if (startIndex >= allGroups.components.size() ||
			startIndex < 0)
			startIndex = 0;
	}
	
	/**
		Reorders the components of each group to match
		their order within the parent container.
	**/
	public void reorderComponents(Container parent) {
		synchronized(parent.getTreeLock()) {
			int size = allGroups.components.size();
		
			if (size <= 0) return;
			
			Component comp = (Component)allGroups.components.elementAt(0);
		
			if (comp.getParent() != parent) return;
			
			Vector newGroups = new Vector();
			Group newAllGroups = new Group();
			
			for (int i = 0 ; i < groups.size() ; i++) {
				newGroups.addElement(new Group());
			}
			Component[] comps = parent.getComponents();
			for (int i = 0 ; i < comps.length ; i++) {
				if (allGroups.components.contains(comps[i])) {
					newAllGroups.components.addElement(comps[i]);
					for (int j = 0 ; j < groups.size() ; j++) {
						if (((Group)groups.elementAt(j)).components.contains(comps[i])) {
							((Group)groups.elementAt(j)).components.removeElement(comps[i]);
							((Group)newGroups.elementAt(j)).components.addElement(comps[i]);
							break;
						}
					}
				}
			}
			allGroups.removeAllElements();
			allGroups = newAllGroups;
			groups.removeAllElements();
			groups = newGroups;
		}
	}
	
	public void addLayoutComponent(Component comp, Object constraints) {
		synchronized(comp.getTreeLock()) {
			if (constraints != null && !(constraints instanceof String) && 
				!(constraints instanceof Integer)) {
				throw new IllegalArgumentException("cannot add to layout: constraint must be a String or Integer type (or null)");
			}
			Integer idx;
			if (constraints == null) {
				idx = new Integer(0);
			}
			else if (constraints instanceof String) {
				idx = new Integer((String) constraints);
			}
			else {
				idx = (Integer) constraints;
			}
			int index = idx.intValue();
					
			if (index >= 0) {
				while (index >= groups.size()) {
					groups.addElement(new Group());
				}
				((Group)groups.elementAt(index)).components.addElement(comp);
				allGroups.components.addElement(comp);
			}
		}
	}
	/**
		Adds the component to the RowLayout.  Components added
		under a constraint (Group) of NONE are viewable when a
		container is in SINGLEROW mode.  Components added
		to the RowLayout under a constraint of MULTIROW are viewable when the 
		container is in MULTIROW mode.
	**/
	public void addLayoutComponent(String group, Component comp) {
		addLayoutComponent(comp, group);
	}
	
	
	/**
		Removes a component from the RowLayout.
	**/
	public void removeLayoutComponent(Component comp) {
		synchronized(comp.getTreeLock()) {
			for (int i = 0 ; i < groups.size() ; i++) {
				Group grp = (Group)groups.elementAt(i);
				if (grp.components.contains(comp)) {
					allGroups.components.removeElement(comp);
					grp.components.removeElement(comp);
					if (grp.components.size() == 0) {
						groups.removeElement(grp);
					}
					break;
				}
			}
		}
	}
	
	/**
		Returns the maximum size that the container
		can be set to.
	**/
	public Dimension maximumLayoutSize(Container target) {
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}
	
	/**
		Returns 0.5 centered alignment.  This method is required
		for the LayoutManager2 interface.
	**/
	public float getLayoutAlignmentX(Container parent) {
		return 0.5f;
	}

	public float getLayoutAlignmentY(Container parent) {
		return 0.5f;
	}

	public void invalidateLayout(Container target) {
	}

	public int getThresholdCount() {
		return thresholdCount;
	}
	
	public void setThresholdCount(int number) {
		thresholdCount = number;
	}
	
	/**
		Returns the preferred layout size.  If the layout manager
		has viewable components, then the righthand side of
		each component is measured to specify the preferred layout size.
	**/
	public Dimension preferredLayoutSize(Container parent) {
		synchronized(parent.getTreeLock()) {
			Insets insets = parent.getInsets();
			int ncomponents = allGroups.components.size();
	
			if (ncomponents == 0) {
				return new Dimension(0, 0);
			} else {
				int marginWidth = insets.left + insets.right + leftMargin + rightMargin;
				int marginHeight = insets.top + insets.bottom + topMargin + bottomMargin;
		
				int preferredWidth = 0;
				int preferredHeight = 0;
				int groupHeight = 0;
				int groupWidth = 0;
				Dimension preferredSize = new Dimension();
				Dimension maxSize = getMaximumSize();
				Dimension d = maxSize;
				for (int i = 0 ; i < groups.size() ; i++) {
					Group grp = (Group)groups.elementAt(i);
					int tCount = thresholdCount;
					if (thresholdCount == -1)
						tCount = grp.components.size();
				
					for (int j = 0 ; 
						(j < grp.components.size()) && (j < tCount) ; 
						j++) {
					
						Component comp = (Component)grp.components.elementAt(j);
						if (compSizing == NONE) {
							d = comp.getPreferredSize();
						}
						if (comp.isVisible()) {
							if ((orientation != LEFT) && (orientation != RIGHT)) {
								groupWidth = groupWidth + d.width + spacing;
								if (d.height > groupHeight) groupHeight = d.height;
							} else {
								groupHeight = groupHeight + d.height + spacing;
								if (d.width > groupWidth) groupWidth = d.width;
							}							
						}
					}
					
					if (groupHeight < maxSize.height) groupHeight = maxSize.height;
					if (groupWidth < maxSize.width) groupWidth = maxSize.width;
					
					if (rowStyle == MULTIROW) {
						if ((orientation != LEFT) && (orientation != RIGHT)) {
							if (groupWidth > preferredWidth) {
								//subtract out extra space added to the last component
								preferredWidth = groupWidth - spacing;
							}
							groupWidth = 0;
						} else {
							if (groupHeight > preferredHeight) {
								//subtract out extra space added to the last component
								preferredHeight = groupHeight - spacing;
							}
							groupHeight = 0;
						}
						
					}
				}
				int rows = 1;
				if (rowStyle == MULTIROW) {
					rows = rowCount;		
				} else {
					
					if ((orientation != LEFT) && (orientation != RIGHT)) {
						preferredWidth = marginWidth + groupWidth - spacing; //subtract out extra space added to each component
					} else {
						preferredHeight = marginHeight + groupHeight - spacing;
					}					
				}
				
				if ((orientation != LEFT) && (orientation != RIGHT)) {
					preferredSize.width = preferredWidth;
					preferredSize.height = preferredHeight + (groupHeight * rows);
				} else {
					preferredSize.width = preferredWidth + (groupWidth * rows);
					preferredSize.height = preferredHeight;
				}
				if (preferredSize.width <= 0) preferredSize.width = 1;
				if (preferredSize.height <= 0) preferredSize.height = 1;
				return preferredSize;
			}
		}
	}
	
	/**
		Returns the specified size required to lay out the container.
		The size is calculated using the largest component in the container.
	**/
	public  Dimension minimumLayoutSize(Container parent) {
		synchronized(parent.getTreeLock()) {
			Insets insets = parent.getInsets();
			Dimension max = getMaximumSize();
			max.width += insets.left + insets.right;
			max.height += insets.top + insets.bottom;
			return new Dimension(max.width, max.height);
		}
	}
	
	private int getRowCount(	Dimension availSize, Dimension maxSize, 
									int ncomponents) {
		int rowCount = 0;
		int availLength = 0;
		
		if ((orientation != LEFT) && (orientation != RIGHT)) {
			availLength = availSize.width;
		} else {
			availLength = availSize.height;
		}
		
		Dimension compSize = maxSize;
	
		if (rowStyle != MULTIROW) {
			int total = 0;
			int maxViewable = 0;
			int sIndex = startIndex;
			
			Dimension totalSize = new Dimension(0, 0);
			for (int i = sIndex ; i < ncomponents ; i++) {
				Component comp = (Component)allGroups.components.elementAt(i);
			
				if (comp.isVisible()) {
					if (compSizing == NONE) {
						compSize = comp.getMinimumSize();
					}
					
					totalSize.height += compSize.height + spacing;
					totalSize.width += compSize.width + spacing;
		
					if ((orientation != TOP) && (orientation != BOTTOM)) {
						total = totalSize.height;
					} else {
						total = totalSize.width;
					}
					if (justification != 3) {
						if (total - spacing > availLength) {
							total = maxViewable;
							break;
						} else {
							maxViewable = total;
						}
					}		
					
				}
			}
			
			total -= spacing;			
			allGroups.rows.removeAllElements();
			Row row = new Row(startIndex, ncomponents, total);
			allGroups.rows.addElement(row);
			
			rowCount = 1;
			return rowCount;
		} else {
			int sIndex = startIndex;
			for (int j = 0 ; j < groups.size() ; j++) {
				int total = 0;
				int prevTotal = 0;
				int componentLength = 0;
				
				Group grp = (Group)groups.elementAt(j);
				grp.rows.removeAllElements();
				
				for (int i = sIndex ; i < grp.components.size() ; i++) {
					Component comp = (Component)grp.components.elementAt(i);
					if (comp.isVisible()) {
						if (compSizing == NONE) {
							compSize = comp.getMinimumSize();
						}
						if ((orientation != LEFT) && (orientation != RIGHT)) {
							componentLength = compSize.width;
						} else {
							componentLength = compSize.height;
						}
						total += componentLength;
						if (total > availLength) {
							int endIndex;
							int rowLength;
							if (justification == 3) {
								endIndex = i + 1;
								rowLength = total;
								total = prevTotal = 0;
							} else {
								endIndex = i;
								rowLength = prevTotal;
								total = componentLength + spacing;
								prevTotal = componentLength;
							}
							Row row = new Row(sIndex, endIndex, rowLength);
							grp.rows.addElement(row);
							sIndex = endIndex;
							rowCount++;
						} else {
							prevTotal = total;
							total += spacing;
						}
					}
				}
				
				if (prevTotal != 0) {
					Row row = new Row(sIndex, grp.components.size(), 
													prevTotal);
					grp.rows.addElement(row);
					rowCount++;		
				}
				
				sIndex = 0;
				groups.setElementAt(grp, j);	
			}	
			
			return rowCount;
			
		}
	}
	/**
		Lays out the container with the updated properties.
	**/
	public void layoutContainer(Container parent) {
		synchronized(parent.getTreeLock()) {
			
			Insets insets = parent.getInsets();
			int ncomponents = allGroups.components.size();
			
			if (ncomponents == 0) {
				return;
			}


			Dimension availSize = new Dimension();
			Dimension parentSize = parent.getSize();
			availSize.height = parentSize.height - insets.top - insets.bottom - topMargin - bottomMargin;
			availSize.width = parentSize.width - insets.left - insets.right - leftMargin - rightMargin;
			Dimension compSize = new Dimension();
			if (compSizing == 1) {
				compSize = getMaximumSize();
			}
	
			rowCount = Math.max(1, getRowCount(availSize, compSize, ncomponents));
			rowHeight = 0;
			Point rowStartPos = new Point();
			
			if (orientation == LEFT) {
				rowHeight = (availSize.width - rowSpacing * (rowCount - 1))
								/ rowCount;
				rowStartPos.x = availSize.width + insets.left + leftMargin - rowHeight;
				rowStartPos.y = insets.top + topMargin;
			} else if (orientation == RIGHT) {
				rowHeight = (availSize.width - rowSpacing * (rowCount - 1))
								/ rowCount;				
				rowStartPos.x = insets.left + leftMargin;
				rowStartPos.y = insets.top + topMargin;
			} else if (orientation == TOP) {
				rowHeight = (availSize.height - rowSpacing * (rowCount - 1))
								/ rowCount;				
				rowStartPos.x = insets.left + leftMargin;
				rowStartPos.y = availSize.height + insets.top + topMargin - rowHeight;
			} else {
				rowHeight = (availSize.height - rowSpacing * (rowCount - 1))
								/ rowCount;
				rowStartPos.x = insets.left + leftMargin;
				rowStartPos.y = insets.top + topMargin;
			}



			int availLength = availSize.width;

			if ((orientation == RIGHT) || (orientation == LEFT)) {
				availLength = availSize.height;
			}
			
			if (rowStyle == SINGLEROW) {
				Row rowInfo = (Row)allGroups.rows.elementAt(0);
				layoutRow(allGroups, rowInfo.start, 
							rowInfo.end, rowInfo.length,
							rowHeight, rowStartPos,
							availLength, parentSize, compSize);
			
				for (int i = 0 ; i < ncomponents ; i++) {
					Component comp = (Component)allGroups.components.elementAt(i);
					Dimension minSize = comp.getMinimumSize();
					if (i < startIndex || i > endIndex) {
						comp.setBounds(-minSize.width, -minSize.height, minSize.width, minSize.height);
					}
				}
				rowStartPositions.removeAllElements();
				rowStartPositions.addElement(rowStartPos);
			} else {
				
				if (firstRow > 0) {
					Group grp = (Group)groups.elementAt(firstGroup);
					if (firstRow < grp.rows.size()) {
						Row row = (Row)grp.rows.elementAt(firstRow);
						grp.rows.removeElementAt(firstRow);
						grp.rows.insertElementAt(row, 0);
						groups.setElementAt(grp, firstGroup);
					}
				}
				
				if (firstGroup > 0 && firstGroup < groups.size()) {
					Group grp = (Group)groups.elementAt(firstGroup);
					groups.removeElementAt(firstGroup);
					groups.insertElementAt(grp, 0);
				}
	
				rowStartPositions.removeAllElements();
				
				for (int grpIndex = 0 ; grpIndex < groups.size() ; grpIndex++) {
					Group grp = (Group)groups.elementAt(grpIndex);
					for (int rowIndex = 0 ; rowIndex < grp.rows.size() ; 
								rowIndex++) {
							
						Row rowInfo = (Row)grp.rows.elementAt(rowIndex);
						
						layoutRow(grp, rowInfo.start, 
								rowInfo.end, rowInfo.length,
								rowHeight, rowStartPos,
								availLength, parentSize, compSize);

						Point rowStartPoint = new Point(rowStartPos.x, rowStartPos.y);
						rowStartPositions.addElement(rowStartPoint);
						
						if (orientation == LEFT) {
							rowStartPos.x =rowStartPos.x - 
											rowSpacing - rowHeight;
							rowStartPos.y = insets.top + topMargin;
						} else if (orientation == RIGHT) {
							rowStartPos.x = rowStartPos.x
											+ rowSpacing + rowHeight; 
							rowStartPos.y = insets.top + topMargin;
						} else if (orientation == TOP) {
							rowStartPos.x = insets.left + leftMargin;
							rowStartPos.y = rowStartPos.y 
											- rowSpacing - rowHeight;
						} else {
							rowStartPos.x = insets.left + leftMargin;
							rowStartPos.y = rowStartPos.y 
											+ rowSpacing + rowHeight;
						}
						
					}
				}
			
				if (firstRow > 0) {
					Group grp = (Group)groups.elementAt(0);
					if (firstRow < grp.rows.size()) {
						Row row = (Row)grp.rows.elementAt(0);
						grp.rows.removeElementAt(0);
						grp.rows.insertElementAt(row, firstRow);
						groups.setElementAt(grp, 0);
					}
				}
				if (firstGroup > 0 && firstGroup < groups.size()) {
					Group grp = (Group)groups.elementAt(0);
					groups.removeElementAt(0);
					groups.insertElementAt(grp, firstGroup);
				}	
			}
		}
	}
	
	private void layoutRow(Group grp, int rowStart, int rowEnd, 
							int rowLength, int rowHeight, Point rowStartPos,
							int availLength, Dimension parentSize,
							Dimension maxSize) {
		int usedLength;

		int buffer = 0;
				
		int bufferSideX = 0;
		int bufferSideY = 0;
	
		if ((justification == 3) && (rowStart != rowEnd)) {
			int bufferTotal = availLength - rowLength;
			buffer = bufferTotal / (rowEnd - rowStart);
				
			if (buffer <= 0 && bufferTotal % (rowEnd - rowStart) != 0) {
				buffer--;
			}

			rowLength = availLength;
			
		} else if (justification == 256) {
			int bufferSide = ((availLength - rowLength)/2);
		
			if (bufferSide >= 0) {
				availLength = availLength - bufferSide;
			} else {
				bufferSide = 0;
			}
			
			if ((orientation == RIGHT) || (orientation == LEFT)) {
				bufferSideY = bufferSide; 
			} else {
				bufferSideX = bufferSide; 
			}
		}
		
		Point nextPos = new Point();
		Point compPos = new Point(rowStartPos.x + bufferSideX,
								rowStartPos.y + bufferSideY);
	
		if (justification == 2) {
			if ((orientation == RIGHT) || (orientation == LEFT)) {
				if ((fillFrom & (LEFT | TOP)) != 0) {
					compPos.y += availLength;
				} else {
					compPos.y = compPos.y + availLength - rowLength;
				}
			} else {
				if ((fillFrom & (LEFT | TOP)) != 0) {
					compPos.x += availLength;
				} else {
					compPos.x = compPos.x + availLength - rowLength;
				}
			}	
		} else if ((justification == 1
				|| justification == 256 || justification == 3)) {
			if ((fillFrom & (LEFT | TOP)) != 0) {
				if ((orientation == RIGHT) || (orientation == LEFT)) {
					compPos.y += rowLength;
				} else {
					compPos.x += rowLength;
				}
			}
		} 
	
		Point startBuffer;
		
		if ((fillFrom & TOP) == 0 && (fillFrom & LEFT) == 0) {
			startBuffer = new Point(compPos.x, compPos.y);
		} else {
			startBuffer = new Point(parentSize.width - compPos.x, parentSize.height - compPos.y);
		}
		
		Dimension compSize = maxSize;
	
		Dimension compNewSize = new Dimension();
		for (int i = rowStart ; i < rowEnd; i++) {
			usedLength = 0;
			Component comp = (Component)grp.components.elementAt(i);
			if (!comp.isVisible()) {
				if (usedLength > availLength) {
					endIndex = i - 1;
					return;
				} else {
					endIndex = i;
					continue;
				}
			}
			if (compSizing == NONE) {
				compSize = comp.getMinimumSize();
			}

			if ((orientation == RIGHT) || (orientation == LEFT)) {
				compNewSize.width = rowHeight;
				compNewSize.height = compSize.height + buffer;
				nextPos.x = compPos.x;
				if ((fillFrom & (LEFT | TOP)) != 0) {
					compPos.y -= compNewSize.height;
					nextPos.y = compPos.y - spacing;
					usedLength = parentSize.height - compPos.y - startBuffer.y;
					} else {
						nextPos.y = compPos.y + compNewSize.height + spacing;
						usedLength = compPos.y + compNewSize.height - startBuffer.y;
					}
			} else {
				compNewSize.width = compSize.width + buffer;
				compNewSize.height = rowHeight;
				nextPos.y = compPos.y;
				if ((fillFrom & (LEFT | TOP)) != 0) {
					compPos.x -= compNewSize.width;
					nextPos.x = compPos.x - spacing;
					usedLength = parentSize.width - compPos.x - startBuffer.x;
				} else {
					nextPos.x = compPos.x + compNewSize.width + spacing;
					usedLength = compPos.x + compNewSize.width - startBuffer.x;
				}	
			}
			
			if (usedLength > availLength) {	
				if (rowStart == i) {
					/*
						If the first component in the container
						is greater than the displayable size, then the 
						first component is made to be at least visible by 
						bounding it with the minimum availLength possible.
					*/
					if ((orientation != BOTTOM) && (orientation != TOP)) {
						comp.setBounds(compPos.x, compPos.y, compNewSize.width, availLength);
					} else {
						comp.setBounds(compPos.x, compPos.y, availLength, compNewSize.height); 
					}
					endIndex = i;
				} else {
					endIndex = i - 1;
				}
				return;
			} else {
				endIndex = i;
			}
			
			comp.setBounds(compPos.x, compPos.y, compNewSize.width, compNewSize.height);
	
			compPos.x = nextPos.x;
			compPos.y = nextPos.y;
		}
	}

	public String toString() {
		return getClass().getName() + 
			"[rightMargin =" + rightMargin + ", leftMargin =" + leftMargin + 
			", topMargin =" + topMargin + ", bottomMargin =" + bottomMargin + "]";
	}
}

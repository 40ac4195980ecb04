package com.ralnoro.visuals;

import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.visuals.adapters.SpacePartitionerInterface;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.io.Serializable;

/**
 * The class <code>AutoSizingGridLayout</code> implements a rectangular grid layout manager, where rows and columns
 * are automatically sized based on their respective contents.  In addition, the methods
 * <code>getPreferredRowHeightsPublic()</code>, <code>getPreferredColumnWidths()</code>,
 * <code>getActualColumnPositions()</code> and <code>paintLines()</code> allow you to query
 * or draw the rows and columns if necessary.
 *
 * The position and size of the components is controlled by the parameters <code>defaultCellGravity,
 * gridGravity, fillCell, useRowRemainder, useColumnRemainder, remainderColumn, and remainderRow.</code>
 *
 * The <code>AutoSizingGridLayout</code> can be configured to use the space defined by the visible components only, or by
 * all components (visible and non-visible) when determining the column widths and row heights.  If a non-visible
 * component exists in some given column C, then the width of C may be no less than the preferred width of the
 * non-visible component if the <code>ignoreSizeOfNonVisibleComponents</code> property is false.  On the other hand,
 * if a non-visible component exists in some given row R, then the height of R may be no less than the preferred
 * height of the non-visible component if the <code>ignoreSizeOfNonVisibleComponents</code> property is false.
 * By default, the <code>ignoreSizeOfNonVisibleComponents</code> property is set to false.
 *
 */
@SASScope("ALL")
public class AutoSizingGridLayout implements LayoutManager, Serializable, ColumnWidthInterface, RowHeightInterface {
	// fix if class structure changes
	static final long serialVersionUID = 6788620945775160489L;

	// this is for the path to resource bundle
	public static final String RB_KEY = "AutoSizingGridLayout.";  //$NON-NLS-1$

	/**
	 * The horizontal gap between components.
	 *
	 */
	protected int hgap;

	/**
	 * The vertical gap between components.
	 *
	 */
	protected int vgap;

	/**
	 * This is the number of rows specified for the grid.  The number of
	 * rows can be changed at run time.
	 */
	protected int rows;

	/**
	 * This is the number of columns specified for the grid.  The number
	 * of columns can be changed at run time.
	 */
	protected int cols;



	/**
	 * This is the ONE based column to which the column remainder is applied
	 * when useColumnRemainder is true.  If this number equals 0 (default), the
	 * column remainder is applied to the last column.
	 */
	protected int remainderColumn = 0;

	/**
	 * This boolean indicates whether column remainder or grid gravity should
	 * be used.  If column remainder is true, the remainder portion is given
	 * to remainder column (default is last column) and the column is stretched so that there is no wasted space.
	 * If the remainder is negative as a result of making the container smaller than the
	 * current size of the components, the remainder column shrinks, at most down to zero width.
	 *
	 * If useColumnRemainder is false, the grid gravity determines where the unused width goes.
	 */
	protected boolean useColumnRemainder;

	/**
	 * This is the ONE based row to which the row remainder is applied
	 * when useRowRemainder is true.  If this number equals 0 (default), the
	 * row remainder is applied to the last row.
	 */
	protected int remainderRow = 0;

	/**
	 * This boolean indicates whether row remainder or grid gravity should
	 * be used.  If row remainder is true, the remainder portion is given
	 * to remainder row (default is last row) and the row is stretched so that there is no wasted space.
	 * If the remainder is negative as a result of making the container smaller than the
	 * current size of the components, the remainder row shrinks, at most down to zero height.
	 *
	 * If useRowRemainder is false, the grid gravity determines where the unused height goes.
	 */
	protected boolean useRowRemainder;


	/**
	 * Indicates how objects are aligned within the cell vertically and horizontally.
	 *
	 */
	protected int defaultCellGravity;


	/**
	 * Indicates which direction the grid should move toward if smaller than the container
	 * and not using row and column remainder.  The horizontal part of <code>gridGravity</code>
	 * is ignored if <code>useColumnRemainder</code> is true, and the vertical part is ignored if
	 * <code>useRowRemainder</code> is true.
	 *
	 */
	protected int gridGravity;


	/**
	 * This option specifies that every component be sized to fill its cell, that is,
	 * the width of its column and the height of its row.
	 */
	protected boolean fillCell;

	/**
	 * This member holds the column space partitioner.
	 *
	 */
	protected SpacePartitionerInterface columnPartitioner;

	/**
	 * This member holds the row space partitioner.
	 *
	 */
	protected SpacePartitionerInterface rowPartitioner;

	/**
	 * This property holds whether or not the size of non-visible components is ignored
	 * when determining column widths and row heights.
	 *
	 */
	protected boolean ignoreSizeOfNonVisibleComponents;


	/**
	 * This array holds the containers whose column widths will be interlocked with this container.
	 *
	 */
	protected Container[] interlockedColumnContainers;


	/**
	 * This array holds the containers whose row heights will be interlocked with this container.
	 *
	 */
	protected Container[] interlockedRowContainers;

	/**
	 * Creates a grid layout manager with a single row.
	 * By default, every component is centered within its cell.  In addition,
	 * the grid is centered within the parent's container if the parent's container has more room
	 * than is required for it to fit exactly.
	 *
	 */
	public AutoSizingGridLayout() {
		this(1, 0);
	}

	/**
	 * Creates a grid layout manager with the specified number of rows
	 * and columns.
	 * <p>
	 * One, but not both, of <code>rows</code> and <code>cols</code> can
	 * be zero, which means that any number of objects can be placed in a
	 * row or in a column.
	 * @param rows   the rows, with the value zero meaning any number
	 *			of rows.
	 * @param cols   the columns, with the value zero meaning any
	 *			number of columns.
	 * @exception IllegalArgumentException if the <code>rows</code> and
	 *				  <code>cols</code> are both zero.
	 */
	public AutoSizingGridLayout(int rows, int cols) {
		this(rows, cols, 0, 0);
	}

	/**
	 * Creates a grid layout manager with the specified number of rows
	 * and columns, where the components are separated by the specified number of pixels horizontally and
	 * vertically.
	 * <p>
	 * One, but not both, of <code>rows</code> and <code>cols</code> can
	 * be zero, which means that any number of objects can be placed in a
	 * row or in a column.
	 * @param rows   the rows, with the value zero meaning any number
	 *			of rows.
	 * @param cols   the columns, with the value zero meaning any
	 *			number of columns.
	 * @param hgap   the horizontal gap between each component in the grid.
	 * @param vgap   the vertical gap between each component in the grid.
	 * @exception IllegalArgumentException if the <code>rows</code> and
	 *				  <code>cols</code> are both zero.
	 */
	public AutoSizingGridLayout(int rows, int cols, int hgap, int vgap) {
		this(rows, cols, hgap, vgap, false, false, false);
	}

	/**
	 * Creates a grid layout manager with the specified number of rows and
	 * columns, where the components are separated horizontally and
	 * vertically by the specified number of pixels.
	 * <p>
	 * One, but not both, of <code>rows</code> and <code>cols</code> can
	 * be zero, which means that any number of objects can be placed in a
	 * row or in a column.
	 * @param rows   the rows, with the value zero meaning any number
	 *			of rows.
	 *
	 * @param cols   the columns, with the value zero meaning any
	 *			number of columns.
	 *
	 * @param hgap   the horizontal gap between each component in the grid.
	 *
	 * @param vgap   the vertical gap between each component in the grid.
	 *
	 * @param fillCell a boolean indicating whether every component in the column will have the
	 * same width as the largest cell in that column and so on for the row height.
	 *
	 * @param useRowRemainder whether or not the row remainder will be used
	 *
	 * @param useColumnRemainder whether or not the column remainder will be used
	 *
	 * @exception IllegalArgumentException if the <code>rows</code> and
	 *				  <code>cols</code> are both zero.
	 */
	public AutoSizingGridLayout(int rows, int cols, int hgap, int vgap, boolean fillCell, boolean useRowRemainder, boolean useColumnRemainder) {

		// if they are both zero, we have an error
		if(rows == 0 && cols == 0) {
			// throw an IllegalArgumentException
			throw new IllegalArgumentException(RB.getStringResource(RB_KEY, "NonzeroRowsAndCols.txt")); //$NON-NLS-1$
		}
		this.rows = rows;
		this.cols = cols;
		this.hgap = hgap;
		this.vgap = vgap;
		this.fillCell = fillCell;
		this.useRowRemainder = useRowRemainder;
		this.useColumnRemainder = useColumnRemainder;
		this.defaultCellGravity = 5;
		this.gridGravity = 5;
	}

	/**
	 * This method returns the default cell gravity when using this layout.
	 *
	 * @return default gravity
	 */
	public int getDefaultCellGravity() {
		return defaultCellGravity;
	}

	/**
	 * This method sets the default cell gravity when using this layout.  An unsupported
	 * gravity value causes an IllegalArgumentException.
	 *
	 * @param  defaultCellGravity to be used
	 */
	public void setDefaultCellGravity(int defaultCellGravity) {
		// default cell gravity must be one of the supported gravity values
		if (defaultCellGravity != 5
				&& defaultCellGravity != 4
				&& defaultCellGravity != 6
				&& defaultCellGravity != 1
				&& defaultCellGravity != 256
				&& defaultCellGravity != 2
				&& defaultCellGravity != 9
				&& defaultCellGravity != 8
				&& defaultCellGravity != 10) {
			throw new IllegalArgumentException(RB.getStringResource(RB_KEY, "InvalidDefaultCellGravity.txt")); //$NON-NLS-1$
		}
		this.defaultCellGravity = defaultCellGravity;
	}

	/**
	 * This method returns the grid gravity.
	 *
	 * @return  grid gravity
	 */
	public int getGridGravity(){
		return this.gridGravity;
	}

	/**
	 * This method sets the grid gravity.  The grid gravity only takes effect in a direction
	 * whose remainder is not used.  An unsupported gravity value causes an IllegalArgumentException.
	 *
	 * @param gridGravity to set
	 */
	public void setGridGravity(int gridGravity){
		// grid gravity must be one of the supported gravity values
		if (gridGravity != 5
				&& gridGravity != 4
				&& gridGravity != 6
				&& gridGravity != 1
				&& gridGravity != 256
				&& gridGravity != 2
				&& gridGravity != 9
				&& gridGravity != 8
				&& gridGravity != 10) {
			throw new IllegalArgumentException(RB.getStringResource(RB_KEY, "InvalidGridGravity.txt")); //$NON-NLS-1$
		}
		this.gridGravity = gridGravity;
	}

	/**
	 * This member returns the column partitioner used to size columns when
	 * the parent container is resized.
	 *
	 * @return the column partitioner
	 */
	public SpacePartitionerInterface getColumnSpacePartitioner() {
		return (this.columnPartitioner);
	}

	/**
	 * This member sets the column partitioner used to size columns when
	 * the parent container is resized.
	 *
	 * @param columnPartitioner
	 */
	public void setColumnSpacePartitioner(SpacePartitionerInterface columnPartitioner) {
		this.columnPartitioner = columnPartitioner;
	}

	/**
	 * This member returns the row partitioner used to size rows when
	 * the parent container is resized.
	 *
	 * @return the row partitioner
	 */
	public SpacePartitionerInterface getRowSpacePartitioner() {
		return (this.rowPartitioner);
	}

	/**
	 * This member sets the row partitioner used to size rows when
	 * the parent container is resized.
	 *
	 */
	public void setRowSpacePartitioner(SpacePartitionerInterface rowPartitioner) {
		this.rowPartitioner = rowPartitioner;
	}

	/**
	 * This method returns whether or not the non-visible components are ignored
	 * when determining the column widths and row heights.
	 *
	 * @return true if the size of non-visible components is ignored by this layout
	 */
	public boolean getIgnoreSizeOfNonVisibleComponents() {
		return this.ignoreSizeOfNonVisibleComponents;
	}

	/**
	 * This method sets whether or not the non-visible components are ignored
	 * when determining the column widths and row heights.
	 *
	 * @param ignore whether the size of non-visible components should be ignored by this layout
	 */
	public void setIgnoreSizeOfNonVisibleComponents(boolean ignore) {
		this.ignoreSizeOfNonVisibleComponents = ignore;
	}

	/**
	 * This method returns the number of rows in this layout.
	 *
	 * @return rows
	 */
	public int getRows() {
		return this.rows;
	}

	/**
	 * This method sets the number of rows in this layout.
	 *
	 * @param rows the number of rows
	 */
	public void setRows(int rows) {
		// if they are both zero, we have an error
		if(rows == 0 && cols == 0) {
			// throw an IllegalArgumentException
			throw new IllegalArgumentException(RB.getStringResource(RB_KEY, "NonzeroRowsAndCols.txt")); //$NON-NLS-1$
		}
		this.rows = rows;
	}

	/**
	 * This method returns the number of columns in this layout.
	 *
	 * @return columns
	 */
	public int getColumns() {
		return this.cols;
	}

	/**
	 * This method sets the number of columns in this layout.
	 *
	 * @param cols the number of columns
	 */
	public void setColumns(int cols) {
		// if they are both zero, we have an error
		if(cols == 0 && rows == 0) {
			// throw an IllegalArgumentException
			throw new IllegalArgumentException(RB.getStringResource(RB_KEY, "NonzeroRowsAndCols.txt")); //$NON-NLS-1$
		}
		this.cols = cols;
	}

	/**
	 * This method returns the horizontal gap.
	 *
	 * @return pixels between columns
	 */
	public int getHgap() {
		return this.hgap;
	}

	/**
	 * This method sets the horizontal gap.
	 *
	 * @param hgap pixels between columns
	 */
	public void setHgap(int hgap) {
		this.hgap = hgap;
	}

	/**
	 * This method returns the vertical gap.
	 *
	 * @return pixels between rows
	 */
	public int getVgap() {
		return this.vgap;
	}

	/**
	 * This method sets the vertical gap.
	 *
	 * @param vgap pixels between rows
	 */
	public void setVgap(int vgap) {
		this.vgap = vgap;
	}

	/**
	 * If fillCell is true, every component in the column will have the
	 * same width as the largest cell in that column, and the same height
	 * as the largest cell in its row.
	 *
	 * @param fillCell
	 */
	public void setFillCell(boolean fillCell) {
		this.fillCell = fillCell;
	}

	/**
	 * Returns whether each component fills its cell.
	 *
	 * @return the flag for specifying whether a component should fill its cell
	 */
	public boolean getFillCell() {
		return fillCell;
	}

	/**
	 * This method returns the column which serves as the column remainder column.
	 *
	 * @return remainderColumn
	 */
	public int getRemainderColumn() {
		return this.remainderColumn;
	}

	/**
	 * This method sets the column which serves as the column remainder column.
	 * The column number is specified ONE based, and if it's set to zero,
	 * and <code>useColumnRemainder</code> is true, the last column will serve as the remainder
	 * column.
	 *
	 * @param column the number of the column
	 */
	public void setRemainderColumn(int column) {
		this.remainderColumn = column;
	}

	/**
	 * This method returns a boolean specifying whether column remainder is being used.
	 *
	 * @return useColumnRemainder
	 */
	public boolean getUseColumnRemainder() {
		return this.useColumnRemainder;
	}

	/**
	 * This method sets a boolean specifying whether column remainder will be used.
	 * If true, the column remainder portion is given
	 * to remainder column (default is last column) and the column is stretched so that there is no wasted space.
	 * If the remainder is negative as a result of making the container smaller than the
	 * current size of the components, the remainder column shrinks, at most down to zero width.
	 *
	 * If false, then all columns will be the width required by their cells, the default cell gravity
	 * will be applied to all those cells and the grid gravity determines where the unused width goes.
	 *
	 * @param useColumnRemainder
	 */
	public void setUseColumnRemainder(boolean useColumnRemainder) {
		this.useColumnRemainder = useColumnRemainder;
	}

	/**
	 * This method returns which row serves as the row remainder row.
	 *
	 * @return remainderRow
	 */
	public int getRemainderRow() {
		return this.remainderRow;
	}

	/**
	 * This method sets the row which serves as the row remainder row.
	 * The row number is specified ONE based, and if it's set to zero,
	 * and <code>useRowRemainder</code> is true, the last row will serve as the remainder
	 * row.
	 *
	 * @param row the number of the row
	 */
	public void setRemainderRow(int row) {
		this.remainderRow = row;
	}

	/**
	 * This method returns a boolean specifying whether row remainder is being used.
	 *
	 * @return useRowRemainder
	 */
	public boolean getUseRowRemainder() {
		return this.useRowRemainder;
	}

	/**
	 * This method sets a boolean specifying whether row remainder will be used.
	 * If true, the row remainder portion is given
	 * to remainder row (default is last row) and the row is stretched so that there is no wasted space.
	 * If the remainder is negative as a result of making the container smaller than the
	 * current size of the components, the remainder row shrinks, at most down to zero height.
	 *
	 * If false, then all rows will be the height required by their cells, the default cell gravity
	 * will be applied to all those cells and the grid gravity determines where the unused height goes.
	 *
	 * @param useRowRemainder
	 */
	public void setUseRowRemainder(boolean useRowRemainder) {
		this.useRowRemainder = useRowRemainder;
	}

	/**
	 * This is a null method for a layout manager.
	 *
	 * @param name
	 * @param comp
	 */
	public void addLayoutComponent(String name, Component comp) {
	}


	/**
	 * This is a null method for a layout manager.
	 *
	 * @param comp
	 */
	public void removeLayoutComponent(Component comp) {
	}

	/**
	 * This method returns the preferred row heights for the specified container.  If the container size is
	 * larger than it's preferred size, the components in the container may be resized so that their
	 * heights are equal to the heights returned.
	 *
	 * @param parent the container to use when calculating the row heights
	 * @param rows the number of rows in the grid
	 * @param columns the number of columns in the grid
	 * @return an array of row heights for the specified rows and columns
	 */
	public final int[] getPreferredRowHeightsPublic(Container parent, int rows, int columns) {
		return (this.getPreferredRowHeights(parent, rows, columns));
	}

	/**
	 * This method calculates the preferred row heights for the specified container.  If the container size is
	 * larger than it's preferred size, the components in the container may be resized so that their
	 * heights are equal to the heights returned.
	 *
	 * @param parent the container to use when calculating the row heights
	 * @param rows the number of rows in the grid
	 * @param columns the number of columns in the grid
	 * @return an array of row heights for the specified rows and columns
	 */
	protected int[] getPreferredRowHeights(Container parent, int rows, int columns) {
		Component[] components = parent.getComponents();
		Dimension[] dimensions = new Dimension[components.length];
		for (int i = 0; i < components.length; i++) {
			dimensions[i] = components[i].getPreferredSize();
		}
		int[] rowHeights = this.getPreferredRowHeights(components, dimensions, rows, columns);
		return rowHeights;
	}

	/**
	 * This method calculates the preferred row heights for the specified container.  If the container size is
	 * larger than it's preferred size, the components in the container may be resized so that their
	 * heights are equal to the heights returned.
	 *
	 * @param components the array of components to use when calculating the row heights
	 * @param preferredSizes the array of preferred sizes of the components to use when calculating the row heights
	 * @param rows the number of rows in the grid
	 * @param columns the number of columns in the grid
	 * @return an array of row heights for the specified rows and columns
	 */
	protected int[] getPreferredRowHeights(Component[] components, Dimension[] preferredSizes, int rows, int columns) {
		// initialize an array to hold the heights
		int[] rowHeights = new int[rows];

		// for every row
		for (int row = 0; row < rows; row++) {
			// for every component
			for (int i = 0; i < components.length; i++) {
				// get the row the component will be in
				int componentRow = i / columns;

				// if that's the current row we're examining
				if (componentRow == row) {
					// get the preferred size for the component
					Dimension size;
					if (this.ignoreSizeOfNonVisibleComponents && (components[i].isVisible() == false)) {
						size = new Dimension(0, 0);
					} else {
						size = preferredSizes[i];
					}

					// if the current row height is too small for this component
					if (size.height > rowHeights[componentRow]) {
						// grow the row height
						rowHeights[componentRow] = size.height;
					}
				}
			}
		}

		// return the row heights
		return rowHeights;
	}

	/**
	 * This method returns the preferred column widths for the specified container.  If the container size is
	 * larger than it's preferred size, the components in the container may be resized so that their
	 * widths are equal to the widths returned.
	 *
	 * @param parent the container to use when calculating the column widths
	 * @param columns the number of columns in the grid
	 * @return an array of column widths for the specified columns
	 */
	public int[] getPreferredColumnWidths(Container parent, int columns) {
		Component[] components = parent.getComponents();
		Dimension[] dimensions = new Dimension[components.length];
		for (int i = 0; i < components.length; i++) {
			dimensions[i] = components[i].getPreferredSize();
		}
		int[] columnWidths = this.getPreferredColumnWidths(components, dimensions, columns);
		return columnWidths;
	}

	/**
	 * This method returns the preferred column widths for the specified container.  If the container size is
	 * larger than it's preferred size, the components in the container may be resized so that their
	 * widths are equal to the widths returned.
	 *
	 * @param components the components to use when calculating the column widths
	 * @param preferredSizes the array of preferred sizes of the components to use when calculating the column widths
	 * @param columns the number of columns in the grid
	 * @return an array of column widths for the specified columns
	 */
	@SASScope
	public int[] getPreferredColumnWidths(Component[] components, Dimension[] preferredSizes, int columns) {
		// initialize an array to hold the widths
		int[] columnWidths = new int[columns];

		// for every column
		for (int column = 0; column < columns; column++) {
			// for every component
			for (int i = 0; i < components.length; i++) {
				// get the column the component will be in
				int componentColumn = i % columns;

				// if that's the current column we're examining
				if (componentColumn == column) {
					// get the preferred size for the component
					Dimension size;
					if (this.ignoreSizeOfNonVisibleComponents && (components[i].isVisible() == false)) {
						size = new Dimension(0, 0);
					} else {
						size = preferredSizes[i];
					}

					// if the current column width is too small for this component
					if (size.width > columnWidths[componentColumn]) {
						// grow the column width
						columnWidths[componentColumn] = size.width;
					}
				}
			}
		}

		// return the column widths
		return columnWidths;
	}

	/**
	 * This member determines which container column widths
	 * this layout will be interlocked with.
	 *
	 * @return the array of container objects interlocked by this layout
	 */
	public Container[] getInterlockedColumnContainers() {
		return (this.interlockedColumnContainers);
	}

	/**
	 * This member sets which container column widths this layout will be
	 * interlocked with.
	 *
     * @param interlockedColumnContainer
     *
     */
	public void setInterlockedColumnContainer(Container interlockedColumnContainer) {
		this.setInterlockedColumnContainers(new Container[] {  interlockedColumnContainer } );
	}


	/**
	 * This member sets which container column widths this layout will be
	 * interlocked with.
	 *
     * @param interlockedColumnContainers
     *
     */
	public void setInterlockedColumnContainers(Container[] interlockedColumnContainers) {
		// save the container
		this.interlockedColumnContainers = interlockedColumnContainers;
	}


	/**
	 * This member determines which container row heights
	 * this layout will be interlocked with.
	 *
	 * @return the array of container objects interlocked by this layout
	 */
	public Container[] getInterlockedRowContainers() {
		return (this.interlockedRowContainers);
	}

	/**
	 * This member sets which container row heights this layout will be
	 * interlocked with.
	 *
     * @param interlockedRowContainer
     *
     */
	public void setInterlockedRowContainer(Container interlockedRowContainer) {
		this.setInterlockedRowContainers(new Container[] { interlockedRowContainer } );
	}


	/**
	 * This member sets which container row heights this layout will be
	 * interlocked with.
	 *
     * @param interlockedRowContainers
     *
     */
	public void setInterlockedRowContainers(Container[] interlockedRowContainers) {
		// save the containers
		this.interlockedRowContainers = interlockedRowContainers;

	}


	/**
	 * Computes the column widths, taking the partitioner and the interlocked containers into account.
	 *
	 * @param parentContainer
	 * @param ncolumns
	 * @return the array containing the column widths
	 */
	protected int[] getInterlockedColumnWidths(Container parentContainer, int ncolumns) {
		Component[] components = parentContainer.getComponents();
		Dimension[] dimensions = new Dimension[components.length];
		for (int i = 0; i < components.length; i++) {
			dimensions[i] = components[i].getPreferredSize();
		}
		int[] columnWidths = this.getInterlockedColumnWidths(parentContainer, components, dimensions, ncolumns);
		return columnWidths;
	}


	/**
	 * Computes the column widths, taking the partitioner and the interlocked containers into account.
	 *
	 * @param parentContainer
	 * @param components
	 * @param preferredSize
	 * @param ncolumns
	 * @return the computed interlocked column widths
	 */
	protected int[] getInterlockedColumnWidths(Container parentContainer, Component[] components, Dimension[] preferredSize, int ncolumns) {
		int[] columnWidths = this.getPreferredColumnWidths(components, preferredSize, ncolumns);

		if (this.columnPartitioner != null) {
			int nZeroWidths = 0;
			for(int i = 0; i < columnWidths.length; i++) {
				if(columnWidths[i] == 0) {
					nZeroWidths++;
				}
			}
			Insets insets = parentContainer.getInsets();
			this.columnPartitioner.getPartitionedSpace(columnWidths, parentContainer.getSize().width - this.hgap * ((ncolumns - 1) - nZeroWidths) - (insets.left + insets.right), columnWidths);
		}

		if (this.interlockedColumnContainers != null) {
			// get the number of interlocks
			int ni = this.interlockedColumnContainers.length;

			// for each interlock
			for(int i=0; i < ni; i++) {
				Container interlockedContainer = this.interlockedColumnContainers[i];
				if (interlockedContainer != parentContainer) {
					// get the interlocked layout
					LayoutManager interlockedLayout = interlockedContainer.getLayout();

					// if the interlocked layout is valid
					if ((interlockedLayout != null) && interlockedLayout instanceof ColumnWidthInterface) {
						// get its column widths
						int[] interlockedWidths = ((ColumnWidthInterface)interlockedLayout).getPreferredColumnWidths(interlockedContainer, ncolumns);

						// adjust each column width if the interlocked width is bigger
						for (int j = 0, nj = ncolumns; j < nj; j++) {
							if (interlockedWidths[j] > columnWidths[j]) {
								// save the interlocked width
								columnWidths[j] = interlockedWidths[j];
							}
						}
					}
				}
			}
		}

		// return the column widths
		return columnWidths;
	}


	/**
	 * Computes the row heights, taking the partitioner and the interlocked containers into account.
	 *
	 * @param parentContainer
	 * @param nrows
	 * @param ncolumns
	 * @return the array containing the row heights
	 */
	protected int[] getInterlockedRowHeights(Container parentContainer, int nrows, int ncolumns) {
		Component[] components = parentContainer.getComponents();
		Dimension[] dimensions = new Dimension[components.length];
		for (int i = 0; i < components.length; i++) {
			dimensions[i] = components[i].getPreferredSize();
		}
		int[] rowHeights = this.getInterlockedRowHeights(parentContainer, components, dimensions, nrows, ncolumns);
		return rowHeights;
	}


	/**
	 * Computes the row heights, taking the partitioner and the interlocked containers into account.
	 *
	 * @param parentContainer
	 * @param components
	 * @param preferredSize
	 * @param nrows
	 * @param ncolumns
	 * @return the computed interlocked row heights
	 */
	protected int[] getInterlockedRowHeights(Container parentContainer, Component[] components, Dimension[] preferredSize, int nrows, int ncolumns) {
		int[] rowHeights = this.getPreferredRowHeights(components, preferredSize, nrows, ncolumns);

		if (this.rowPartitioner != null) {
			int nZeroHeights = 0;
			for(int i = 0; i < rowHeights.length; i++) {
				if(rowHeights[i] == 0) {
					nZeroHeights++;
				}
			}
			Insets insets = parentContainer.getInsets();
			this.rowPartitioner.getPartitionedSpace(rowHeights, parentContainer.getSize().height - this.vgap * ((nrows - 1) - nZeroHeights) - (insets.bottom + insets.top), rowHeights);
		}

		if (this.interlockedRowContainers != null) {
			// get the number of interlocks
			int ni = this.interlockedRowContainers.length;

			// for each interlock
			for(int i=0; i < ni; i++) {
				Container interlockedContainer = this.interlockedRowContainers[i];
				if (interlockedContainer != parentContainer) {
					// get the interlocked layout
					LayoutManager interlockedLayout = interlockedContainer.getLayout();

					// if the interlocked layout is valid
					if ((interlockedLayout != null) && interlockedLayout instanceof RowHeightInterface) {
						// get its row heights
						int[] interlockedHeights = ((RowHeightInterface)interlockedLayout).getPreferredRowHeightsPublic(interlockedContainer, nrows, ncolumns);

						// adjust each row height if the interlocked height is bigger
						for (int j = 0, nj = nrows; j < nj; j++) {
							if (interlockedHeights[j] > rowHeights[j]) {
								// save the interlocked height
								rowHeights[j] = interlockedHeights[j];
							}
						}
					}
				}
			}
		}

		// return the row heights
		return rowHeights;
	}

	/**
	 * Determines the preferred size of the container argument using
	 * this grid layout.
	 * <p>
	 * The preferred width is the sum of the column widths, plus the
	 * horizontal gap between the non-empty columns, plus the left and
	 * right insets of the target container.
	 * <p>
	 * The preferred height is the sum of the row heights, plus the
	 * vertical gap between the non-empty rows, plus the top and
	 * bottom insets of the target container.
	 *
	 * @param		 parent   the container in which to do the layout.
	 * @see		java.awt.Container#getPreferredSize
	 * @return	 the preferred dimensions to lay out the
	 *			subcomponents of the specified container.
	 */
	public Dimension preferredLayoutSize(Container parent) {
		synchronized (parent.getTreeLock()) {
			Insets insets = parent.getInsets();
			int ncomponents = parent.getComponentCount();
			int nrows = rows;
			int ncolumns = cols;

			if (nrows > 0) {
				ncolumns = (ncomponents + nrows - 1) / nrows;
			} else {
				nrows = (ncomponents + ncolumns - 1) / ncolumns;
			}

			Component[] components = parent.getComponents();
			Dimension[] preferredSizes = new Dimension[components.length];
			for (int i = 0; i < components.length; i++) {
				preferredSizes[i] = components[i].getPreferredSize();
			}
			int[] rhs = this.getInterlockedRowHeights(parent, components, preferredSizes, nrows, ncolumns);
			int[] cws = this.getInterlockedColumnWidths(parent, components, preferredSizes, ncolumns);

			int w = 0;
			int h = 0;

			for (int i=0; i< rhs.length; i++) {
				h += rhs[i];
				if(rhs[i] == 0) {
					nrows--;
				}
			}

			for (int i=0; i< cws.length; i++) {
				w += cws[i];
				if(cws[i] == 0) {
					ncolumns--;
				}
			}

			int hgapfactor = (ncolumns-1) * hgap;
			if(hgapfactor < 0) hgapfactor = 0;
			int vgapfactor = (nrows-1) * vgap;
			if(vgapfactor < 0) vgapfactor = 0;

			return new Dimension(insets.left + insets.right + w + hgapfactor, insets.top + insets.bottom + h + vgapfactor);
		}
	}

	/**
	 * Determines the minimum size of the container argument using this
	 * grid layout, which is the same as its preferred size.
	 *
	 * @param	 parent   the container in which to do the layout.
	 * @return	 the minimum dimensions needed to lay out the
	 *			 subcomponents of the specified container.
	 * @see		java.awt.Container#doLayout
	 */
	public Dimension minimumLayoutSize(Container parent) {
		return (this.preferredLayoutSize(parent));
	}

	/**
	 * This method returns the horizontal offset of the grid within the container,
	 * determined by the gridGravity, if column remainder is turned off.
	 *
	 * @param	 extraWidth count of extra width not used by the layout
	 */
	protected int getXGridGravityOffset(int extraWidth) {
		int offSet = 0;
		switch (this.getGridGravity()) {
			case 2:
				if (!useColumnRemainder) {
					offSet += extraWidth;
				}
				break;
			case 4:
				if (!useColumnRemainder) {
					offSet += extraWidth/2;
				}
				break;
			case 6:
				if (!useColumnRemainder) {
					offSet += extraWidth;
				}
				break;
			case 8:
				if (!useColumnRemainder) {
					offSet += extraWidth/2;
				}
				break;
			case 10:
				if (!useColumnRemainder) {
					offSet += extraWidth;
				}
				break;
			case 256:
				if (!useColumnRemainder) {
					offSet += extraWidth/2;
				}
				break;
		}
		return offSet;
	}

	/**
	 * This method returns the vertical offset of the grid within the container,
	 * determined by the gridGravity, if row remainder is turned off.
	 *
	 * @param	 extraHeight count of extra height not used by the layout
	 */
	protected int getYGridGravityOffset(int extraHeight) {
		int offSet = 0;
		switch (gridGravity) {
			case 1:
				if (!useRowRemainder) {
					offSet += extraHeight/2;
				}
				break;
			case 2:
				if (!useRowRemainder) {
					offSet += extraHeight/2;
				}
				break;
			case 8:
				if (!useRowRemainder) {
					offSet += extraHeight;
				}
				break;
			case 9:
				if (!useRowRemainder) {
					offSet += extraHeight;
				}
				break;
			case 10:
				if (!useRowRemainder) {
					offSet += extraHeight;
				}
				break;
			case 256:
				if (!useRowRemainder) {
					offSet += extraHeight/2;
				}
				break;
		}
		return offSet;
	}

	/**
	 * Lays out the specified container using this layout.
	 * <p>
	 * Each column is as wide as its widest component and each row as
	 * high as its highest component.  Components are placed within their
	 * cells according to the fill, remainder and gravity settings.
	 *
	 * @param	 parent   the container in which to do the layout.
	 * @see		java.awt.Container
	 * @see		java.awt.Container#doLayout
	 */
	public void layoutContainer(Container parent) {
		synchronized (parent.getTreeLock()) {
			Insets insets = parent.getInsets();
			int ncomponents = parent.getComponentCount();
			int nrows = rows;
			int ncolumns = cols;

			if (ncomponents == 0) {
				return;
			}
			if (nrows > 0) {
				ncolumns = (ncomponents + nrows - 1) / nrows;
			} else {
				nrows = (ncomponents + ncolumns - 1) / ncolumns;
			}

			Component[] components = parent.getComponents();
			Dimension[] preferredSizes = new Dimension[components.length];
			for(int i=0; i < components.length; i++) {
				preferredSizes[i] = components[i].getPreferredSize();
			}
			int[] rhs = this.getInterlockedRowHeights(parent, components, preferredSizes, nrows, ncolumns);
			int[] cws = this.getInterlockedColumnWidths(parent, components, preferredSizes, ncolumns);

			Dimension parentSize = parent.getSize();
			int w = parentSize.width - (insets.left + insets.right);
			int h = parentSize.height - (insets.top + insets.bottom);

			//calculate the space used by the columns and rows,
			//from which the column and row remainders are derived
			int numZeroWidths = 0;
			int widths = 0;
			for (int i=0; i< cws.length; i++) {
				widths += cws[i];
				if (cws[i] == 0) {
					numZeroWidths++;
				}
			}
			widths += hgap * ((cws.length - 1) - numZeroWidths);


			//calculate the remainder to distribute (i.e. short or extra width)
			int columnRemainder = 0;
			if (useColumnRemainder) {
				columnRemainder = (w - widths);
			}

			int numZeroHeights = 0;
			int heights = 0;
			for (int i=0; i< rhs.length; i++) {
				heights += rhs[i];
				if(rhs[i] == 0){
					numZeroHeights++;
				}
			}

			heights += vgap * ((rhs.length - 1) - numZeroHeights);

			//calculate the row remainder to distribute (i.e. short or extra height)
			int rowRemainder = 0;
			if (useRowRemainder) {
				rowRemainder = (h - heights);
			}

			//find out how much extra room we got and where the grid should go.
			int extraHeight = h - heights;
			int extraWidth = w - widths;

			//start inside the insets
			int startX = insets.left;
			int startY = insets.top;


			//center or move to the appropriate side of the container depending
			//on the gravity. The gravity only takes effect on the
			//starting row or starting column if the column or row remainder is set to false.
			if(!useRowRemainder || !useColumnRemainder){
				startX += getXGridGravityOffset(extraWidth);
				startY += getYGridGravityOffset(extraHeight);
			}

			//for each column
			int x = startX;
			int width = 0;
			int height = 0;
			for (int c = 0; c < ncolumns; c++) {

				//determine if currently processing the remainder column
				boolean doingColumnRemainder = false;
				if (useColumnRemainder &&
						(
								(c + 1 == remainderColumn) ||
								(remainderColumn == 0 && c == ncolumns -1)
								)) {
					doingColumnRemainder = true;

					//if the column width was getting wiped out, then just pad on nothing
					if (columnRemainder < 0) {
						if(Math.abs(columnRemainder) > cws[c]) {
							columnRemainder = -1 * cws[c]; // make the column remainder squeeze it down to zero
						}
					}
				}


				int y = startY;
				//for each row
				for (int r = 0; r < nrows; r++) {
					//determine if currently processing the remainder row
					boolean doingRowRemainder = false;
					if (useRowRemainder &&
							(
									(r + 1 == remainderRow) ||
									(remainderRow == 0 && r == nrows -1)
									)) {
						doingRowRemainder = true;

						if (rowRemainder < 0) {
							if(Math.abs(rowRemainder) > rhs[r]) {
								rowRemainder = -1 * rhs[r]; // make the row remainder squeeze it down to zero
							}
						}
					}

					//determine if there is actually a component to layout
					int i = r * ncolumns + c;

					if (i < ncomponents) {
						//get the component to layout
						Component component = parent.getComponent(i);

						if (fillCell) {
							//if fill cell is true, then just set all components equal to
							//the exact size of the column and row they are in
							width = cws[c];
							height = rhs[r];
						} else {
                            // get the dimensions from the component's preferred size
                            Dimension preferredSize;
        					if (this.ignoreSizeOfNonVisibleComponents && (component.isVisible() == false)) {
        						preferredSize = new Dimension(0, 0);
        					} else {
        						preferredSize = component.getPreferredSize();
        					}

        					width = preferredSize.width;
							height = preferredSize.height;

							//make sure the component doesn't stick out past the column/row
							if (width > cws[c]) {
								width = cws[c];
							}
							if (height > rhs[r]) {
								height = rhs[r];
							}
						}

						//if doingColumnRemainder, we add the cell+remainder to the width
						if (doingColumnRemainder) {
							width = width + (cws[c] - width + columnRemainder);
						}
						//if doingRowRemainder, we add the cell+remainder to the height
						if (doingRowRemainder) {
							height += rhs[r] - height + rowRemainder;
						}

						int xGravityOffset = 0;
						int yGravityOffset = 0;
						if (!fillCell && !(useColumnRemainder && useRowRemainder)) {
							int xSpace = 0;
							if (!useColumnRemainder) {
								xSpace = cws[c] - width;
							}
							int ySpace = 0;
							if (!useRowRemainder) {
								ySpace = rhs[r] - height;
							}

							// do non-remainder based layout
							switch (defaultCellGravity) {
								case 1:
									yGravityOffset = ySpace / 2;
									break;
								case 2:
									xGravityOffset = xSpace;
									yGravityOffset = ySpace / 2;
									break;
								case 4:
									xGravityOffset = xSpace / 2;
									break;
								case 6:
									xGravityOffset = xSpace;
									break;
								case 8:
									xGravityOffset = xSpace / 2;
									yGravityOffset = ySpace;
									break;
								case 9:
									yGravityOffset = ySpace;
									break;
								case 10:
									xGravityOffset = xSpace;
									yGravityOffset = ySpace;
									break;
								case 256:
									xGravityOffset = xSpace / 2;
									yGravityOffset = ySpace / 2;
									break;
							}
						}

						//lay out the component
						component.setBounds(x + xGravityOffset, y + yGravityOffset, width, height);
					}

					//increment the starting y point if doingRowRemainder OR if the row height isn't zero
					if (doingRowRemainder) {
						y += rowRemainder;
					}
					if(rhs[r] != 0) {
						y+= rhs[r] + vgap;
					}
				}

				//increment the starting x point if doingColumnRemainder
				if (doingColumnRemainder) {
					x += columnRemainder;
				}

				//increment the starting x point if the column width isn't zero
				if(cws[c] != 0) {
					x += cws[c] + hgap;
				}
			}
		}
	}


	/**
	 * Determines the positions of the column boundaries.  The first position is 0,
	 * every following position lies in the middle of the gap before that column.
	 *
	 * @param	 parent   the container in which to do the layout.
	 * @return	 the column positions, or null if the container has no components
	 * @see		java.awt.Container
	 * @see		java.awt.Container#doLayout
	 */
	public int[] getActualColumnPositions(Container parent) {
		Insets insets = parent.getInsets();
		int ncomponents = parent.getComponentCount();
		int nrows = rows;
		int ncolumns = cols;

		if(ncomponents == 0) return null;
		if (nrows > 0) {
			ncolumns = (ncomponents + nrows - 1) / nrows;
		} else {
			nrows = (ncomponents + ncolumns - 1) / ncolumns;
		}

		int[] columnPositions = new int[ncolumns];
		columnPositions[0] = 0;

		int[] widths = this.getInterlockedColumnWidths(parent, ncolumns);
		int x = widths[0] + insets.left;       //column 1 will start here
		int gap = hgap / 2;

		for(int i = 1; i < ncolumns; i++) {
			columnPositions[i] = x + gap;
			if(widths[i] != 0) {
				x += widths[i] + hgap;
			}
		}
		return columnPositions;
	}

	/**
	 * Paints lines between the rows and columns.
	 *
	 * @param	 g the current Graphics object
	 * @param	 parent   the container in which to do the layout.
	 * @see		java.awt.Container
	 * @see		java.awt.Container#doLayout
	 */
	public void paintLines(Graphics g, Container parent) {
		synchronized(parent) {
			Insets insets = parent.getInsets();
			int ncomponents = parent.getComponentCount();
			int nrows = rows;
			int ncolumns = cols;

			if(ncomponents == 0) {
				return;
			}
			if (nrows > 0) {
				ncolumns = (ncomponents + nrows - 1) / nrows;
			} else {
				nrows = (ncomponents + ncolumns - 1) / ncolumns;
			}
			Dimension size = parent.getSize();
			int w = size.width;
			int h = size.height;

			Component[] components = parent.getComponents();
			Dimension[] preferredSizes = new Dimension[components.length];
			for (int i = 0; i < components.length; i++) {
				preferredSizes[i] = components[i].getPreferredSize();
			}
			int[] rhs = this.getInterlockedRowHeights(parent, components, preferredSizes, nrows, ncolumns);
			int[] cws = this.getInterlockedColumnWidths(parent, components, preferredSizes, ncolumns);
			int x;
			int y;
			x = cws[0] + insets.left;    //column 1 will start here
			int gap = hgap / 2;
			for(int i = 1; i < ncolumns; i++) {
				g.drawLine(x + gap,0,x + gap,h);
				if(cws[i] != 0) {
					x += cws[i] + hgap;
				}
			}
			y = rhs[0] + insets.top;
			gap = vgap / 2;
			for(int i = 1; i < nrows; i++) {
				g.drawLine(0,y + gap,w,y + gap);
				if(rhs[i] != 0) {
					y += rhs[i] + vgap;
				}
			}
		}

	}

	/**
	 * Returns the string representation of this grid layout's values.
	 * @return	 a string representation of this grid layout.
	 */
	public String toString() {
		return getClass().getName() + "[hgap=" + hgap + ",vgap=" + vgap + ",rows=" + rows + ",cols=" + cols + "]"; //$NON-NLS-5$
	}
}

package com.ralnoro.iquery.util;

import com.ralnoro.iquery.generation2.GenerationException;
import com.ralnoro.iquery.metadata.IntelligentQueryMetadataServiceFactory;
import com.ralnoro.iquery.metadata.IntelligentQueryMetadataServiceInterface;
import com.ralnoro.iquery.metadata.InvalidIDException;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.BusinessModel;
import com.ralnoro.iquery.metadata.business.BusinessModelObject;
import com.ralnoro.iquery.metadata.business.BusinessModelResource;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.BusinessQueryActionType;
import com.ralnoro.iquery.metadata.business.BusinessQueryProperty;
import com.ralnoro.iquery.metadata.business.CompoundFilter;
import com.ralnoro.iquery.metadata.business.CreateTableDataSelection;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataItemActionType;
import com.ralnoro.iquery.metadata.business.DataItemReference;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.business.DataSelectionFactory;
import com.ralnoro.iquery.metadata.business.DataSource;
import com.ralnoro.iquery.metadata.business.DataSourceRelationalQuery;
import com.ralnoro.iquery.metadata.business.DataSourceTable;
import com.ralnoro.iquery.metadata.business.FilterItem;
import com.ralnoro.iquery.metadata.business.InformationMap;
import com.ralnoro.iquery.metadata.business.Join;
import com.ralnoro.iquery.metadata.business.JoinRelationshipType;
import com.ralnoro.iquery.metadata.business.JoinType;
import com.ralnoro.iquery.metadata.business.JoinTypeList;
import com.ralnoro.iquery.metadata.business.QualifiedColumn;
import com.ralnoro.iquery.metadata.business.Role;
import com.ralnoro.iquery.metadata.business.SelectedItem;
import com.ralnoro.iquery.metadata.business.SetOperationDataSelection;
import com.ralnoro.iquery.metadata.business.SetOperationType;
import com.ralnoro.iquery.metadata.expr.AbstractTimeValueExpression;
import com.ralnoro.iquery.metadata.expr.ComparisonOperator;
import com.ralnoro.iquery.metadata.expr.CompoundConditionalExpression;
import com.ralnoro.iquery.metadata.expr.ConditionalExpression;
import com.ralnoro.iquery.metadata.expr.ConditionalRelationType;
import com.ralnoro.iquery.metadata.expr.ConstantExpression;
import com.ralnoro.iquery.metadata.expr.DateValueExpression;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;
import com.ralnoro.iquery.metadata.expr.FunctionCall;
import com.ralnoro.iquery.metadata.expr.MultipleConditionalExpression;
import com.ralnoro.iquery.metadata.expr.ResourceAwareStringExpression;
import com.ralnoro.iquery.metadata.expr.StringExpressionUtil;
import com.ralnoro.iquery.metadata.expr.TimeValueExpression;
import com.ralnoro.iquery.metadata.expr.TimestampValueExpression;
import com.ralnoro.iquery.metadata.expr.relational.AbstractRelativeTimeValueExpression;
import com.ralnoro.iquery.metadata.expr.relational.ConditionalExpressionAdapter;
import com.ralnoro.iquery.metadata.expr.relational.RelativeDateValueExpression;
import com.ralnoro.iquery.metadata.expr.relational.RelativeTimestampValueExpression;
import com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_Between;
import com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_Comparison;
import com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_Contains;
import com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_In;
import com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_Like;
import com.ralnoro.iquery.metadata.expr.relational.SimpleConditionalExpression_TestForNull;
import com.ralnoro.iquery.metadata.impl.IQModelImplUtilities;
import com.ralnoro.iquery.metadata.impl.Utils;
import com.ralnoro.iquery.metadata.physical.AccessPathToRelationalData;
import com.ralnoro.iquery.metadata.physical.Column;
import com.ralnoro.iquery.metadata.physical.RelationalServer;
import com.ralnoro.iquery.metadata.physical.Table;
import com.ralnoro.iquery.metadata.physical.inmemory.InMemoryColumn;
import com.ralnoro.iquery.metadata.physical.inmemory.InMemoryFactory;
import com.ralnoro.iquery.metadata.physical.inmemory.InMemorySASLibrary;
import com.ralnoro.iquery.metadata.physical.inmemory.InMemoryTable;
import com.ralnoro.iquery.strategies.sas.oma.relational.subqueries.RelationalDataSelectionProcessor;
import com.ralnoro.iquery.util.impl.MessageFormatter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class DataSelectionUtilities extends IQModelImplUtilities {
	/**
	 * Class caches, filled on first use through expressions of the form x == null ? x =
	 * classForName(...) : x. Access is not synchronized, and a concurrent first use only repeats
	 * the lookup and stores the same Class.
	 */
	static Class dataSourceTableClass;
	static Class dataItemClass;
	static Class qualifiedColumnClass;
	static Class joinClass;

	/**
	 * This method will determine if this <code>DataItem</code> should be
	 * defined as a pre-formatted data value in a SELECT, WHERE, ORDER BY,
	 * GROUP BY or other SQL clause. This method will attempt to make that
	 * determination by inspecting the properties on the
	 * <code>DataItem</code>.
	 * 
	 * @param bq
	 *            The parent <code>BusinessQuery</code> within this
	 *            <code>DataItem</code> exists, such as a
	 *            <code>DataSelection</code>, a <code>FilterItem</code>, etc.
	 *            Some of the properties on the <code>DataItem</code> and
	 *            <code>BusinessQuery</code> work in combination to determine
	 *            the fate of the <code>DataItem</code>.
	 * @param di
	 *            The <code>DataItem</code> whose handling is at question.
	 * 
	 * @return Returns <code>true</code> if this method determines that this
	 *         <code>DataItem</code> should be handled by pre-formatting, or by
	 *         returning the data value and format elsewhere. If this method
	 *         returns <code>false</code>, then the function of this
	 *         <code>DataItem</code> should be handled by returning the
	 *         unformatted data value.
	 */
	public static boolean isDataPreFormatted(BusinessQuery bq, DataItem di) {
		// The result is false when formatting is not forced. When it is forced, the result is
		// false only if bq is non-null, bq asks for unformatted data, the item's usage is category
		// and its expression type is 2, 4, 5 or 6. A null bq leaves a forced item pre-formatted.
		boolean retVal = false;

		/*
		 * Check to see if this item has formatting forced.
		 */
		if (di.isFormattingForced()) {
			/* Formatting is forced */
			retVal = true;

			if (bq != null) {
				boolean resultsAreUnformatted = bq.getQueryProperty(BusinessQueryProperty.RETURN_UNFORMATTED_DATA);
				int exprType = di.getExpression().getExpressionType();

				/*
				 * Determine whether this business query (and this data item) is
				 * of the type where unformatted data values are desirable.
				 */
				boolean unformattedValueNeeded = (di.getUsage() == DataItemActionType.USAGE_CATEGORY)
						&& (di.getSortDirection() != DataItemActionType.SORT_NONE || resultsAreUnformatted)
						&& (exprType == 4/* date */|| exprType == 5
						|| exprType == 6 || exprType == 2/* numeric */);

				/*
				 * Should the results from this DataItem be returned unformatted
				 * in a SELECT statement?
				 */
				boolean returnUnformattedValue = (unformattedValueNeeded && resultsAreUnformatted);

				if (returnUnformattedValue)
					retVal = false;
				else
					retVal = true;
			}
		}
		return retVal;
	}

	/**
	 * This method will determine if this <code>DataItem</code> should be
	 * defined as a pre-formatted data value in a SELECT, WHERE, ORDER BY,
	 * GROUP BY or other SQL clause. This method will attempt to make that
	 * determination by inspecting the properties on the
	 * <code>DataItem</code> and its <code>SelectedItem</code>.
	 * 
	 * @param bq
	 *            The parent <code>BusinessQuery</code> within this
	 *            <code>DataItem</code> exists, such as a
	 *            <code>DataSelection</code>, a <code>FilterItem</code>, etc.
	 *            Some of the properties on the <code>DataItem</code> and
	 *            <code>BusinessQuery</code> work in combination to determine
	 *            the fate of the <code>DataItem</code>.
	 * @param di
	 *            The <code>DataItem</code> whose handling is at question.
	 * 
	 * @return Returns <code>true</code> if this method determines that this
	 *         <code>DataItem</code> should be handled by pre-formatting, or by
	 *         returning the data value and format elsewhere. If this method
	 *         returns <code>false</code>, then the function of this
	 *         <code>DataItem</code> should be handled by returning the
	 *         unformatted data value.
	 */

	public static boolean isPreFormattedData(BusinessQuery bq, DataItem di) {
		boolean retVal = false;

		/*
		 * Check to see if this item has formatting forced.
		 */
		if (di.isFormattingForced()) {
			/*
			 * Forced formatting is separate from explicitly applying a format
			 * in the SELECT list, or the Format ID property.
			 */
			retVal = true;

			if (bq != null) {
				boolean dataIsUnformatted = bq.getQueryProperty(BusinessQueryProperty.RETURN_UNFORMATTED_DATA);

				/*
				 * If the query does not ask for unformatted data, the format
				 * type of the first SelectedItem for this item decides.
				 */
				if (!dataIsUnformatted) {
					// Only the first SelectedItem holding this exact DataItem, compared by
					// identity, decides, and format type 1 counts as a request for unformatted
					// data. When no SelectedItem holds the item, the query property alone decides.
					List selectedItems = bq.getSelectedItems();
					for (Iterator it = selectedItems.iterator(); it.hasNext();) {
						SelectedItem si = (SelectedItem) it.next();
						if (si.getItem() == di) {
							dataIsUnformatted = si.getFormatType() == 1;
							break;
						}
					}
				}

				/*
				 * Determine whether this business query (and this data item) is
				 * of the type where unformatted data values are desirable.
				 */
				int exprType = di.getExpressionTypeIgnoringFormattingForced();
				// Unlike isDataPreFormatted, the type is read while ignoring forced formatting. As
				// there, only a category item of type 2, 4, 5 or 6 can be returned unformatted.
				boolean unformattedValueNeeded = (di.getUsage() == DataItemActionType.USAGE_CATEGORY)
						&& (di.getSortDirection() != DataItemActionType.SORT_NONE || dataIsUnformatted)
						&& (exprType == 4/* date */|| exprType == 5
						|| exprType == 6 || exprType == 2/* numeric */);

				/*
				 * Should the results from this DataItem be returned unformatted
				 * in a SELECT statement?
				 */
				boolean returnUnformattedValue = (unformattedValueNeeded && dataIsUnformatted);

				if (returnUnformattedValue)
					retVal = false;
				else
					retVal = true;
			}
		}
		return retVal;
	}

	/**
	 * Returns an access path to the physical table.
	 * 
	 * @param map
	 *            The <code>InformationMap</code> containing the
	 *            <code>DataSourceTable</code> and other business model
	 *            information
	 * @param libraryName
	 *            the library name
	 * @return the access path to the physical table
	 * @throws MetadataException
	 */
	public static AccessPathToRelationalData getPhysicalTableAccessPath(InformationMap map, String libraryName)
			throws MetadataException {
		AccessPathToRelationalData accessPath = null;
		// The first DataSourceTable returned by getObjects is used, so map must hold at least one,
		// or get(0) throws.
		List tables = map.getObjects(false, dataSourceTableClass == null ? dataSourceTableClass = classForName("com.ralnoro.iquery.metadata.business.DataSourceTable")
				: dataSourceTableClass);
		DataSourceTable dataSource = (DataSourceTable) tables.get(0);
		accessPath = dataSource.getAccessPath();
		// The access path's schema becomes a preassigned library labeled libraryName on the access
		// path's own server. The change is made on the object that getAccessPath returned.
		InMemorySASLibrary schema = InMemoryFactory.getInstance().newSASLibrary();
		schema.setIsPreassigned(true);
		schema.setLabel(libraryName);
		List servers = new ArrayList();
		servers.add(accessPath.getServer());
		schema.setSoftwareServers(servers);
		accessPath.setRelationalSchema(schema);
		return accessPath;

	}

	/**
	 * Returns a DataSelection referencing a physical table, with the output
	 * result items from the originalDataSelection added to the resultset
	 * 
	 * @param service
	 *            The <code>IntelligentQueryMetaDataService</code> for which this
	 *            sessions was created
	 * @param originalDataSelection
	 *            The original <code>DataSelection</code> from which the new
	 *            <code>DataSelection</code> will be derived
	 * @param accessPath
	 *            The access path to the physical table
	 * @param tableName
	 *            the table name
	 * @return a DataSelection referencing a physical table with a resultset
	 *         including the output items from the originalDataSelection
	 * @throws MetadataException
	 */
	public static DataSelection getDataSelectionForPhysicalTable(IntelligentQueryMetadataServiceInterface service,
			DataSelection originalDataSelection, AccessPathToRelationalData accessPath, String tableName)
			throws MetadataException {
		DataSelection returnSelection = null;
		InformationMap informationMap = service.newInformationMap(originalDataSelection.getSession(),
				originalDataSelection.getDataLocale());

		InMemoryTable table = InMemoryFactory.getInstance().newTable();
		table.setLabel(tableName);
		table.setAccessPath(accessPath);
		table.setDataSetOptionsAsString("");
		List columns = new ArrayList();

		List selectedItems = originalDataSelection.getSelectedItems();
		for (Iterator it = selectedItems.iterator(); it.hasNext();) {

			SelectedItem selectedItem = (SelectedItem) it.next();

			DataItem item = selectedItem.getItem();

			Role role = selectedItem.getRole();

			// Only items whose role is an output role according to Role.isOutputResultRole become
			// table columns.
			boolean isOutputResultItem = Role.isOutputResultRole(originalDataSelection, role);
			if (!isOutputResultItem) {
				continue;
			}

			Column column = createColumn(item, table);
			columns.add(column);
		}

		table.setColumns(columns);

		DataSourceTable newDataSource = informationMap.newDataSourceTable(accessPath, table);
		informationMap.addDataSource(newDataSource);

		List qualifiedColumns = newDataSource.getColumns();
		for (Iterator it = qualifiedColumns.iterator(); it.hasNext();) {
			Column column = (Column) it.next();
			DataItem item = informationMap.newDataItem();
			item.setExpression(column);
			item.setLabel(column.getLabel());
			item.setResultSetID(column.getSasName());
			informationMap.addBusinessItem(item);
		}

		returnSelection = DataSelectionFactory.newDataSelection(informationMap);

		// informationMap is new, so the DataItems it holds are exactly those created for the
		// table's columns above. Each is exposed as a visible COLUMN result with its result set
		// ID.
		for (Iterator it = informationMap.getObjects(false, dataItemClass == null ? dataItemClass = classForName("com.ralnoro.iquery.metadata.business.DataItem")
				: dataItemClass).iterator(); it.hasNext();) {
			DataItem item = (DataItem) it.next();
			DataItemReference itemRef = returnSelection.newDataItemReference(item);
			itemRef.setResultSetID(item.getResultSetID());
			returnSelection.addBusinessItem(itemRef);
			returnSelection.addResultItem(itemRef, Role.COLUMN);
		}

		return returnSelection;
	}

	/**
	 * Returns a new <code>DataSelection</code> which is sorted by the
	 * <code>DataItem</code>s in the <code>List</code>.
	 * 
	 * @param originalDataSelection
	 *            The original <code>DataSelection</code>, before sorting.
	 * @param sortOrderPrecedence
	 *            The requested sort order, a <code>List</code> of
	 *            <code>DataItem</code>s, in the desired order.
	 * @param subjectTable
	 *            The <code>DataSourceTable</code> that is a categorical table
	 *            that can be the target of the join's RHS.
	 * @param keyColumns
	 *            The <code>List</code> of key columns in the subject table
	 * @return a new sorted <code>DataSelection</code>, or the
	 *         originalDataSelection if no sort order is given
	 */

	public static DataSelection getDataSelectionSortedByItems(DataSelection originalDataSelection,
			List sortOrderPrecedence, DataSourceTable subjectTable, List keyColumns) throws MetadataException {
		DataSelection returnSelection = originalDataSelection;

		// A null or empty sort list returns the original selection itself, not a copy.
		if (sortOrderPrecedence != null && !sortOrderPrecedence.isEmpty())
			returnSelection = _getDataSelectionForSorting(originalDataSelection, sortOrderPrecedence, subjectTable,
					keyColumns);

		return returnSelection;
	}

	/**
	 * Returns a new <code>DataSelection</code> which has the
	 * <code>DataItem</code>s in the <code>List</code> added as result items.
	 * 
	 * @param originalDataSelection
	 *            The original <code>DataSelection</code>.
	 * @param extraResultItems
	 *            The requested extra result items, a <code>List</code>
	 *            of<code>DataItem</code>s
	 * @param subjectTable
	 *            The <code>DataSourceTable</code> that is a categorical table
	 *            that can be the target of the join's RHS.
	 * @param keyColumns
	 *            The <code>List</code> of key columns in the subject table
	 * @return a new <code>DataSelection</code> with the requested extra result
	 *         items, or the originalDataSelection if there are none
	 */

	public static DataSelection getDataSelectionWithExtraItems(DataSelection originalDataSelection,
			List extraResultItems, DataSourceTable subjectTable, List keyColumns) throws MetadataException {
		DataSelection returnSelection = originalDataSelection;

		// A null or empty list of extras returns the original selection itself, not a copy.
		if (extraResultItems != null && !extraResultItems.isEmpty()) {

			returnSelection = _getDataSelectionForExtraItems(originalDataSelection, extraResultItems, subjectTable,
					keyColumns);
		}
		return returnSelection;
	}

	/**
	 * Always builds a new selection, with no shortcut for empty lists. filters, oldKeyItems and
	 * newKeyItems must not be null.
	 */
	public static DataSelection getDataSelectionForMAMapNode(DataSelection originalDataSelection,
			List filters, DataSourceTable subjectTable, List oldKeyItems,
			List newKeyItems) throws MetadataException {
		DataSelection returnSelection = originalDataSelection;
		
		returnSelection = _getDataSelectionForMapNode(originalDataSelection,
				filters, subjectTable, oldKeyItems, newKeyItems);

		return returnSelection;
	}

	/**
	 * Utility method for sorting data.
	 * 
	 * @param originalSelection
	 *            the original <code>DataSelection</code> to sort
	 * @param sortOrderPrecedence
	 *            a <code>List</code> of DataItems representing the desired sort
	 *            order
	 * @param subjectTable
	 *            The <code>DataSourceTable</code> that is a categorical table
	 *            that can be the target of the join's RHS.
	 * @param keyColumns
	 *            The <code>List</code> of key columns in the subject table
	 * @return the new <code>DataSelection</code> built that returns the
	 *         requested sort order.
	 */
	private static DataSelection _getDataSelectionForSorting(DataSelection originalSelection,
			List sortOrderPrecedence, DataSourceTable subjectTable, List keyColumns)
			throws MetadataException {
		DataSelection returnSelection = null;

		/*
		 * This data selection, based on the subject table, will return the
		 * primary key fields, plus the field(s) to be sorted.
		 */
		DataSelection finalSelection = _wrapSelectionForUsingExtraColumns(
				originalSelection, sortOrderPrecedence, subjectTable, keyColumns);
		/*
		 * Recreate nearly equivalent sort items based on final data selection
		 */
		List newSortItems = _getNearlyEquivalentSortItems(finalSelection,
				sortOrderPrecedence);
		finalSelection.setSortOrderPrecedence(newSortItems);

		returnSelection = finalSelection;

		return returnSelection;
	}

	private static DataSelection _getDataSelectionForExtraItems(
			DataSelection originalSelection, List extraItems,
			DataSourceTable subjectTable, List keyColumns)
			throws MetadataException {

		/*
		 * This data selection, based on the subject table, will return the
		 * primary key fields, plus the extra field(s).
		 */
		DataSelection finalSelection = _wrapSelectionForUsingExtraColumns(
				originalSelection, extraItems, subjectTable, keyColumns);

		/*
		 * Recreate nearly equivalent result items based on final data selection
		 */
		List newResultItems = _getNearlyEquivalentResultItems(finalSelection,
				extraItems);

		// The extras follow the key columns as visible COLUMN results, in the order given.
		for (Iterator it = newResultItems.iterator(); it.hasNext();) {
			DataItem item = (DataItem) it.next();
			finalSelection.addResultItem(item, Role.COLUMN);
		}
		return finalSelection;

	}
	
	private static DataSelection _getDataSelectionForMapNode(DataSelection originalSelection,
			List filters, DataSourceTable subjectTable, List oldKeyItems, List newKeyItems)
			throws MetadataException  {
		
		// The old key items' expressions serve as key columns. _getEquivalentKeyColumns later
		// casts each of them to QualifiedColumn, so they must be columns.
		List keyColumns = new ArrayList();
		for (Iterator it = oldKeyItems.iterator(); it.hasNext();) {
			DataItem di = (DataItem) it.next();
			keyColumns.add(di.getExpression());
		}
		
		// A copy, so that adding filter items and weeding below never changes the caller's
		// newKeyItems.
		List extraItems = new ArrayList(newKeyItems);

		for (Iterator filterIter = filters.iterator(); filterIter.hasNext();) {

			FilterItem filter = (FilterItem) filterIter.next();

			List filterDataItems = filter.getDataItems(1);

			Utils.addButNoDuplicates(extraItems, filterDataItems);
		}

		/*
		 * Weed out any extra items that are already result items of the
		 * original selection.
		 */
		for (ListIterator extraIterator = extraItems.listIterator(); extraIterator.hasNext();) {
			DataItem di = (DataItem) extraIterator.next();
			for (Iterator iterator = originalSelection.getResultItems().iterator(); iterator.hasNext();) {
				DataItem filterDataItem = (DataItem) iterator.next();
				// Matching is by result set ID, ignoring case.
				if (di.getResultSetID().equalsIgnoreCase(filterDataItem.getResultSetID())) {
					// ListIterator.remove drops the current element without breaking the outer
					// iteration. The break is required because a second remove of the same element
					// would throw IllegalStateException.
					extraIterator.remove();
					break;
				}
			}
		}
		
		/*
		 * This data selection, based on the subject table, will output the
		 * primary key fields, plus the filter items
		 */
		DataSelection finalSelection = _wrapSelectionForUsingExtraColumns(
				originalSelection, extraItems, subjectTable, keyColumns);
		
		
		// Everything the wrapper outputs so far, the old key columns and the extras, becomes
		// hidden. Only newKeyItems are then added back as visible columns, so the visible output
		// is exactly the new keys.
		for (Iterator it = finalSelection.getResultItems().iterator(); it.hasNext();) {
			DataItem item = (DataItem) it.next();
			finalSelection.setResultItemRole(item, Role.HIDDEN);
		}
		
		// Uses the full newKeyItems list, including any entries weeded out of extraItems above.
		List newResultItems = _getNearlyEquivalentResultItems(finalSelection,
				newKeyItems);

		for (Iterator it = newResultItems.iterator(); it.hasNext();) {
			DataItem item = (DataItem) it.next();
			finalSelection.addResultItem(item, Role.COLUMN);
		}

		return finalSelection;
		
	}

	private static DataSelection _wrapSelectionForUsingExtraColumns(
			DataSelection originalSelection, List extraResultItems,
			DataSourceTable subjectTable, List keyColumns)
			throws MetadataException {
		// The sub-selection is built on the subject table's InformationMap, found by walking up
		// from the table's business model.
		InformationMap oldMap = _getInformationMap(subjectTable);

		/*
		 * Create a completely new information map rather than a sub-business
		 * model of the current selection.
		 */
		IntelligentQueryMetadataServiceInterface _iqService = IntelligentQueryMetadataServiceFactory.newService();
		InformationMap newInformationMap = null;
		newInformationMap = _iqService.newInformationMap(originalSelection.getSession(), originalSelection.getDataLocale());


		/*
		 * Step One: Base a DataSourceRelationalQuery on a data selection
		 * against the subject table that selects the extra fields, plus the
		 * primary/first key field(s).
		 */

		/*
		 * Step Two: Join back the primary/first key field(s) to the data
		 * selection being wrapped.
		 */

		DataSelection sortSubSelection = _getSubSelectionWithExtraItems(oldMap,
				extraResultItems, keyColumns);
		// DISTINCT keeps repeated key and extra combinations from multiplying the original
		// selection's rows in the join below.
		sortSubSelection.setQueryProperty(BusinessQueryProperty.RETURN_DISTINCT_VALUES, true);

		DataSourceRelationalQuery sortDsrq = newInformationMap.newDataSourceRelationalQuery(sortSubSelection);
		newInformationMap.addDataSource(sortDsrq);

		DataSelection finalSelection = DataSelectionFactory.newDataSelection(newInformationMap);
		finalSelection.setQueryProperty(BusinessQueryProperty.RETURN_DISTINCT_VALUES, true);
		/*
		 * 2. Now join this DSRQ to the originalSelection. The join is a left
		 * outer join on the key fields.
		 */
		List newKeyColumns = _getEquivalentKeyColumns(sortDsrq, keyColumns);
		/*
		 * use keycolumns instead of dsrq.getColumns to always get the PK's in
		 * the same order
		 */
		DataSourceRelationalQuery setDsrq = newInformationMap
				.newDataSourceRelationalQuery(originalSelection);
		newInformationMap.addDataSource(setDsrq);
		// The wrapped original selection is the left side of a LEFT join, so each of its rows is
		// kept even when the subject-table query has no matching key.
		addNewJoin(setDsrq, newKeyColumns, sortDsrq, JoinType.LEFT);

		// The result key columns come from the original, left side, whose values are present on
		// every row of a LEFT join, and they follow the order of keyColumns.
		List newResultColumns = _getEquivalentKeyColumns(setDsrq, keyColumns);

		_addResultItemsForKeyColumns(newInformationMap, finalSelection, newResultColumns);

		return finalSelection;
	}

	private static void _addResultItemsForKeyColumns(
			InformationMap informationMap, DataSelection sortSelection,
			List keyColumns) throws MetadataException {
		// For each column, a DataItem labeled with its SAS name is added to informationMap, and a
		// reference to it becomes a visible result of sortSelection, in the order of keyColumns.
		// The result set ID is set only when _getColumnName finds one.
		for (Iterator iter = keyColumns.iterator(); iter.hasNext();) {
			Column column = (Column) iter.next();
			DataItem newItem = informationMap.newDataItem();
			newItem.setExpression(column);
			String columnIdentifier = column.getSasName();
			newItem.setLabel(columnIdentifier);
			informationMap.addBusinessItem(newItem);
			String resultSetID = _getColumnName(newItem);
			if (resultSetID != null) {
				newItem.setResultSetID(resultSetID);
			}
			DataItem businessItem = sortSelection.newDataItemReference(newItem);
			businessItem.setResultSetID(newItem.getResultSetID());
			sortSelection.addBusinessItem(businessItem);
			sortSelection.addResultItem(businessItem, Role.COLUMN);
		}
	}

	private static DataSelection _getSubSelectionWithExtraItems(InformationMap oldMap,
			List extraItems, List keyColumns)
			throws MetadataException {

		DataSelection sortSubSelection = DataSelectionFactory.newDataSelection(oldMap);

		// Key columns are added first, so they lead the result list. An extra item that is itself
		// a key column is then found by _getEquivalentResultItem below and is not added twice.
		_addResultItemsForKeyColumns(oldMap, sortSubSelection, keyColumns);

		List extraDataItems = new ArrayList();
		for (Iterator it = extraItems.iterator(); it
				.hasNext();) {
			// Extras are mapped into the chain of oldMap first, and items already in that chain
			// are used as they are.
			DataItem item = getEquivalentDataItem(sortSubSelection, (DataItem)it.next());
			extraDataItems.add(item);
		}
		for (Iterator it = extraDataItems.iterator(); it
				.hasNext();) {
			DataItem di = (DataItem) it.next();
			DataItem originalResultItem = _getEquivalentResultItem(sortSubSelection, di);

			if (originalResultItem == null) {
				DataItem businessItem = sortSubSelection.newDataItemReference(di);
				sortSubSelection.addBusinessItem(businessItem);
				String resultSetID = _getColumnName(di);
				if (resultSetID != null) {
					businessItem.setResultSetID(resultSetID);
				}
				businessItem.setUsage(DataItemActionType.USAGE_DETAIL);
				sortSubSelection.addResultItem(businessItem, Role.COLUMN);
			}
		}
		return sortSubSelection;

	}

	private static List _getNearlyEquivalentSortItems(DataSelection selection,
			List sortOrderPrecedence) throws MetadataException {
		List newOrderPrecedence = new ArrayList();
		for (Iterator it = sortOrderPrecedence.iterator(); it.hasNext();) {
			DataItem diToSortBy = (DataItem) it.next();
			DataItem di = getNearlyEquivalentDataItem(selection, diToSortBy);

			// A sort item that is not already returned becomes a hidden result item, so ordering
			// by it adds no visible column.
			DataItem dir = _getEquivalentResultItem(selection, di);
			if (dir == null) {
				dir = selection.newDataItemReference(di);
				String resultSetID = _getColumnName(di);
				if (resultSetID != null) {
					dir.setResultSetID(resultSetID);
				}
				selection.addBusinessItem(dir);

				/*
				 * Remove the format from the hidden sort item.
				 */
				dir.setFormat(null);

				selection.addResultItem(dir, Role.HIDDEN);
			}
			// The sort direction is set even when an existing visible result item is reused, which
			// changes that item's direction in the selection.
			dir.setSortDirection(diToSortBy.getSortDirection());
			newOrderPrecedence.add(dir);
		}
		return newOrderPrecedence;

	}

	private static List _getNearlyEquivalentResultItems(DataSelection selection,
			List extraItems) throws MetadataException {
		List newResultItems = new ArrayList();
		for (Iterator it = extraItems.iterator(); it.hasNext();) {
			DataItem oldItem = (DataItem) it.next();
			DataItem di = getNearlyEquivalentDataItem(selection, oldItem);

			DataItem dir = _getEquivalentResultItem(selection, di);

			if (dir == null) {
				dir = selection.newDataItemReference(di);
				String resultSetID = _getColumnName(di);
				if (resultSetID != null) {
					dir.setResultSetID(resultSetID);
				}
				selection.addBusinessItem(dir);
			}

			// Items found among the result items are returned as they are. New ones are only added
			// as business items, and the caller decides their role.
			newResultItems.add(dir);
		}
		return newResultItems;

	}

	/**
	 * Checks to see if the <code>DataItem</code> that is passed in is part of
	 * the Business Model chain for this <code>DataSelection</code>. If it
	 * isn't, this method will attempt to find it via name, and will create a
	 * new <code>DataItem</code> if necessary.
	 * 
	 * @param oldItem
	 *            The <code>DataItem</code> for which we are to get the
	 *            equivalent.
	 * 
	 * @return Returns a <code>DataItem</code> that corresponds to the
	 *         <code>DataItem</code> passed in. It guarantees the
	 *         <code>DataItem</code> to be part of this
	 *         <code>DataSelection</code>'s Business Model chain. If the
	 *         <code>DataItem</code> doesn't yet exist as part of the Business
	 *         Model chain, this method will create and add it.
	 * @throws MetadataException
	 */
	public static DataItem getEquivalentDataItem(DataSelection selection, DataItem oldItem) throws MetadataException {
		// Lookup order: the item itself when its model is the selection's own model or an ancestor
		// of it; otherwise a result item with the same column name; otherwise a new DataItem with
		// a remapped expression, added to the selection.
		DataItem item = null;
		if (_isItemInBusinessModelChain(selection, oldItem))
			item = oldItem;
		else {
			item = _getEquivalentResultItem(selection, oldItem);

			if (item == null) {
				item = selection.newDataItem();
				ExpressionInterface oldExpression = oldItem.getExpression();
				ExpressionInterface newExpression = _getEquivalentExpression(selection, oldExpression);
				item.setExpression(newExpression);
				item.setLabel(oldItem.getLabel());
				selection.addBusinessItem(item);
			}
		}
		return item;
	}

	/**
	 * Checks to see if the <code>DataItem</code> that is passed in is part of
	 * the Business Model chain for this <code>DataSelection</code>. If it
	 * isn't, this method will attempt to find it via name, and will create a
	 * new <code>DataItem</code> if necessary.
	 * 
	 * @param diToSortBy
	 *            The <code>DataItem</code> for which we are to get the nearly
	 *            equivalent.
	 * 
	 * @return Returns a <code>DataItem</code> that corresponds to the
	 *         <code>DataItem</code> passed in. It guarantees the
	 *         <code>DataItem</code> to be part of this
	 *         <code>DataSelection</code>'s Business Model chain. If the
	 *         <code>DataItem</code> doesn't yet exist as part of the Business
	 *         Model chain, this method will create and add it, with an
	 *         expression built from the underlying columns.
	 * @throws MetadataException
	 */
	public static DataItem getNearlyEquivalentDataItem(DataSelection selection, DataItem diToSortBy) throws MetadataException {
		DataItem item = null;
		if (_isItemInBusinessModelChain(selection, diToSortBy)) {
			item = diToSortBy;
		} else {
			item = _getEquivalentResultItem(selection, diToSortBy);

			if (item == null) {

				// Unlike getEquivalentDataItem, the new expression is rebuilt down to columns,
				// with nested DataItems replaced by their expressions.
				item = selection.newDataItem();

				ExpressionInterface oldExpression = diToSortBy.getExpression();
				ExpressionInterface newExpression = _getNearlyEquivalentExpression(selection, oldExpression);

				item.setExpression(newExpression);
				item.setLabel(diToSortBy.getLabel());
				selection.addBusinessItem(item);
			}
		}
		return item;
	}

	private static ExpressionInterface _getEquivalentExpression(DataSelection selection, ExpressionInterface oldExpression) throws MetadataException,
			InvalidIDException {
		ExpressionInterface newExpression = null;
		// DataItem operands are mapped to equivalent DataItems, keeping the item layer that
		// _getNearlyEquivalentExpression removes.
		if (oldExpression instanceof DataItem)
			newExpression = getEquivalentDataItem(selection, (DataItem) oldExpression);
		else if (oldExpression instanceof ConstantExpression) {
			// Constants are reused by reference, not copied.
			newExpression = oldExpression;
		} else if (oldExpression instanceof AbstractTimeValueExpression) {
			newExpression = _getNewTimeExpression(oldExpression);

		} else if (oldExpression instanceof AbstractRelativeTimeValueExpression) {
			/*
			 * Create the proper relative time expression type, then copy the
			 * expression it shifts from.
			 */
			newExpression = _getNewRelativeTimeExpression(selection, oldExpression);
			// The shifting-from expression is remapped recursively. The other relative-time
			// settings are copied in _getNewRelativeTimeExpression.
			AbstractRelativeTimeValueExpression oldTimeExpression = (AbstractRelativeTimeValueExpression) oldExpression;
			AbstractRelativeTimeValueExpression newTimeExpression = (AbstractRelativeTimeValueExpression) newExpression;
			newTimeExpression.setShiftingFrom(_getEquivalentExpression(selection, oldTimeExpression.getShiftingFrom()));
			newExpression = newTimeExpression;
		} else if (oldExpression instanceof FunctionCall) {
			FunctionCall func = (FunctionCall) oldExpression;
			FunctionCall newFunc = null;
			try {
				// The clone keeps the function's settings. Its argument list is then replaced with
				// remapped arguments, so the clone refers to this selection's columns and items.
				newFunc = (FunctionCall) func.clone();
			} catch (CloneNotSupportedException e1) {
				throw new MetadataException(getMessageFormatter("DataSelectionUtilitiesUnableToCloneExpression.txt"), e1);
			}

			List newArgList = new ArrayList(func.getArguments().size());
			for (Iterator iter = func.getArguments().iterator(); iter.hasNext();) {
				ExpressionInterface oldChild = (ExpressionInterface) iter.next();
				newArgList.add(_getEquivalentExpression(selection, oldChild));
			}
			newFunc.setArguments(newArgList);

			newExpression = newFunc;
		} else if (oldExpression instanceof MultipleConditionalExpression) {
			MultipleConditionalExpression oldMCExpression = (MultipleConditionalExpression) oldExpression;
			MultipleConditionalExpression newMCExpression = null;
			try {
				newMCExpression = (MultipleConditionalExpression) oldMCExpression.clone();
			} catch (CloneNotSupportedException e) {
				throw new MetadataException(getMessageFormatter("DataSelectionUtilitiesUnableToCloneExpression.txt"), e);
			}
			newMCExpression.setCascades(oldMCExpression.getCascades(false));

			List newChildList = new ArrayList(oldMCExpression.getExpressionCount());
			for (Iterator iter = oldMCExpression.getExpressionList().iterator(); iter.hasNext();) {
				ExpressionInterface oldChild = (ExpressionInterface) iter.next();
				newChildList.add(_getEquivalentExpression(selection, oldChild));
			}
			newMCExpression.setExpressionList(newChildList);
			newExpression = newMCExpression;
		} else if (oldExpression instanceof SimpleConditionalExpression_Comparison) {
			SimpleConditionalExpression_Comparison simple = (SimpleConditionalExpression_Comparison) oldExpression;
			// Built fresh rather than cloned, copying the operator, the formatting override and
			// the negation, with both operands remapped.
			SimpleConditionalExpression_Comparison newSimpleExpression = new SimpleConditionalExpression_Comparison();
			newSimpleExpression.setComparisonOperator(simple.getComparisonOperator());
			newSimpleExpression.setFormattingForcedOverridden(simple.isFormattingForcedOverridden());
			newSimpleExpression.setFormattingForcedOverrideValue(simple.getFormattingForcedOverrideValue());
			newSimpleExpression.setIsNegated(simple.isNegated());

			/*
			 * Copy the operands so the original expressions are not changed
			 */
			newSimpleExpression.setLeftExpression(_getEquivalentExpression(selection, simple.getLeftExpression()));
			newSimpleExpression.setRightExpression(_getEquivalentExpression(selection, simple.getRightExpression()));

			newExpression = newSimpleExpression;

		} else if (oldExpression instanceof ConditionalExpressionAdapter) {
			ConditionalExpressionAdapter cea = (ConditionalExpressionAdapter) oldExpression;
			// The adapter is dropped here and only its inner expression is mapped.
			// getEquivalentFilterItem keeps adapters through _createConditionalExpressionAdapter.
			return _getEquivalentExpression(selection, cea.getExpression());
		} else if (oldExpression instanceof SimpleConditionalExpression_Like) {
			newExpression = _createSimpleConditionalExpressionLike(selection, (SimpleConditionalExpression_Like) oldExpression);
		} else if (oldExpression instanceof SimpleConditionalExpression_Between) {
			newExpression = _createSimpleConditionalExpressionBetween(selection, (SimpleConditionalExpression_Between) oldExpression);
		} else if (oldExpression instanceof SimpleConditionalExpression_Contains) {
			newExpression = _createSimpleConditionalExpressionContains(selection, (SimpleConditionalExpression_Contains) oldExpression);
		} else if (oldExpression instanceof SimpleConditionalExpression_In) {
			newExpression = _createSimpleConditionalExpressionIn(selection, (SimpleConditionalExpression_In) oldExpression);
		} else if (oldExpression instanceof SimpleConditionalExpression_TestForNull) {
			newExpression = _createSimpleConditionalExpressionTestForNull(selection, (SimpleConditionalExpression_TestForNull) oldExpression);
		} else if (oldExpression instanceof QualifiedColumn) {

			/*
			 * Find the equivalent QualifiedColumn in the tables of this
			 * business model chain.
			 */

			BusinessModel businessModel = selection.getBusinessModel();

			/* get all tables in this business model chain */
			List tables = businessModel.getObjects(true, (dataSourceTableClass == null ? dataSourceTableClass = classForName("com.ralnoro.iquery.metadata.business.DataSourceTable")
					: dataSourceTableClass));

			/* add the tables used in joins */
			_getTablesInJoins(businessModel, tables);

			/*
			 * Here's the QualifiedColumn from a previous business model that
			 * needs to be found
			 */
			QualifiedColumn qualifiedColumnFromItem = (QualifiedColumn) oldExpression;
			String qcFromItemName = qualifiedColumnFromItem.getSasName();

			/*
			 * Use the qcFromItemName to match the QualifiedColumn being
			 * searched for to a table column in the current selection
			 */
			for (Iterator tableIt = tables.iterator(); tableIt.hasNext() && newExpression == null;) {

				DataSourceTable table = (DataSourceTable) tableIt.next();

				// The column's table must be matched by ID, and the loop condition stops at the
				// first table that yields the column. Unlike _getNearlyEquivalentExpression, there
				// is no fallback that matches by name alone.
				if (table.getID().equals(qualifiedColumnFromItem.getDataSource().getID()))
					newExpression = _findColumnByName(qcFromItemName, table);
			}

			// When no equivalent column is found, the result is an exception, never null.
			if (newExpression == null) {
				String[] msgArgs = { oldExpression.toString() };
				MessageFormatter msg = getMessageFormatter("DataSelectionUtilitiesCantFindExpression.txt", msgArgs);
				throw new MetadataException(msg);
			}

		} else if (oldExpression instanceof ResourceAwareStringExpression) {
			ResourceAwareStringExpression rase = (ResourceAwareStringExpression) oldExpression;
			List resources = rase.getResources(qualifiedColumnClass == null ? qualifiedColumnClass = classForName("com.ralnoro.iquery.metadata.business.QualifiedColumn")
					: qualifiedColumnClass, 65535);
			// A string expression with no QualifiedColumn resources has nothing to remap and is
			// reused as it is. Otherwise its DataItem resources are remapped in
			// _createRASEExpression.
			if (resources == null || resources.isEmpty())
				newExpression = oldExpression;
			else
				newExpression = _createRASEExpression(selection, (ResourceAwareStringExpression) oldExpression);
		} else {
			// Any other expression type is rejected with a MetadataException that names its class.
			throw new MetadataException(getMessageFormatter("DataSelectionUtilitiesSortSimpleExpression.txt", new Object[] {
					oldExpression.getClass().getName(), oldExpression }));
		}

		return newExpression;
	}

	private static ExpressionInterface _getNewTimeExpression(ExpressionInterface oldExpression) throws MetadataException {
		ExpressionInterface newExpression;
		AbstractTimeValueExpression oldTimeExpression = (AbstractTimeValueExpression) oldExpression;
		AbstractTimeValueExpression newTimeExpression = null;
		// Only these three concrete types are supported. Any other AbstractTimeValueExpression
		// subclass throws.
		if (oldExpression instanceof DateValueExpression)
			newTimeExpression = new DateValueExpression();
		else if (oldExpression instanceof TimestampValueExpression)
			newTimeExpression = new TimestampValueExpression();
		else if (oldExpression instanceof TimeValueExpression)
			newTimeExpression = new TimeValueExpression();
		else {
			String[] msgArgs = { oldExpression.getClass().getName() };
			MessageFormatter msg = getMessageFormatter("DataSelectionUtilitiesUnsupportedBaseExpr.fmt.txt", msgArgs);
			throw new MetadataException(msg);
		}

		// Both the explicit double value and the value are carried over to the new expression.
		newTimeExpression.setExplicitDoubleValue(oldTimeExpression.getExplicitDoubleValue());
		newTimeExpression.setValue(oldTimeExpression.getValue());
		newExpression = newTimeExpression;
		return newExpression;
	}

	private static ExpressionInterface _getNearlyEquivalentExpression(DataSelection selection, ExpressionInterface oldExpression) throws MetadataException,
			InvalidIDException {
		ExpressionInterface newExpression = null;
		if (oldExpression instanceof DataItem) {
			// A DataItem is replaced by the mapping of its expression, so the result refers to
			// columns rather than to items.
			return _getNearlyEquivalentExpression(selection, ((DataItem) oldExpression).getExpression());
		} else if (oldExpression instanceof ConstantExpression) {
			newExpression = oldExpression;
		} else if (oldExpression instanceof AbstractTimeValueExpression) {
			newExpression = _getNewTimeExpression(oldExpression);

		} else if (oldExpression instanceof AbstractRelativeTimeValueExpression) {

			/*
			 * Create the proper relative time expression type, then copy the
			 * expression it shifts from.
			 */
			newExpression = _getNewRelativeTimeExpression(selection, oldExpression);
			AbstractRelativeTimeValueExpression oldTimeExpression = (AbstractRelativeTimeValueExpression) oldExpression;
			AbstractRelativeTimeValueExpression newTimeExpression = (AbstractRelativeTimeValueExpression) newExpression;
			newTimeExpression.setShiftingFrom(_getNearlyEquivalentExpression(selection, oldTimeExpression.getShiftingFrom()));
			newExpression = newTimeExpression;
		} else if (oldExpression instanceof FunctionCall) {
			FunctionCall func = (FunctionCall) oldExpression;
			FunctionCall newFunc = null;
			try {
				newFunc = (FunctionCall) func.clone();
			} catch (CloneNotSupportedException e1) {
				throw new MetadataException(getMessageFormatter("DataSelectionUtilitiesUnableToCloneExpression.txt"), e1);
			}

			List newArgList = new ArrayList(func.getArguments().size());
			for (Iterator iter = func.getArguments().iterator(); iter.hasNext();) {
				ExpressionInterface oldChild = (ExpressionInterface) iter.next();
				newArgList.add(_getNearlyEquivalentExpression(selection, oldChild));
			}
			newFunc.setArguments(newArgList);

			newExpression = newFunc;
		} else if (oldExpression instanceof MultipleConditionalExpression) {
			MultipleConditionalExpression oldMCExpression = (MultipleConditionalExpression) oldExpression;
			MultipleConditionalExpression newMCExpression = null;
			try {
				newMCExpression = (MultipleConditionalExpression) oldMCExpression.clone();
			} catch (CloneNotSupportedException e) {
				throw new MetadataException(getMessageFormatter("DataSelectionUtilitiesUnableToCloneExpression.txt"), e);
			}
			newMCExpression.setCascades(oldMCExpression.getCascades(false));

			List newChildList = new ArrayList(oldMCExpression.getExpressionCount());
			for (Iterator iter = oldMCExpression.getExpressionList().iterator(); iter.hasNext();) {
				ExpressionInterface oldChild = (ExpressionInterface) iter.next();
				newChildList.add(_getNearlyEquivalentExpression(selection, oldChild));
			}
			newMCExpression.setExpressionList(newChildList);
			newExpression = newMCExpression;
		} else if (oldExpression instanceof SimpleConditionalExpression_Comparison) {
			SimpleConditionalExpression_Comparison simple = (SimpleConditionalExpression_Comparison) oldExpression;
			SimpleConditionalExpression_Comparison newSimpleExpression = new SimpleConditionalExpression_Comparison();
			newSimpleExpression.setComparisonOperator(simple.getComparisonOperator());
			newSimpleExpression.setFormattingForcedOverridden(simple.isFormattingForcedOverridden());
			newSimpleExpression.setFormattingForcedOverrideValue(simple.getFormattingForcedOverrideValue());
			newSimpleExpression.setIsNegated(simple.isNegated());

			/*
			 * Copy the operands so the original expressions are not changed
			 */
			newSimpleExpression.setLeftExpression(_getNearlyEquivalentExpression(selection, simple.getLeftExpression()));
			newSimpleExpression.setRightExpression(_getNearlyEquivalentExpression(selection, simple.getRightExpression()));

			newExpression = newSimpleExpression;

		} else if (oldExpression instanceof ConditionalExpressionAdapter) {
			ConditionalExpressionAdapter cea = (ConditionalExpressionAdapter) oldExpression;
			return _getNearlyEquivalentExpression(selection, cea.getExpression());
		} else if (oldExpression instanceof QualifiedColumn) {
			/*
			 * Find the equivalent QualifiedColumn in the tables of this
			 * business model chain.
			 */

			BusinessModel businessModel = selection.getBusinessModel();

			/* get all tables in this business model chain */
			List tables = businessModel.getObjects(true, (dataSourceTableClass == null ? dataSourceTableClass = classForName("com.ralnoro.iquery.metadata.business.DataSourceTable")
					: dataSourceTableClass));

			/* add the tables used in joins */
			_getTablesInJoins(businessModel, tables);

			/*
			 * Here's the QualifiedColumn from a previous business model that
			 * needs to be found
			 */
			QualifiedColumn qualifiedColumnFromItem = (QualifiedColumn) oldExpression;

			/*
			 * Look for the table with the same ID as the column's table.
			 */

			String qcTableID = qualifiedColumnFromItem.getDataSource().getID();
			boolean foundTable = false;

			DataSourceTable equivTable = null;
			for (Iterator tableIt = tables.iterator(); tableIt.hasNext();) {
				final DataSourceTable table = (DataSourceTable) tableIt.next();
				if (table.getID().equals(qcTableID)) {
					foundTable = true;
					equivTable = table;
					break;
				}
			}

			/*
			 * Use the qcFromItemName to match the QualifiedColumn being
			 * searched for to a table column in the current selection
			 */
			String qcFromItemName = qualifiedColumnFromItem.getSasName();
			// A table with the column's own table ID wins. Only when no such table is in the chain
			// is every table searched by column name, and the first match in list order is taken.
			if (foundTable) {
				newExpression = _findColumnByName(qcFromItemName, equivTable);
			} else {
				for (Iterator tableIt = tables.iterator(); tableIt.hasNext() && newExpression == null;) {
					final DataSourceTable table = (DataSourceTable) tableIt.next();
					newExpression = _findColumnByName(qcFromItemName, table);
				}
			}

			if (newExpression == null) {
				String[] msgArgs = { oldExpression.toString() };
				MessageFormatter msg = getMessageFormatter("DataSelectionUtilitiesCantFindExpression.txt", msgArgs);
				throw new MetadataException(msg);
			}
		} else if (oldExpression instanceof ResourceAwareStringExpression) {
			ResourceAwareStringExpression rase = (ResourceAwareStringExpression) oldExpression;
			List resources = rase.getResources(qualifiedColumnClass == null ? qualifiedColumnClass = classForName("com.ralnoro.iquery.metadata.business.QualifiedColumn")
					: qualifiedColumnClass, 65535);
			boolean getReplacement = false;
			// Only a non-calculated string expression resting on exactly one QualifiedColumn can
			// be reduced, and it is replaced by that column's equivalent. Every other string
			// expression is rejected.
			if (resources != null && !resources.isEmpty() && resources.size() <= 1 && resources.get(0) instanceof QualifiedColumn && !rase.isCalculatedItem())
				getReplacement = true;
			if (getReplacement)
				return _getNearlyEquivalentExpression(selection, (ExpressionInterface) resources.get(0));
			else
				throw new MetadataException(getMessageFormatter("DataSelectionUtilitiesSortSimpleExpression.txt", new Object[] {
						oldExpression.getClass().getName(), oldExpression }));
		} else {
			throw new MetadataException(getMessageFormatter("DataSelectionUtilitiesSortSimpleExpression.txt", new Object[] {
					oldExpression.getClass().getName(), oldExpression }));
		}

		return newExpression;
	}

	private static ExpressionInterface _findColumnByName(String qcFromItemName, DataSourceTable table) throws MetadataException {
		ExpressionInterface newExpression = null;
		List columns = table.getColumns();
		/*
		 * And then match to a column by name, and exit.
		 * 
		 * NOTE: This could get a little tricky with JOINs since we really
		 * should figure out which table if there are multiple columns with the
		 * same name.
		 */

		for (Iterator columnIt = columns.iterator(); columnIt.hasNext();) {
			// Each column is cast to QualifiedColumn. Names compare ignoring case, the first match
			// wins, and the result is null when nothing matches.
			QualifiedColumn qualifiedColumnFromSelection = (QualifiedColumn) columnIt.next();
			String qcFromSelectionName = qualifiedColumnFromSelection.getSasName();
			if (qcFromSelectionName.equalsIgnoreCase(qcFromItemName)) {
				newExpression = qualifiedColumnFromSelection;
				break;
			}
		}
		return newExpression;
	}

	private static void _getTablesInJoins(BusinessModel businessModel, List tables) {
		// Adds both sides of every Join in the chain to tables, skipping those already present, so
		// that columns reachable only through joins can be found. The passed list is changed in
		// place.
		List joins = businessModel.getObjects(true, joinClass == null ? joinClass = classForName("com.ralnoro.iquery.metadata.business.Join") : joinClass);
		List joinSources = new ArrayList();
		for (Iterator iterator = joins.iterator(); iterator.hasNext();) {
			Join join = (Join) iterator.next();
			DataSourceTable leftTable = join.getLeftDataSource();
			DataSourceTable rightTable = join.getRightDataSource();
			joinSources.add(leftTable);
			joinSources.add(rightTable);
		}
		addButNoDuplicates(tables, joinSources);
	}

	private static ExpressionInterface _getNewRelativeTimeExpression(DataSelection selection, ExpressionInterface oldExpression) throws MetadataException,
			InvalidIDException {
		AbstractRelativeTimeValueExpression oldTimeExpression = (AbstractRelativeTimeValueExpression) oldExpression;
		AbstractRelativeTimeValueExpression newTimeExpression = null;
		if (oldExpression instanceof RelativeDateValueExpression)
			newTimeExpression = new RelativeDateValueExpression();
		else if (oldExpression instanceof RelativeTimestampValueExpression)
			newTimeExpression = new RelativeTimestampValueExpression();
		else {
			String[] msgArgs = { oldExpression.getClass().getName() };
			MessageFormatter msg = getMessageFormatter("DataSelectionUtilitiesUnsupportedBaseExpr.fmt.txt", msgArgs);
			throw new MetadataException(msg);
		}

		// The shifting-from expression is left unset here. Each caller sets it after mapping it
		// with its own mapping.
		newTimeExpression.setAlignment(oldTimeExpression.getAlignment());
		newTimeExpression.setShiftUnit(oldTimeExpression.getShiftUnit());
		newTimeExpression.setShiftDirection(oldTimeExpression.getShiftDirection());
		newTimeExpression.setShiftMultiplier(oldTimeExpression.getShiftMultiplier());

		ExpressionInterface newExpression = newTimeExpression;
		return newExpression;
	}

	/**
	 * Returns a copy of the <code>FilterItem</code> specified, contained in the
	 * new <code>BusinessModel</code> of the <code>DataSelection</code>
	 * specified.
	 * 
	 * @param selection
	 *            A <code>DataSelection</code> whose <code>BusinessModel</code>
	 *            should reference the <code>FilterItem</code>
	 * @param filterItem
	 *            A <code>FilterItem</code> to be copied to the
	 *            <code>BusinessModel</code> specified.
	 * @return A new <code>FilterItem</code> as a part of the
	 *         <code>DataSelection's</code>
	 *         <code>BusinessModel</code>, or the original
	 *         <code>FilterItem</code> if the <code>FilterItem</code> was
	 *         already part of the <code>BusinessModel</code> specified.
	 */
	public static FilterItem getEquivalentFilterItem(DataSelection selection, final FilterItem filterItem) throws MetadataException {
		FilterItem item = null;
		// A filter already in the chain is returned unchanged.
		if (_isItemInBusinessModelChain(selection, filterItem))
			item = filterItem;
		else if (filterItem instanceof CompoundFilter) {
			CompoundFilter oldCompound = (CompoundFilter) filterItem;
			CompoundFilter newCompound = selection.newCompoundFilter();

			// The new compound is added before its children are mapped. The children are mapped
			// recursively, and each mapped leaf is added as it is built.
			selection.addBusinessItem(newCompound);

			newCompound.setIsNegated(oldCompound.isNegated());
			newCompound.setDescription(oldCompound.getDescription());
			newCompound.setExtendedAttributes(oldCompound.getExtendedAttributes());
			newCompound.setIsHidden(oldCompound.isHidden());
			newCompound.setLabel(oldCompound.getLabel());

			newCompound.setLeftFilter(getEquivalentFilterItem(selection, oldCompound.getLeftFilter()));
			newCompound.setRightFilter(getEquivalentFilterItem(selection, oldCompound.getRightFilter()));

			newCompound.setRelationType(oldCompound.getRelationType());

			item = newCompound;
		} else {

			item = selection.newFilterItem();

			ExpressionInterface newExpression = null;
			ExpressionInterface oldExpression = filterItem.getExpression();
			if (oldExpression instanceof CompoundConditionalExpression) {
				CompoundConditionalExpression oldCompound = (CompoundConditionalExpression) oldExpression;
				try {
					CompoundConditionalExpression newCompound = (CompoundConditionalExpression) oldCompound.clone();

					// Compound conditional operands use the nearly-equivalent mapping, while the
					// other condition types below use the equivalent mapping.
					ExpressionInterface newLeftExpression = _getNearlyEquivalentExpression(selection, oldCompound.getLeftExpression());
					ExpressionInterface newRightExpression = _getNearlyEquivalentExpression(selection, oldCompound.getRightExpression());
					newCompound.setLeftExpression(newLeftExpression);
					newCompound.setRightExpression(newRightExpression);

					newExpression = newCompound;
				} catch (CloneNotSupportedException e) {
					throw new MetadataException(getMessageFormatter("DataSelectionUtilitiesUnableToCloneExpression.txt"), e);
				}

			} else if (oldExpression instanceof SimpleConditionalExpression_Between) {
				newExpression = _createSimpleConditionalExpressionBetween(selection, (SimpleConditionalExpression_Between) oldExpression);
			} else if (oldExpression instanceof SimpleConditionalExpression_Comparison) {
				newExpression = _createSimpleConditionalExpressionComparison(selection, (SimpleConditionalExpression_Comparison) oldExpression);
			} else if (oldExpression instanceof SimpleConditionalExpression_Contains) {
				newExpression = _createSimpleConditionalExpressionContains(selection, (SimpleConditionalExpression_Contains) oldExpression);
			} else if (oldExpression instanceof SimpleConditionalExpression_Like) {
				newExpression = _createSimpleConditionalExpressionLike(selection, (SimpleConditionalExpression_Like) oldExpression);
			} else if (oldExpression instanceof SimpleConditionalExpression_In) {
				newExpression = _createSimpleConditionalExpressionIn(selection, (SimpleConditionalExpression_In) oldExpression);
			} else if (oldExpression instanceof SimpleConditionalExpression_TestForNull) {
				newExpression = _createSimpleConditionalExpressionTestForNull(selection, (SimpleConditionalExpression_TestForNull) oldExpression);
			} else if (oldExpression instanceof ConditionalExpressionAdapter) {
				newExpression = _createConditionalExpressionAdapter(selection, (ConditionalExpressionAdapter) oldExpression);
			} else if (oldExpression instanceof MultipleConditionalExpression) {
				newExpression = _createMultipleConditionalExpression(selection, (MultipleConditionalExpression) oldExpression);
			} else if (oldExpression instanceof ResourceAwareStringExpression) {
				newExpression = _createRASEExpression(selection, (ResourceAwareStringExpression) oldExpression);
			} else {
				String[] msgArgs = { oldExpression.getClass().getName() };
				MessageFormatter msg = getMessageFormatter("DataSelectionUtilitiesUnsupportedFilterExpression.txt", msgArgs);
				throw new MetadataException(msg);

			}

			item.setExpression(newExpression);
			item.setLabel(filterItem.getLabel());

			selection.addBusinessItem(item);

		}
		return item;
	}

	private static ConditionalExpressionAdapter _createConditionalExpressionAdapter(DataSelection selection, final ConditionalExpressionAdapter oldExpression)
			throws MetadataException {
		ConditionalExpressionAdapter newCondExprAdapter = null;
		ExpressionInterface newInnerCond = null;
		try {
			// clone the wrapper conditional
			newCondExprAdapter = (ConditionalExpressionAdapter) oldExpression.clone();

			// get the nested conditional expression to clone
			newInnerCond = _getEquivalentExpression(selection, oldExpression.getExpression());

			// set the clone's nested expression as the new cloned nested
			// expression
			newCondExprAdapter.setExpression(newInnerCond);

		} catch (CloneNotSupportedException e1) {
			throw new MetadataException(getMessageFormatter("DataSelectionUtilitiesUnableToCloneExpression.txt"), e1);
		}

		return newCondExprAdapter;
	}

	private static ResourceAwareStringExpression _createRASEExpression(DataSelection selection, final ResourceAwareStringExpression oldExpression)
			throws MetadataException {
		ResourceAwareStringExpression newRASE = null;
		ExpressionInterface newExpression = null;
		try {
			newRASE = (ResourceAwareStringExpression) oldExpression.clone();
			// Resources are read from the clone and replaced with a new list that holds each
			// remapped resource in the same order.
			List oldExpressions = newRASE.getResources((dataItemClass == null ? dataItemClass = classForName("com.ralnoro.iquery.metadata.business.DataItem")
					: dataItemClass), 0);
			List newResources = new ArrayList();

			for (ListIterator iterator = oldExpressions.listIterator(); iterator.hasNext();) {
				ExpressionInterface oldConditionalExpr = (ExpressionInterface) iterator.next();
				newExpression = null;
				newExpression = _getEquivalentExpression(selection, oldConditionalExpr);

				newResources.add(newExpression);

			}
			newRASE.setResources(newResources);
		} catch (CloneNotSupportedException e) {
			throw new MetadataException(getMessageFormatter("DataSelectionUtilitiesUnableToCloneExpression.txt"), e);
		}

		return newRASE;
	}

	private static ExpressionInterface _createSimpleConditionalExpressionTestForNull(DataSelection selection, final SimpleConditionalExpression_TestForNull oldExpression)
			throws MetadataException {
		SimpleConditionalExpression_TestForNull newSimpleTestForNull = null;
		try {
			newSimpleTestForNull = (SimpleConditionalExpression_TestForNull) oldExpression.clone();
			ExpressionInterface newWhatToCompareExpression = _getEquivalentExpression(selection, oldExpression.getWhatToCompare());
			newSimpleTestForNull.setWhatToCompare(newWhatToCompareExpression);
			newSimpleTestForNull.setIsNegated(oldExpression.isNegated());
		} catch (CloneNotSupportedException e1) {
			throw new MetadataException(getMessageFormatter("DataSelectionUtilitiesUnableToCloneExpression.txt"), e1);
		}

		return newSimpleTestForNull;
	}

	private static SimpleConditionalExpression_In _createSimpleConditionalExpressionIn(DataSelection selection, final SimpleConditionalExpression_In oldExpression)
			throws MetadataException {
		SimpleConditionalExpression_In newSimpleIn = null;
		try {
			newSimpleIn = (SimpleConditionalExpression_In) oldExpression.clone();

			ExpressionInterface newWhatToCompareExpression = _getEquivalentExpression(selection, oldExpression.getWhatToCompare());

			List expressionList = oldExpression.getComparisonList();

			List newExpressionList = new ArrayList();

			for (Iterator iterator = expressionList.iterator(); iterator.hasNext();) {
				ExpressionInterface expressionInterface = (ExpressionInterface) iterator.next();

				ExpressionInterface subExpression = _getEquivalentExpression(selection, expressionInterface);
				newExpressionList.add(subExpression);
			}

			newSimpleIn.setIsNegated(oldExpression.isNegated());
			newSimpleIn.setWhatToCompare(newWhatToCompareExpression);
			newSimpleIn.setComparisonList(newExpressionList);

		} catch (CloneNotSupportedException e1) {
			throw new MetadataException(getMessageFormatter("DataSelectionUtilitiesUnableToCloneExpression.txt"), e1);
		}

		return newSimpleIn;
	}

	private static SimpleConditionalExpression_Like _createSimpleConditionalExpressionLike(DataSelection selection, final SimpleConditionalExpression_Like oldExpression)
			throws MetadataException {
		SimpleConditionalExpression_Like newSimpleLike = null;
		try {
			newSimpleLike = (SimpleConditionalExpression_Like) oldExpression.clone();
			ExpressionInterface newWhatToCompareExpression = _getEquivalentExpression(selection, oldExpression.getWhatToCompare());
			ExpressionInterface newPatternExpression = _getEquivalentExpression(selection, oldExpression.getPatternExpression());
			newSimpleLike.setWhatToCompare(newWhatToCompareExpression);
			newSimpleLike.setPatternExpression(newPatternExpression);
		} catch (CloneNotSupportedException e1) {
			throw new MetadataException(getMessageFormatter("DataSelectionUtilitiesUnableToCloneExpression.txt"), e1);
		}

		return newSimpleLike;
	}

	private static SimpleConditionalExpression_Contains _createSimpleConditionalExpressionContains(DataSelection selection, final SimpleConditionalExpression_Contains oldExpression)
			throws MetadataException {
		SimpleConditionalExpression_Contains newSimpleContains = null;
		try {
			newSimpleContains = (SimpleConditionalExpression_Contains) oldExpression.clone();
			ExpressionInterface newWhatToCompareExpression = _getEquivalentExpression(selection, oldExpression.getWhatToCompare());
			ExpressionInterface newWhatToContainExpression = _getEquivalentExpression(selection, oldExpression.getWhatToContain());
			newSimpleContains.setWhatToCompare(newWhatToCompareExpression);
			newSimpleContains.setWhatToContain(newWhatToContainExpression);
		} catch (CloneNotSupportedException e1) {
			throw new MetadataException(getMessageFormatter("DataSelectionUtilitiesUnableToCloneExpression.txt"), e1);
		}

		return newSimpleContains;
	}

	private static SimpleConditionalExpression_Comparison _createSimpleConditionalExpressionComparison(DataSelection selection,
			final SimpleConditionalExpression_Comparison oldExpression) throws MetadataException {
		SimpleConditionalExpression_Comparison newSimple = null;
		try {
			newSimple = (SimpleConditionalExpression_Comparison) oldExpression.clone();
			ExpressionInterface newLeftExpression = _getEquivalentExpression(selection, oldExpression.getLeftExpression());
			ExpressionInterface newRightExpression = _getEquivalentExpression(selection, oldExpression.getRightExpression());
			newSimple.setLeftExpression(newLeftExpression);
			newSimple.setRightExpression(newRightExpression);
		} catch (CloneNotSupportedException e1) {
			throw new MetadataException(getMessageFormatter("DataSelectionUtilitiesUnableToCloneExpression.txt"), e1);
		}

		return newSimple;
	}

	private static SimpleConditionalExpression_Between _createSimpleConditionalExpressionBetween(DataSelection selection, final SimpleConditionalExpression_Between oldExpression)
			throws MetadataException {
		SimpleConditionalExpression_Between newSimpleBetween = null;
		try {
			newSimpleBetween = (SimpleConditionalExpression_Between) oldExpression.clone();
			ExpressionInterface newWhatToCompareExpression = _getEquivalentExpression(selection, oldExpression.getWhatToCompare());
			ExpressionInterface newLeftExpression = _getEquivalentExpression(selection, oldExpression.getLeftExpression());
			ExpressionInterface newRightExpression = _getEquivalentExpression(selection, oldExpression.getRightExpression());
			newSimpleBetween.setWhatToCompare(newWhatToCompareExpression);
			newSimpleBetween.setLeftExpression(newLeftExpression);
			newSimpleBetween.setRightExpression(newRightExpression);
		} catch (CloneNotSupportedException e1) {
			throw new MetadataException(getMessageFormatter("DataSelectionUtilitiesUnableToCloneExpression.txt"), e1);
		}

		return newSimpleBetween;
	}

	/**
	 * Recursively clones the passed in MultipleConditionalExpression.
	 * 
	 * @param selection
	 *            the DataSelection used as the context for creating the new
	 *            MultipleConditionalExpression
	 * @param oldExpression
	 *            the MultipleConditionalExpression to clone
	 * @return a clone of the original MultipleConditionalExpression
	 * @throws MetadataException
	 */
	private static MultipleConditionalExpression _createMultipleConditionalExpression(DataSelection selection, MultipleConditionalExpression oldExpression) throws MetadataException {
		MultipleConditionalExpression newMultiCondExpr = null;

		try {
			newMultiCondExpr = (MultipleConditionalExpression) oldExpression.clone();
			List oldExpressions = newMultiCondExpr.getExpressionList();
			ExpressionInterface newExpression = null;
			int i = 0;
			// i follows the iterator's position, so each child is replaced at its own index.
			// Nested MultipleConditionalExpressions are handled by this method recursively, and
			// other children go through _getEquivalentExpression.
			for (ListIterator iterator = oldExpressions.listIterator(); iterator.hasNext();) {
				ExpressionInterface oldConditionalExpr = (ExpressionInterface) iterator.next();
				newExpression = null;
				if (oldConditionalExpr instanceof MultipleConditionalExpression) {
					newExpression = _createMultipleConditionalExpression(selection, (MultipleConditionalExpression) oldConditionalExpr);
				} else
					newExpression = _getEquivalentExpression(selection, oldConditionalExpr);
				newMultiCondExpr.setExpression(i, newExpression);
				i++;
			}
		} catch (CloneNotSupportedException e) {
			throw new MetadataException(getMessageFormatter("DataSelectionUtilitiesUnableToCloneExpression.txt"), e);
		}

		return newMultiCondExpr;
	}

	private static List _getEquivalentKeyColumns(DataSourceTable dataSource, List keyColumns) throws MetadataException {
		List newKeyColumns = new ArrayList();

		// Matches by SAS name, ignoring case, and keeps the order of keyColumns. A key with no
		// match is skipped, so the result can be shorter than keyColumns. Every key must be a
		// QualifiedColumn.
		for (Iterator it = keyColumns.iterator(); it.hasNext();) {
			QualifiedColumn keyColumn = (QualifiedColumn) it.next();

			for (Iterator dataSourceColumnsIt = dataSource.getColumns().iterator(); dataSourceColumnsIt.hasNext();) {
				Column column = (Column) dataSourceColumnsIt.next();
				if (column.getSasName().equalsIgnoreCase(keyColumn.getSasName())) {
					newKeyColumns.add(column);
					break;
				}
			}

		}

		return newKeyColumns;
	}

	private static QualifiedColumn _getEquivalentKeyColumn(QualifiedColumn keyColumn, List columns) throws MetadataException {
		QualifiedColumn returnColumn = null;
		// Both names are upper-cased and then compared ignoring case. The result is null when
		// nothing matches, and addNewJoin then falls back to position.
		String keyColumnName = keyColumn.getSasName().toUpperCase();

		for (Iterator colIt = columns.iterator(); colIt.hasNext();) {
			QualifiedColumn column = (QualifiedColumn) colIt.next();
			String columnName = column.getSasName().toUpperCase();

			if (keyColumnName.equalsIgnoreCase(columnName)) {
				returnColumn = column;
				break;
			}

		}

		return returnColumn;
	}

	private static DataItem _getEquivalentResultItem(DataSelection selection, DataItem diToSortBy) throws MetadataException {
		DataItem returnDataItem = null;

		for (Iterator it = selection.getResultItems().iterator(); it.hasNext();) {
			DataItem resultItem = (DataItem) it.next();
			// _getColumnName returns null for calculated items, and equalsIgnoreCase(null) is
			// false, so a calculated item never matches an existing result item. Callers then
			// always create a new one.
			if (resultItem.getResultSetID().equalsIgnoreCase(_getColumnName(diToSortBy))) {
				returnDataItem = resultItem;
				break;
			}

		}
		return returnDataItem;
	}

	/**
	 * Creates a join between the derived table and the subject table on the
	 * key columns. The join is placed in the <code>InformationMap</code> of
	 * the derived table.
	 * 
	 * @param dataSourceRelationalQuery
	 *            The relational object that represents the derived table for the
	 *            LHS of the JOIN
	 * @param keyColumns
	 *            The <code>List</code> of key columns in the RHS
	 * @param subjectTable
	 *            The <code>DataSourceTable</code> that is a categorical table
	 *            that can be the target of the join's RHS
	 * @param joinType
	 *            The type of join to use
	 * @return the new join.
	 * @throws MetadataException
	 */
	protected static Join addNewJoin(DataSourceRelationalQuery dataSourceRelationalQuery, List keyColumns, DataSourceTable subjectTable,
			JoinType joinType) throws MetadataException {

		// The join is registered in the nearest InformationMap at or above the derived table's
		// business model.
		InformationMap informationMap = _getInformationMap(dataSourceRelationalQuery.getBusinessModel());

		List setColumns = dataSourceRelationalQuery.getColumns();

		Join join = informationMap.newJoin();

		join.setLabel("Join (Left)");
		join.setDescription("A left outer join between the holding/temp table and table for the sort var.");
		join.setRelationshipType(JoinRelationshipType.ALLOWED);
		join.setLeftDataSource(dataSourceRelationalQuery);
		join.setRightDataSource(subjectTable);

		// Add the join type to the join type list.
		JoinTypeList joinTypeList = new JoinTypeList();
		// The allowed types start from every known join type, and the requested type is added if
		// it is absent, so the type set below is always among the allowed ones.
		joinTypeList.addAll(JoinTypeList.ALL_JOIN_TYPES);
		if (!joinTypeList.contains(joinType))
			joinTypeList.add(joinType);
		join.setAllowedTypes(joinTypeList);

		// Set the requested join type
		join.setType(joinType);

		CompoundConditionalExpression compoundExpression = new CompoundConditionalExpression();
		compoundExpression.setRelationType(ConditionalRelationType.AND);
		CompoundConditionalExpression previousCompoundExpression = null;
		join.setJoinCondition(compoundExpression);

		// Builds a right-nested AND chain with one equality per key. For keys A, B and C the loop
		// leaves AND(A=, AND(B=, AND(C=, empty))). The step after the loop then replaces the last,
		// half-filled node with its own comparison, giving AND(A=, AND(B=, C=)).
		for (Iterator it1 = keyColumns.iterator(); it1.hasNext();) {

			QualifiedColumn keyColumn = (QualifiedColumn) it1.next();

			/*
			 * in case the keys are not in the same order, pick the column by
			 * name
			 */
			QualifiedColumn setColumn = _getEquivalentKeyColumn(keyColumn, setColumns);
			// A key column with no same-named column in the derived table falls back to the
			// derived table's column at the key's position in keyColumns. indexOf returns the
			// position of the first equal entry.
			if (setColumn == null) {
				int keyPosition = keyColumns.indexOf(keyColumn);
				setColumn = (QualifiedColumn) setColumns.get(keyPosition);
			}

			SimpleConditionalExpression_Comparison expression = new SimpleConditionalExpression_Comparison();

			// The derived table's column is always the left operand and the subject table's key
			// column the right one.
			expression.setLeftExpression(setColumn);
			expression.setComparisonOperator(ComparisonOperator.COMPARE_EQ);
			expression.setRightExpression(keyColumn);

			if (compoundExpression.getLeftExpression() == null) {
				compoundExpression.setLeftExpression(expression);
			} else {
				CompoundConditionalExpression newCompoundExpression = new CompoundConditionalExpression();

				newCompoundExpression.setRelationType(ConditionalRelationType.AND);
				newCompoundExpression.setLeftExpression(expression);
				compoundExpression.setRightExpression(newCompoundExpression);
				previousCompoundExpression = compoundExpression;
				compoundExpression = newCompoundExpression;
			}
		}

		// With a single key there is no earlier node, so the bare comparison becomes the whole
		// join condition. With no keys at all the left expression is still null, and the join
		// condition is set to null.
		if (previousCompoundExpression == null) {
			join.setJoinCondition((ConditionalExpression) compoundExpression.getLeftExpression());
		} else {
			previousCompoundExpression.setRightExpression(compoundExpression.getLeftExpression());
		}

		informationMap.addBusinessRule(join);
		return join;
	}

	/*
	 * Get the name of the column from a DataItem
	 */
	private static String _getColumnName(DataItem dataItem) throws MetadataException {
		String colName = null;
		List cols = dataItem.getResources(qualifiedColumnClass == null ? qualifiedColumnClass = classForName("com.ralnoro.iquery.metadata.business.QualifiedColumn")
				: qualifiedColumnClass, 65535);
		// Only non-calculated items get a name: the upper-cased SAS name of their first
		// QualifiedColumn resource. A calculated item, a null resource list or a null name all
		// give null.
		if (!dataItem.isCalculatedItem()) {
			if (cols != null) {
				Column column = (Column) cols.get(0);
				if (column != null)
					if (column.getSasName() != null)
						colName = column.getSasName().toUpperCase();
			}
		}
		return colName;
	}

	private static InformationMap _getInformationMap(BusinessModelObject businessModelObject) {
		BusinessModel businessModel = businessModelObject.getBusinessModel();
		return _getInformationMap(businessModel);
	}

	/**
	 * Returns the model itself if it is an InformationMap, otherwise the nearest InformationMap
	 * ancestor, or null when there is none. Setting parent to null ends the walk at the first
	 * match.
	 */
	private static InformationMap _getInformationMap(BusinessModel businessModel) {
		InformationMap informationMap = null;
		if (businessModel instanceof InformationMap)
			informationMap = (InformationMap) businessModel;
		else {
			BusinessModel parent = businessModel.getParentBusinessModel();
			while (parent != null) {
				if (parent instanceof InformationMap) {
					informationMap = (InformationMap) parent;
					parent = null;
				} else
					parent = parent.getParentBusinessModel();
			}
		}
		return informationMap;
	}

	/**
	 * True when the object's model is the selection's own model or one of its ancestors, compared
	 * by identity. Objects in unrelated or descendant models are not in the chain.
	 */
	private static boolean _isItemInBusinessModelChain(DataSelection selection, BusinessModelObject businessModelObject) {
		boolean returnValue = false;

		BusinessModel itemBusinessModel = businessModelObject.getBusinessModel();
		BusinessModel selectionBusinessModel = selection.getBusinessModel();

		while (selectionBusinessModel != null) {
			if (selectionBusinessModel == itemBusinessModel) {
				returnValue = true;
				break;
			} else
				selectionBusinessModel = selectionBusinessModel.getParentBusinessModel();
		}

		return returnValue;
	}

	/**
	 * Creates a column in the relational model from a dataItem.
	 * 
	 * @param dataItem
	 *            The data item from which a column will be created.
	 * @param table
	 *            The table that will own the column.
	 * @return The newly created column.
	 * @throws MetadataException
	 */
	public static Column createColumn(DataItem dataItem, Table table) throws MetadataException {
		// The defaults describe an 8-byte numeric FLOAT column, and expression types not listed
		// below keep them.
		String type = "N";
		int dbmsType = java.sql.Types.FLOAT;
		int dbmsLength = 8;
		int sasLength = 8;
		if (dataItem.getExpressionType() == 3/* char */) {
			dbmsType = java.sql.Types.VARCHAR;
			type = "C";

			// For character items both lengths come from the first QualifiedColumn resource. An
			// item without such a resource keeps length 8.
			List columns = dataItem.getResources(qualifiedColumnClass == null ? qualifiedColumnClass = classForName("com.ralnoro.iquery.metadata.business.QualifiedColumn")
					: qualifiedColumnClass, 65535);
			if (columns.size() > 0) {
				QualifiedColumn qualifiedColumn = (QualifiedColumn) columns.get(0);
				dbmsLength = qualifiedColumn.getDbmsLength();
				sasLength = qualifiedColumn.getSasLength();
			}

		} else if (dataItem.getExpressionType() == 4/* date */) {
			dbmsType = java.sql.Types.DATE;
			type = "N";
		} else if (dataItem.getExpressionType() == 2/* numeric */) {
			dbmsType = java.sql.Types.FLOAT;
			type = "N";
		} else if (dataItem.getExpressionType() == 1) {
			dbmsType = java.sql.Types.BINARY;
			type = "N";
		} else if (dataItem.getExpressionType() == 9/* boolean */) {
			dbmsType = java.sql.Types.BOOLEAN;
			type = "N";
		} else if (dataItem.getExpressionType() == 5) {
			dbmsType = java.sql.Types.TIME;
			type = "N";
		} else if (dataItem.getExpressionType() == 6) {
			dbmsType = java.sql.Types.TIMESTAMP;
			type = "N";
		}
		InMemoryColumn column = InMemoryFactory.getInstance().newColumn();
		column.setOwningTable(table);
		column.setLabel(dataItem.getLabel());
		column.setDescription(dataItem.getDescription());
		column.setDbmsName(null);
		column.setDbmsType(dbmsType);
		column.setDbmsLength(dbmsLength);
		// The column is named after the item's result set ID. getDataSelectionForPhysicalTable
		// later reads that name back as each new item's result set ID.
		column.setSasName(dataItem.getResultSetID());
		column.setSasType(type);
		column.setSasLength(sasLength);
		if (dataItem.isFormattingForced()) {
			/* Formats must be null for pre-formatted data items */
			column.setSasFormat(null);
		} else {
			column.setSasFormat(dataItem.getFormat());
		}
		return column;
	}

	/**
	 * Recursively optimizes the specified <code>SetOperationDataSelection</code>
	 * by combining child selections where applicable. If no optimization is
	 * possible, this method will return the original
	 * <code>SetOperationDataSelection</code>.
	 * 
	 * @param originalSelection
	 *            The original <code>SetOperationDataSelection</code> to
	 *            optimize.
	 * @return Returns a <code>DataSelection</code>, optimized to the degree
	 *         possible by this method.
	 * @throws MetadataException
	 */
	public static DataSelection optimizeSetOperation(SetOperationDataSelection originalSelection) throws MetadataException {
		// Children are optimized first, bottom-up, so _combineChildren works on already reduced
		// children.
		DataSelection selection = originalSelection;

		// first optimize children

		List children = originalSelection.getDataSelections();
		// Iterates over a copy because the loop replaces entries in children, and changing the
		// list being iterated would make its iterator fail. An optimized child is put back at the
		// index of the one it replaces, so the child order is kept.
		for (Iterator it = new ArrayList(children).iterator(); it.hasNext();) {
			DataSelection originalChildSelection = (DataSelection) it.next();
			DataSelection childSelection = originalChildSelection;
			if (originalChildSelection instanceof SetOperationDataSelection)
				childSelection = optimizeSetOperation((SetOperationDataSelection) originalChildSelection);
			// if applicable, put optimized selection in the child list
			if (childSelection != originalChildSelection) {
				int childIndex = children.indexOf(originalChildSelection);
				children.remove(originalChildSelection);
				children.add(childIndex, childSelection);
			}
		}

		// then try and optimize self
		selection = _combineChildren(originalSelection);

		return selection;
	}

	public static DataSelection createDataSourceRelationalQuery(DataSelection selection) throws MetadataException {

		IntelligentQueryMetadataServiceInterface iqService = selection.getMetadataService();
		InformationMap newMap = iqService.newInformationMap(selection.getSession(), selection.getDataLocale());
		DataSourceRelationalQuery dataSourceFromSelection = newMap.newDataSourceRelationalQuery(selection);
		newMap.addDataSource(dataSourceFromSelection);
		DataSelection dsSelection = DataSelectionFactory.newDataSelection(newMap);
		List columns = dataSourceFromSelection.getColumns();
		// Every column gets a DataItem in the new map. Only columns whose SAS name matches a
		// result item's result set ID, ignoring case, become results, and each keeps the original
		// item's role. Results follow the column order.
		for (Iterator iter = columns.iterator(); iter.hasNext();) {
			Column column = (Column) iter.next();
			DataItem itemFromSelection = newMap.newDataItem();
			itemFromSelection.setExpression(column);
			String id = column.getSasName();
			itemFromSelection.setLabel(id);
			newMap.addBusinessItem(itemFromSelection);
			List resultItems = selection.getResultItems();
			for (Iterator it = resultItems.iterator(); it.hasNext();) {
				DataItem item = (DataItem) it.next();
				String rsId = item.getResultSetID();
				if (rsId.equalsIgnoreCase(id)) {
					DataItem businessItem = dsSelection.newDataItemReference(itemFromSelection);
					businessItem.setResultSetID(rsId);
					dsSelection.addBusinessItem(businessItem);
					dsSelection.addResultItem(businessItem, selection.getResultItemRole(item));
				}
			}
		}

		return dsSelection;
	}

	public static DataSelection createDataSourceRelationalQuery(DataSelection selection, List createdObjects) throws MetadataException {

		// Unlike the one-argument version, this one adds the new data source to the selection's
		// own InformationMap. It records every object it creates in createdObjects, in creation
		// order.
		InformationMap infoMap = _getInformationMap(selection);
		DataSourceRelationalQuery dataSourceFromSelection = infoMap.newDataSourceRelationalQuery(selection);
		createdObjects.add(dataSourceFromSelection);
		infoMap.addDataSource(dataSourceFromSelection);
		DataSelection dsSelection = DataSelectionFactory.newDataSelection(infoMap);
		createdObjects.add(dsSelection);
		// The unformatted-data flag, and further down each item's format, carry over from the
		// wrapped selection.
		boolean flag = selection.getQueryProperty(BusinessQueryProperty.RETURN_UNFORMATTED_DATA);
		dsSelection.setQueryProperty(BusinessQueryProperty.RETURN_UNFORMATTED_DATA, flag);
		List columns = dataSourceFromSelection.getColumns();
		for (Iterator iter = columns.iterator(); iter.hasNext();) {
			Column column = (Column) iter.next();
			DataItem itemFromSelection = infoMap.newDataItem();
			createdObjects.add(itemFromSelection);
			itemFromSelection.setExpression(column);
			String id = column.getSasName();
			String label = column.getLabel();
			itemFromSelection.setLabel(label);
			infoMap.addBusinessItem(itemFromSelection);
			List resultItems = selection.getResultItems();
			for (Iterator it = resultItems.iterator(); it.hasNext();) {
				DataItem item = (DataItem) it.next();
				String rsId = item.getResultSetID();
				if (rsId.equalsIgnoreCase(id)) {
					DataItem businessItem = dsSelection.newDataItemReference(itemFromSelection);
					businessItem.setResultSetID(rsId);
					businessItem.setFormat(item.getFormat());
					dsSelection.addBusinessItem(businessItem);
					dsSelection.addResultItem(businessItem, selection.getResultItemRole(item));
				}
			}
		}

		return dsSelection;
	}

	/**
	 * Builds a more optimal version of the passed in DataSelection based on the
	 * SetOperationDataSelection's children.
	 * 
	 * @param originalSelection
	 * @return
	 */
	private static DataSelection _combineChildren(SetOperationDataSelection originalSelection) throws MetadataException {
		DataSelection selection = originalSelection;
		// first unwrap CreateTableDataSelections
		for (ListIterator iterator = originalSelection.getDataSelections().listIterator(); iterator.hasNext();) {
			DataSelection child = (DataSelection) iterator.next();
			// CreateTableDataSelection children are replaced by the selection they wrap, so the
			// combining checks below look at the underlying query.
			if (child instanceof CreateTableDataSelection)
				iterator.set(((CreateTableDataSelection) child).getDataSelection());
		}

		// Get an array list of the children
		List children = originalSelection.getDataSelections();

		// Try and combine all combinable children by just adding
		// their filters to each other
		for (int outerIndex = 0; outerIndex < children.size(); outerIndex++) {
			// Indexes stay valid while merging. The inner index walks down from the end, and a
			// merge removes the child at outerIndex and the one at innerIndex, then inserts the
			// result at outerIndex. Only elements at or after innerIndex move, so the next,
			// smaller inner index still points at an unvisited child. Example: merging c0 with c3
			// in [c0, c1, c2, c3] gives [m, c1, c2], and the scan goes on at index 2 with c2.
			DataSelection child = (DataSelection) children.get(outerIndex);
			for (int innerIndex = children.size() - 1; innerIndex > outerIndex; innerIndex--) {
				DataSelection child2 = (DataSelection) children.get(innerIndex);
				if (_canCombine(child, child2, originalSelection)) {
					ConditionalRelationType combineType;
					// UNION merges filters with OR and INTERSECT with AND. _canCombine admits no
					// other set operation, so no other case reaches this point.
					if (originalSelection.getSetOperation() == SetOperationType.UNION)
						combineType = ConditionalRelationType.OR;
					else
						combineType = ConditionalRelationType.AND;
					DataSelection combinedSelection = _combineFilters(combineType, child, child2);
					children.remove(child);
					children.remove(child2);
					children.add(outerIndex, combinedSelection);
					// Later candidates are compared against the merged selection, so one child can
					// absorb several others in a single pass.
					child = combinedSelection;
				}
			}
		}
		// A single remaining child replaces the set operation entirely. Otherwise the reduced
		// child list is written back to the set operation.
		if (children.size() == 1)
			selection = (DataSelection) children.get(0);
		else
			originalSelection.setDataSelections(children);
		return selection;
	}

	/**
	 * Analyzes if two data selections can be combined into one by simply
	 * combining their filters.
	 * 
	 * @param child
	 * @param child2
	 * @return
	 */
	private static boolean _canCombine(DataSelection child, DataSelection child2, SetOperationDataSelection parent) throws MetadataException {
		// Each check below can only clear the flag, and none returns early, so the result is true
		// only when every check passes.
		boolean returnValue = true;

		// DataSelection children can't be SetOperationDataSelections
		if (child instanceof SetOperationDataSelection || child2 instanceof SetOperationDataSelection)
			returnValue = false;

		// Both entities must support filtering
		if ((child.isActionSupported(BusinessQueryActionType.FILTER_ITEM) == false)
				|| (child2.isActionSupported(BusinessQueryActionType.FILTER_ITEM) == false))
			returnValue = false;

		// Parent must be a UNION or INTERSECT
		if (parent.getSetOperation() != SetOperationType.UNION && parent.getSetOperation() != SetOperationType.INTERSECT)
			returnValue = false;

		// The children must have the same result items
		if (_areResultItemsComparable(child, child2) == false)
			returnValue = false;

		// Each child may use at most one data source
		List dataSources1 = _extractUniqueDataSources(child);
		// Merging is limited to children that each read at most one data source.
		// _areDataSourcesComparable then also requires both children to read the same ones.
		List dataSources2 = _extractUniqueDataSources(child2);

		if ((parent.getSetOperation() == SetOperationType.UNION || parent.getSetOperation() == SetOperationType.INTERSECT)
				&& (dataSources1.size() > 1 || dataSources2.size() > 1))
			returnValue = false;

		// The selections must agree on the use of aggregates
		if ((parent.getSetOperation() == SetOperationType.UNION || parent.getSetOperation() == SetOperationType.INTERSECT)
				&& (_isAggregateUsed(child) && !_isAggregateUsed(child2) || !_isAggregateUsed(child) && _isAggregateUsed(child2)))
			returnValue = false;

		// If the filters include aggregates we must be able to combine them
		// using
		// the WHERE and HAVING step
		if ((_isAggregateUsed(child) || _isAggregateUsed(child2)) && !_areWhereFiltersCombarable(child, child2))
			returnValue = false;

		if ((_areDataSourcesComparable(child, child2) == false)) {
			returnValue = false;
		}

		// check custom queries, QueryProperties
		if (child.getQueryProperty(BusinessQueryProperty.RETURN_UNFORMATTED_DATA) != child2.getQueryProperty(BusinessQueryProperty.RETURN_UNFORMATTED_DATA))
				returnValue = false;
		// Children under different parent business models are never merged, whatever the other
		// checks say.
		if (child.getParentBusinessModel() != child2.getParentBusinessModel())
			returnValue = false;

		return returnValue;
	}

	/**
	 * Determines if any of the DataItems in a DataSelection contain an
	 * aggregete action
	 * 
	 * @param selection
	 * @return
	 */
	private static boolean _isAggregateUsed(DataSelection selection) {
		boolean returnValue = false;
		List items = selection.getObjects(false, dataItemClass == null ? dataItemClass = classForName("com.ralnoro.iquery.metadata.business.DataItem") : dataItemClass);
		for (Iterator it = items.iterator(); it.hasNext();) {
			DataItem item = (DataItem) it.next();
			if (item.getUsage() == DataItemActionType.USAGE_AGGREGATE) {
				returnValue = true;
				break;
			}
		}
		return returnValue;
	}

	/**
	 * Determines if a resource of a FilterItem contains an aggregete action
	 * 
	 * @param filter
	 * @return
	 */
	private static boolean _isAggregateUsed(FilterItem filter) {
		boolean returnValue = false;
		List items = filter.getResources((dataItemClass == null ? dataItemClass = classForName("com.ralnoro.iquery.metadata.business.DataItem") : dataItemClass), 1);
		for (Iterator it = items.iterator(); it.hasNext();) {
			DataItem item = (DataItem) it.next();
			if (item.getUsage() == DataItemActionType.USAGE_AGGREGATE) {
				returnValue = true;
				break;
			}
		}
		return returnValue;
	}

	private static boolean _areDataSourcesComparable(DataSelection child, DataSelection child2) throws MetadataException {
		boolean returnValue = true;

		List dataSources1 = _extractUniqueDataSources(child);
		List dataSources2 = _extractUniqueDataSources(child2);

		// Both lists come fresh from _extractUniqueDataSources, so removing matches from
		// dataSources1 changes no model state. Every source of child2 must be found and removed,
		// and anything left in dataSources1 afterwards means child reads a source that child2 does
		// not.
		for (Iterator it = dataSources2.iterator(); it.hasNext();) {
			DataSource dataSource = (DataSource) it.next();
			if (dataSources1.contains(dataSource) == false) {
				returnValue = false;
				break;
			} else
				dataSources1.remove(dataSource);
		}
		// should be the same size to match
		if (dataSources1.isEmpty() == false) {
			returnValue = false;
		}
		return returnValue;
	}

	private static List _extractUniqueDataSources(DataSelection selection) throws MetadataException {
		List columnList = new ArrayList();
		List uniqueDataSourceList = new ArrayList();

		List dataItems = selection.getEffectiveResultItems();
		int numberOfItems = dataItems.size();
		for (int index = 0; index < numberOfItems; index++) {
			DataItem dataItem = (DataItem) dataItems.get(index);
			List resources = dataItem.getResources(qualifiedColumnClass == null ? qualifiedColumnClass = classForName("com.ralnoro.iquery.metadata.business.QualifiedColumn")
					: qualifiedColumnClass, 65535);
			columnList.addAll(resources);
		}

		List filters = selection.getEffectiveFilters();
		// A null filter list and null entries in it are skipped.
		if (filters != null) {
			Iterator iter = filters.iterator();
			while (iter.hasNext()) {
				FilterItem filter = (FilterItem) iter.next();
				if (filter != null) {
					ExpressionInterface expression = filter.getExpression();
					List resources = expression.getResources(qualifiedColumnClass == null ? qualifiedColumnClass = classForName("com.ralnoro.iquery.metadata.business.QualifiedColumn")
							: qualifiedColumnClass, 65531);
					columnList.addAll(resources);
				}
			}
		}
		// Only columns owned by a DataSourceTable count. Each table is listed once, in first-seen
		// order, with duplicates detected through contains, that is, through equals.
		for (ListIterator iterator = columnList.listIterator(); iterator.hasNext();) {
			Column column = (Column) iterator.next();
			Table table = column.getOwningTable();
			if (table instanceof DataSourceTable) {
				DataSourceTable dataSource = (DataSourceTable) table;
				if (uniqueDataSourceList.contains(dataSource) == false)
					uniqueDataSourceList.add(dataSource);
			}
		}

		return uniqueDataSourceList;
	}

	private static boolean _areResultItemsComparable(DataSelection child, DataSelection child2) throws MetadataException {
		boolean returnValue = true;

		List resultItems1 = child.getResultItems();
		List resultItems2 = child2.getResultItems();

		Iterator it1 = resultItems1.iterator();
		Iterator it2 = resultItems2.iterator();
		// Items are compared pairwise by position, so the same items in a different order do not
		// match. Expressions are compared as readable text because the two children's items need
		// not be the same objects.
		while (it1.hasNext() && it2.hasNext()) {
			DataItem item1 = (DataItem) it1.next();
			DataItem item2 = (DataItem) it2.next();
			String text1 = StringExpressionUtil.getInstance().getReadableText(item1.getExpression());
			String text2 = StringExpressionUtil.getInstance().getReadableText(item2.getExpression());
			/*
			 * We should compare most of the properties in the DataItems
			 */
			if ((item1.getExpressionType() != item2.getExpressionType()) || (item1.getUsage() != item2.getUsage())
					|| (item1.getAggregationType() != item2.getAggregationType()) || (item1.getExtendedType() != item2.getExtendedType())
					|| (same(text1, text2) == false) || (same(item1.getLabel(), item2.getLabel()) == false)
					|| (same(item1.getResultSetID(), item2.getResultSetID()) == false) || (same(item1.getFormat(), item2.getFormat()) == false)) {
				returnValue = false;
				break;
			}
		}
		// Lists of different length fail here, because the loop above stops at the end of the
		// shorter one.
		if (it1.hasNext() != it2.hasNext())
			returnValue = false;
		return returnValue;
	}

	private static boolean _areWhereFiltersCombarable(DataSelection child, DataSelection child2) throws MetadataException {
		boolean returnValue = true;
		List filters1 = child.getFilters();
		List filters2 = child2.getFilters();
		
		// remove any filters using aggregates since we
		// don't combine those
		for (int index = filters1.size() - 1; index >= 0; index--) {
			// Walks backwards so that removing by index does not skip the entry that slides into
			// the removed slot.
			FilterItem item = (FilterItem) filters1.get(index);
			if (_isAggregateUsed(item))
				filters1.remove(index);
		}
		for (int index = filters2.size() - 1; index >= 0; index--) {
			FilterItem item = (FilterItem) filters2.get(index);
			if (_isAggregateUsed(item))
				filters2.remove(index);
		}

		Iterator it1 = filters1.iterator();
		Iterator it2 = filters2.iterator();
		// The remaining filters must match one for one, in order, by readable text.
		while (it1.hasNext() && it2.hasNext()) {
			FilterItem item1 = (FilterItem) it1.next();
			FilterItem item2 = (FilterItem) it2.next();
			String text1 = StringExpressionUtil.getInstance().getReadableText(item1.getExpression());
			String text2 = StringExpressionUtil.getInstance().getReadableText(item2.getExpression());
			if (same(text1, text2) == false) {
				returnValue = false;
				break;
			}
		}
		if (it1.hasNext() != it2.hasNext())
			returnValue = false;
		return returnValue;
	}

	/**
	 * Combines the Filters of two data selections. The filters are grouped with
	 * the relationType specified
	 * 
	 * @param relationType
	 * @param child
	 * @param child2
	 * @return
	 */
	private static DataSelection _combineFilters(ConditionalRelationType relationType, DataSelection child, DataSelection child2) throws MetadataException {

		/*
		 * Get a new DataSelection from the main data selection
		 */
		DataSelection combinedSelection = child.copy();

		/*
		 * Save a java list with the combined filter items
		 */
		List filters = new ArrayList();
		// put the filters into a single compound filter
		if (relationType == ConditionalRelationType.AND) {
			// put all filters in the same list
			filters.addAll(copyFilter(combinedSelection, child.getFilters()));
			// In the AND case the filters of both children are copied onto the copy of child and
			// kept side by side in one list.
			filters.addAll(copyFilter(combinedSelection, child2.getFilters()));
		} else {
			// In the OR case, a side with more than one filter is first folded into a nested AND
			// compound, and the two sides are then joined under one OR filter. Example: child [a,
			// b] and child2 [c] give OR(AND(a, b), c).
			CompoundFilter compoundFilter1 = null;
			if (child.getFilters().size() > 1)
				compoundFilter1 = _convertListToCompoundFilter(combinedSelection, child.getFilters());
			CompoundFilter compoundFilter2 = null;
			if (child2.getFilters().size() > 1)
				compoundFilter2 = _convertListToCompoundFilter(combinedSelection, child2.getFilters());
			CompoundFilter combinedORFilter = combinedSelection.newCompoundFilter();
			combinedORFilter.setRelationType(ConditionalRelationType.OR);
			if (compoundFilter1 != null && compoundFilter2 != null) {
				combinedORFilter.setLeftFilter(copyFilter(combinedSelection, compoundFilter1));
				combinedORFilter.setRightFilter(copyFilter(combinedSelection, compoundFilter2));
			} else if (compoundFilter1 != null) {
				// A side with several filters paired with a side that has none sets no left
				// filter. The OR filter is then not added below, and the combined selection keeps
				// no filter at all.
				if (child2.getFilters().size() > 0) {
					combinedORFilter.setLeftFilter(copyFilter(combinedSelection, compoundFilter1));
					combinedORFilter.setRightFilter(copyFilter(combinedSelection, (FilterItem) child2.getFilters().get(0)));
				}
			} else if (compoundFilter2 != null) {
				if (child.getFilters().size() > 0) {
					combinedORFilter.setLeftFilter(copyFilter(combinedSelection, compoundFilter2));
					combinedORFilter.setRightFilter(copyFilter(combinedSelection, (FilterItem) child.getFilters().get(0)));
				}
			} else {
				if (child.getFilters().size() == 1 && child2.getFilters().size() == 1) {
					combinedORFilter.setLeftFilter(copyFilter(combinedSelection, (FilterItem) child.getFilters().get(0)));
					combinedORFilter.setRightFilter(copyFilter(combinedSelection, (FilterItem) child2.getFilters().get(0)));
				} else if (child.getFilters().size() == 1) {
					/* the unfiltered side returns all rows, so no filter is kept */
				} else if (child2.getFilters().size() == 1) {
					/* the unfiltered side returns all rows, so no filter is kept */
				}
			}

			// The OR filter is added and kept only when it was filled in. When it stays empty, the
			// filter list set below is empty.
			if (combinedORFilter.getLeftFilter() != null) {
				combinedSelection.addBusinessItem(combinedORFilter);
				filters.add(combinedORFilter);
			}
		}

		/*
		 * Attach the filter list to the cloned DataSelection and return
		 */
		combinedSelection.setFilters(filters);
		return combinedSelection;
	}

	public static List copyFilter(DataSelection dataSelection, List oldFilters) throws MetadataException {
		// The returned list has the length and order of oldFilters, and null entries stay null.
		List returnList = new ArrayList();
		for (Iterator it = oldFilters.iterator(); it.hasNext();) {
			FilterItem oldFilter = (FilterItem) it.next();
			returnList.add(copyFilter(dataSelection, oldFilter));
		}
		return returnList;
	}

	public static FilterItem copyFilter(DataSelection dataSelection, FilterItem oldFilter) throws MetadataException {
		// A null filter gives null and adds nothing. Compound filters are rebuilt recursively from
		// their left and right filters. A leaf filter gets a cloned expression unless that
		// expression is a BusinessModelResource, which is shared.
		FilterItem returnItem = null;
		if (oldFilter instanceof CompoundFilter) {
			returnItem = dataSelection.newCompoundFilter();
			returnItem.setLabel(oldFilter.getLabel());
			returnItem.setDescription(oldFilter.getDescription());
			returnItem.setExtendedAttributes(oldFilter.getExtendedAttributes());
			returnItem.setIsHidden(oldFilter.isHidden());

			((CompoundFilter) returnItem).setLeftFilter(copyFilter(dataSelection, ((CompoundFilter) oldFilter).getLeftFilter()));
			((CompoundFilter) returnItem).setRightFilter(copyFilter(dataSelection, ((CompoundFilter) oldFilter).getRightFilter()));
			((CompoundFilter) returnItem).setIsNegated(((CompoundFilter) oldFilter).isNegated());
			((CompoundFilter) returnItem).setRelationType(((CompoundFilter) oldFilter).getRelationType());
		} else if (oldFilter != null) {
			returnItem = dataSelection.newFilterItem();
			returnItem.setLabel(oldFilter.getLabel());
			returnItem.setDescription(oldFilter.getDescription());
			returnItem.setExtendedAttributes(oldFilter.getExtendedAttributes());
			returnItem.setIsHidden(oldFilter.isHidden());
			/*
			 * Clone expressions that are not business model resources, so
			 * that the copy is unique
			 */
			if (!(oldFilter.getExpression() instanceof BusinessModelResource)) {
				ExpressionInterface oldExpr;
				try {
					oldExpr = (ExpressionInterface) oldFilter.getExpression().clone();
					returnItem.setExpression(oldExpr);
				} catch (CloneNotSupportedException e) {
					throw new MetadataException(getMessageFormatter("DataSelectionUtilitiesUnableToCloneExpression.txt"), e);
				}

			} else
				returnItem.setExpression(oldFilter.getExpression());
		}

		// Every non-null copy, including each nested compound level, is added to dataSelection.
		if (returnItem != null) {
			dataSelection.addBusinessItem(returnItem);
		}
		return returnItem;
	}

	/**
	 * Converts a <code>List</code> to a <code>CompoundFilter</code> by joining
	 * each <code>FilterItem</code> with AND to the rest of the list.
	 * 
	 * @param businessModel
	 *            the <code>BusinessModel</code> to create the
	 *            <code>CompoundFilter</code> in
	 * @param originalFilters
	 *            the original list of <code>FilterItem</code>s
	 * @return a <code>CompoundFilter</code> based on the originalFilters list
	 */
	private static CompoundFilter _convertListToCompoundFilter(BusinessModel businessModel, List originalFilters) throws MetadataException {
		// Builds a right-nested chain: [a, b, c] becomes AND(a, AND(b, (c))), where the innermost
		// compound holds only a left filter and no relation type. A one-element list gives a
		// compound with just a left filter, and an empty list gives an empty compound. Every level
		// is added to businessModel, the filters are placed as given rather than copied, and the
		// recursion depth equals the list size.
		CompoundFilter compoundFilter = businessModel.newCompoundFilter();
		businessModel.addBusinessItem(compoundFilter);
		// clone the list in case we alter the original one
		List filters = new ArrayList(originalFilters);
		if (filters.size() >= 1) {
			compoundFilter.setLeftFilter((FilterItem) filters.get(0));
			filters.remove(0);
		}
		if (filters.size() > 0) {
			compoundFilter.setRelationType(ConditionalRelationType.AND);
			compoundFilter.setRightFilter(_convertListToCompoundFilter(businessModel, filters));
		}
		return compoundFilter;
	}

	public static List getDataItemsForPhysicalTable(String tableName, String libName, List tableColumnNames, List dataItems, List createdObjects)
			throws MetadataException {
		// Same as the six-argument version with no additional columns.
		return getDataItemsForPhysicalTable(tableName, libName, tableColumnNames, dataItems, createdObjects, new ArrayList());
	}

	/**
	 * Returns a List of DataItems representing a new DataSourceTable for the
	 * physical table, having a JOIN with the existing DataSource represented
	 * by the passed in dataItems.
	 * 
	 * @param tableName
	 *            The physical name of the table.
	 * @param libName
	 *            The physical lib name of the table.
	 * @param tableColumnNames
	 *            An ordered list of physical column names that uniquely
	 *            identify the table.
	 * @param dataItems
	 *            The List of DataItems used to represent exisiting tables.
	 * @param createdObjects
	 *            A List to hold the created objects (DataSourceTable, Join,
	 *            DataItems)
	 * @param additionalColInfo
	 *            Requests for additional columns of the table
	 * @return A List of new DataItems pointing at the table specified.
	 * @throws MetadataException
	 */
	public static List getDataItemsForPhysicalTable(String tableName, String libName, List tableColumnNames, List dataItems, List createdObjects, List additionalColInfo)
			throws MetadataException {
		List physicalDataItems = new ArrayList();
		List keyColumns = new ArrayList();

		/*
		 * Get the core components of the model so we can associate the
		 * underlying model to the new metadata
		 */
		DataItem dataItem = (DataItem) dataItems.get(0);
		// dataItems must not be empty. The first item's base column supplies the data source whose
		// server, business model and join partner are used for all items.
		DataSourceTable dataSource = DataSelectionUtilities.getDataSourceFromItem(dataItem);
		InMemorySASLibrary inMemorySASLibrary = InMemoryFactory.getInstance().newSASLibrary();

		inMemorySASLibrary.setIsPreassigned(true);
		inMemorySASLibrary.setLabel(libName);

		List softwareServers = new ArrayList();
		softwareServers.add(dataSource.getServer());
		inMemorySASLibrary.setSoftwareServers(softwareServers);

		/*
		 * Create a new AccessPathToRelationalData
		 */

		AccessPathToRelationalData accessPath = new AccessPathToRelationalData();
		accessPath.setRelationalServer((RelationalServer) dataSource.getServer());
		accessPath.setRelationalSchema(inMemorySASLibrary);

		BusinessModel businessModel = dataItem.getBusinessModel();

		/*
		 * Create an InMemoryTable and assign the physical column names
		 */
		InMemoryTable inMemoryTable = InMemoryFactory.getInstance().newTable();
		inMemoryTable.setLabel(tableName);
		inMemoryTable.setAccessPath(accessPath);
		inMemoryTable.setDataSetOptionsAsString("");
		/*
		 * Column list for the table
		 */
		List columns = new ArrayList();
		for (int i = 0; i < dataItems.size(); i++) {
			dataItem = (DataItem) dataItems.get(i);

			QualifiedColumn qc = DataSelectionUtilities.getColumnFromItem(dataItem);

			String colName = qc.getSasName();

			/* retain the name of the column to join on */
			String baseColName = colName;

			// When tableColumnNames is given, it must have an entry for each item, aligned by
			// index. The new table's column i is then named tableColumnNames[i], and the join
			// pairs it with the original column baseColName.
			if (tableColumnNames != null) {
				colName = (String) tableColumnNames.get(i);
			}
			Column column = DataSelectionUtilities.createColumnByName(dataItem, inMemoryTable, colName);
			columns.add(column);

			/*
			 * use the physical name for each data item when constructing the
			 * join back to our original data sources
			 */
			keyColumns.add(baseColName);
		}

		// process additional columns to include as separate dataItems
		for (Iterator iter = additionalColInfo.iterator(); iter.hasNext();) {
			// Requested extra columns come after the key columns. They get data items but take no
			// part in the join.
			ColumnBasedDataItemRequest colDataItemReq = (ColumnBasedDataItemRequest) iter.next();
			Column column = createColumnByInfo(inMemoryTable, colDataItemReq);
			columns.add(column);
		}

		/*
		 * Add physical columns to the InMemoryTable
		 */
		inMemoryTable.setColumns(columns);

		List tables = new ArrayList();
		tables.add(inMemoryTable);

		inMemorySASLibrary.setTables(tables);

		/*
		 * Create a new DataSourceTable, using the InMemoryTable
		 */
		DataSourceTable newDataSourceTable = businessModel.newDataSourceTable(accessPath, inMemoryTable);
		businessModel.addDataSource(newDataSourceTable);
		/* add the new data source to the list of created objects to return */
		createdObjects.add(newDataSourceTable);

		/*
		 * Add join between the newly created dataSourceTable, and dataSource
		 * returned from the old column
		 */
		Join newJoin = _addNewJoin(newDataSourceTable, dataSource, keyColumns, tableColumnNames);
		/* add new join to list as well */
		createdObjects.add(newJoin);

		/*
		 * Now define the data items based on the columns of the DataSourceTable
		 * instance
		 */
		List qualifiedColumns = newDataSourceTable.getColumns();
		// Each column of the new table, key columns first and requested extras after, gets a
		// DataItem that carries the column's format. createdObjects ends up holding the data
		// source, then the join, then these items in column order.
		for (Iterator it = qualifiedColumns.iterator(); it.hasNext();) {
			Column column = (Column) it.next();
			DataItem item = businessModel.newDataItem();
			item.setExpression(column);
			item.setLabel(column.getLabel());
			/*
			 * Propagate the sasFormat from the InMemoryColumns to the
			 * DataItems.
			 */
			item.setFormat(column.getSasFormat());
			businessModel.addBusinessItem(item);
			/*
			 * add new data item to list of created objects as well as the list
			 * of ones to return
			 */
			createdObjects.add(item);
			physicalDataItems.add(item);
		}

		return physicalDataItems;
	}

	public static String getTempLibname(DataSelection dataSelection) throws MetadataException {

		String tempLibname = "WORK";

		RelationalDataSelectionProcessor relDSprocessor = new RelationalDataSelectionProcessor(dataSelection);

		try {
			relDSprocessor.populate();
			/* get temp lib from processor */
			tempLibname = relDSprocessor.getTempLibname();
		} catch (GenerationException g) {
			// GenerationException is wrapped so that callers only handle MetadataException. The
			// message is null and the cause is kept.
			MetadataException me = new MetadataException(null, g);
			throw me;
		}
		return tempLibname;
	}

	/**
	 * Creates a column in the relational model from a
	 * ColumnBasedDataItemRequest.
	 * 
	 * @param table
	 *            The table that will own the column.
	 * @param colDataItemReq
	 *            contains the name, type and format of the column to create.
	 * @return The newly created column.
	 * @throws MetadataException
	 */
	private static Column createColumnByInfo(Table table, ColumnBasedDataItemRequest colDataItemReq) throws MetadataException {

		/* Name of the column within the temp table */
		String tColName = colDataItemReq.getSasName();

		/* Used to specify the data type of the column */
		String sasType = "N";

		/* Represents the 'logical' data type of the column */
		int dbmsType = java.sql.Types.FLOAT;

		/* Represents the 'physical' length the column */
		int dbmsLength = 8;

		/* Represents the 'logical' length in bytes of the column */
		int sasLength = 8;

		int expressionType = colDataItemReq.getExpressionType();
		if (expressionType == 3/* char */) {
			dbmsType = java.sql.Types.VARCHAR;
			sasType = "C";
			sasLength = colDataItemReq.getDbmsLength();
		} else if (expressionType == 4/* date */) {
			dbmsType = java.sql.Types.DATE;
			sasType = "N";
		} else if (expressionType == 2/* numeric */) {
			dbmsType = java.sql.Types.FLOAT;
			sasType = "N";
		} else if (expressionType == 1) {
			dbmsType = java.sql.Types.BINARY;
			sasType = "N";
		} else if (expressionType == 9/* boolean */) {
			dbmsType = java.sql.Types.BOOLEAN;
			sasType = "N";
		} else if (expressionType == 5) {
			dbmsType = java.sql.Types.TIME;
			sasType = "N";
		} else if (expressionType == 6) {
			dbmsType = java.sql.Types.TIMESTAMP;
			sasType = "N";
		}
		InMemoryColumn column = InMemoryFactory.getInstance().newColumn();
		column.setOwningTable(table);
		column.setLabel(colDataItemReq.getColumnLabel());
		column.setDescription(colDataItemReq.getColumnDesc());
		column.setDbmsName(null);
		column.setDbmsType(dbmsType);
		column.setDbmsLength(dbmsLength);
		column.setSasName(tColName);
		column.setSasType(sasType);
		column.setSasLength(sasLength);
		if (colDataItemReq.isFormattingForced()) {
			/* Formats must be null for preformatted data items */
			column.setSasFormat(null);
		} else {
			column.setSasFormat(colDataItemReq.getSasFormat());
		}
		return column;
	}

	static DataSourceTable getDataSourceFromItem(DataItem dataItem) throws MetadataException {
		DataSourceTable returnTable = null;

		DataItem baseItem = getBaseItem(dataItem);
		QualifiedColumn qc = DataSelectionUtilities.getColumnFromItem(baseItem);

		returnTable = qc.getDataSource();

		return returnTable;
	}

	/*
	 * Get a qualified column from a DataItem, typically the DataItem's
	 * expression, but extract from resources if the item isn't calculated.
	 */
	static QualifiedColumn getColumnFromItem(DataItem dataItem) throws MetadataException {
		QualifiedColumn returnColumn = null;
		ExpressionInterface expr = dataItem.getExpression();

		if (expr instanceof QualifiedColumn) {
			returnColumn = (QualifiedColumn) expr;
		} else if (expr instanceof ResourceAwareStringExpression && !dataItem.isCalculatedItem()) {
			ResourceAwareStringExpression rase = (ResourceAwareStringExpression) expr;
			List resources = rase.getResources(qualifiedColumnClass == null ? qualifiedColumnClass = classForName("com.ralnoro.iquery.metadata.business.QualifiedColumn") : qualifiedColumnClass,
					65535);
			// Exactly one QualifiedColumn resource is required. Zero or several resources lead to
			// the exception below.
			if (resources.size() == 1) {
				Object obj = resources.get(0);
				if (obj instanceof QualifiedColumn) {
					returnColumn = (QualifiedColumn) obj;
				}
			}
		}

		if (returnColumn == null) {
			Object[] args = { dataItem.getLabel() };
			MessageFormatter formatter = getMessageFormatter("DataSelectionUtilitiesUnsupportedExpr.fmt.txt", args);
			throw new MetadataException(formatter);
		}

		return returnColumn;
	}

	static DataItem getBaseItem(DataItem dataItem) {
		DataItem returnItem = dataItem;
		// Follows reference chains of any depth down to the first item that is not a
		// DataItemReference.
		while (returnItem instanceof DataItemReference) {
			returnItem = ((DataItemReference) returnItem).getBaseDataItem();
		}
		return returnItem;
	}

	/**
	 * Creates a column in the relational model from a dataItem.
	 * 
	 * @param dataItem
	 *            The data item from which a column will be created.
	 * @param table
	 *            The table that will own the column.
	 * @param tColName
	 *            the desired name of the new column
	 * @return The newly created column.
	 * @throws MetadataException
	 */
	public static Column createColumnByName(DataItem dataItem, Table table, String tColName) throws MetadataException {
		String type = "N";
		int dbmsType = java.sql.Types.FLOAT;
		int dbmsLength = 8;
		int sasLength = 8;

		if (dataItem.getExpressionType() == 3/* char */) {
			dbmsType = java.sql.Types.VARCHAR;
			type = "C";

			List columns = dataItem.getResources(qualifiedColumnClass == null ? qualifiedColumnClass = classForName("com.ralnoro.iquery.metadata.business.QualifiedColumn")
					: qualifiedColumnClass, 65535);
			if (columns.size() > 0) {
				QualifiedColumn qualifiedColumn = (QualifiedColumn) columns.get(0);
				dbmsLength = qualifiedColumn.getDbmsLength();
				// Unlike createColumn, both lengths here come from the DBMS length of the first
				// QualifiedColumn resource.
				sasLength = dbmsLength;
			}

		} else if (dataItem.getExpressionType() == 4/* date */) {
			dbmsType = java.sql.Types.DATE;
			type = "N";
		} else if (dataItem.getExpressionType() == 2/* numeric */) {
			dbmsType = java.sql.Types.FLOAT;
			type = "N";
		} else if (dataItem.getExpressionType() == 1) {
			dbmsType = java.sql.Types.BINARY;
			type = "N";
		} else if (dataItem.getExpressionType() == 9/* boolean */) {
			dbmsType = java.sql.Types.BOOLEAN;
			type = "N";
		} else if (dataItem.getExpressionType() == 5) {
			dbmsType = java.sql.Types.TIME;
			type = "N";
		} else if (dataItem.getExpressionType() == 6) {
			dbmsType = java.sql.Types.TIMESTAMP;
			type = "N";
		}
		InMemoryColumn column = InMemoryFactory.getInstance().newColumn();
		column.setOwningTable(table);
		column.setLabel(dataItem.getLabel());
		column.setDescription(dataItem.getDescription());
		column.setDbmsName(null);
		column.setDbmsType(dbmsType);
		column.setDbmsLength(dbmsLength);
		column.setSasName(tColName);
		column.setSasType(type);
		column.setSasLength(sasLength);
		if (dataItem.isFormattingForced()) {
			/* Formats must be null for pre-formatted data items */
			column.setSasFormat(null);
		} else {
			column.setSasFormat(dataItem.getFormat());
		}
		return column;
	}

	private static Join _addNewJoin(DataSourceTable leftDataSourceTable, DataSourceTable rightDataSourceTable, List keyColumns, List tableColumnNames)
			throws MetadataException {
		/*
		 * Use the left (new) table to find the information map.
		 */
		InformationMap informationMap = _getInformationMap(leftDataSourceTable.getBusinessModel());
		List leftColumns = leftDataSourceTable.getColumns();
		List rightColumns = rightDataSourceTable.getColumns();
		/*
		 * Without explicit table column names, the left columns use the key
		 * column names
		 */
		if (tableColumnNames == null) {
			tableColumnNames = keyColumns;
		}

		Join join = informationMap.newJoin();
		join.setLabel("Join");
		join.setDescription("A join between a table and it's subject table.");
		join.setRelationshipType(JoinRelationshipType.ALLOWED);
		join.setLeftDataSource(leftDataSourceTable);
		join.setRightDataSource(rightDataSourceTable);

		// Force join type to INNER
		join.setType(JoinType.INNER);
		// Add the join type to the join type list.
		JoinTypeList joinTypeList = new JoinTypeList();
		// The join type is forced to INNER, and INNER is kept among the allowed types.
		joinTypeList.addAll(JoinTypeList.ALL_JOIN_TYPES);
		if (!joinTypeList.contains(JoinType.INNER))
			joinTypeList.add(JoinType.INNER);
		join.setAllowedTypes(joinTypeList);

		CompoundConditionalExpression compoundExpression = new CompoundConditionalExpression();
		compoundExpression.setRelationType(ConditionalRelationType.AND);
		CompoundConditionalExpression previousCompoundExpression = null;
		join.setJoinCondition(compoundExpression);

		/* match the named columns of the new table to the original table */
		for (int i = 0; i < keyColumns.size(); ++i) {
			// Pairs by index: tableColumnNames[i] on the new, left table with keyColumns[i] on the
			// original, right table. The condition is built as a right-nested AND chain in the
			// same way as in addNewJoin. A missing column on either side throws.
			String leftColName = (String) tableColumnNames.get(i);
			String rightColName = (String) keyColumns.get(i);
			QualifiedColumn leftColumn = _getColumnByName(leftColumns, leftColName);

			if (leftColumn != null) {
				QualifiedColumn rightColumn = _getColumnByName(rightColumns, rightColName);

				if (rightColumn != null) {
					SimpleConditionalExpression_Comparison expression = new SimpleConditionalExpression_Comparison();
					expression.setLeftExpression(leftColumn);
					expression.setComparisonOperator(ComparisonOperator.COMPARE_EQ);
					expression.setRightExpression(rightColumn);
					if (compoundExpression.getLeftExpression() == null) {
						compoundExpression.setLeftExpression(expression);
					} else {
						CompoundConditionalExpression newCompoundExpression = new CompoundConditionalExpression();

						newCompoundExpression.setRelationType(ConditionalRelationType.AND);
						newCompoundExpression.setLeftExpression(expression);
						compoundExpression.setRightExpression(newCompoundExpression);
						previousCompoundExpression = compoundExpression;
						compoundExpression = newCompoundExpression;
					}
				} else {
					throw new MetadataException(getMessageFormatter("DataSelectionUtilitiesNoRightColumn.txt"));
				}
			} else {
				throw new MetadataException(getMessageFormatter("DataSelectionUtilitiesNoLeftColumn.txt"));
			}
		}
		if (previousCompoundExpression == null) {
			join.setJoinCondition((ConditionalExpression) compoundExpression.getLeftExpression());
		} else {
			previousCompoundExpression.setRightExpression(compoundExpression.getLeftExpression());
		}
		informationMap.addBusinessRule(join);
		return join;
	}

	private static QualifiedColumn _getColumnByName(List columns, String colName) throws MetadataException {
		QualifiedColumn column = null;
		Iterator it = columns.iterator();
		while (it.hasNext()) {
			QualifiedColumn testColumn = (QualifiedColumn) it.next();
			if (testColumn.getSasName().equalsIgnoreCase(colName)) {
				column = testColumn;
				break;
			}
		}
		return column;
	}

	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException ex) {
			// ClassNotFoundException becomes an unchecked NoClassDefFoundError with the cause
			// attached, so the lazy lookups need no throws clause.
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
		}
	}

}

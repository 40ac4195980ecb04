/*
 * Restricts an OLAP business query to selected tuples, described by a list of member qualifiers
 * and one measure data item. The static check accepts only OLAP input and rejects selections that
 * contain total or subtotal elements. The setters fire change events. The two qualifier fields are
 * written to the definition XML under "TupleFilterMeasure" and "TupleFilterMembers" and read back
 * under the same tags. Cloning, reference collection, reference replacement and resource
 * replacement all walk these same two fields.
 */
package com.ralnoro.iquery.metadata.business.step.olap;

import com.ralnoro.iquery.dataretrieval.convenience.olap.ShowDetail;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.StructureOfData;
import com.ralnoro.iquery.metadata.business.BusinessModel;
import com.ralnoro.iquery.metadata.business.BusinessModelResource;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.ModelVersion;
import com.ralnoro.iquery.metadata.business.impl.RelatedObjectListsHolder;
import com.ralnoro.iquery.metadata.business.impl.WritingContext;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;
import com.ralnoro.iquery.metadata.impl.Utils;
import com.ralnoro.iquery.util.Logger;
import com.ralnoro.iquery.util.impl.ArrayMessageFormatter;
import com.ralnoro.iquery.util.impl.ListUtils;
import com.ralnoro.iquery.util.impl.MessageFormatter;
import com.ralnoro.storage.olap.OLAPException;
import com.ralnoro.storage.olap.TupleElementInterface;
import com.ralnoro.storage.olap.TupleElementType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class BusinessQueryTupleFilter extends BaseFilter {

	public static final String EVENT_TUPLES_CHANGED = "Tuples changed";

	public static final String EVENT_MEASURE_CHANGED = "Measure changed";

	private DataItem _measureQualifier = null;
	private List _memberQualifierList = null;

	/**
	 * Returns false when the query's input structure is not OLAP. For OLAP input, a null element
	 * array counts as valid; otherwise any total or subtotal element makes the selection invalid.
	 */
	public static boolean isFilterSelectionValid(final BusinessQuery model,
			TupleElementInterface[] tupleElements) {
		boolean returnValue = true;
		StructureOfData structure = model.getInputStructure();
		if (!structure.isOLAP()) {
			return false;
		}
		if (tupleElements != null
				&& BusinessQueryTupleFilter
						.isTotalSelected(tupleElements)) {
			returnValue = false;
		}
		return returnValue;
	}

	/**
	 * Stops at the first element typed TOTAL or SUBTOTAL, so [regular, subtotal] returns true at
	 * index 1. An element whose type lookup throws OLAPException is logged and skipped, so it
	 * never makes the result true.
	 */
	private static boolean isTotalSelected(
			TupleElementInterface[] tupleElems) {
		boolean returnValue = false;
		for (int index = 0; index < tupleElems.length; index++) {
			try {
				TupleElementType type = tupleElems[index]
						.getType();
				if (type == TupleElementType.TOTAL
						|| type == TupleElementType.SUBTOTAL) {
					returnValue = true;
					break;
				}
			} catch (OLAPException e) {
				Logger.error(e.getLocalizedMessage(),
						ShowDetail.class);
			}
		}
		return returnValue;
	}

	/**
	 * Member qualifiers go in before the measure; a null list or a null measure adds nothing.
	 */
	protected void accumulateDirectlyReferencedItemsInDownwardDefinition(
			List intoList) {
		if (_memberQualifierList != null) {
			intoList.addAll(_memberQualifierList);
		}
		if (_measureQualifier != null) {
			intoList.add(_measureQualifier);
		}
	}

	protected void accumulateReasonsItemItselfIsUnusable(List reasons) {
		super.accumulateReasonsItemItselfIsUnusable(reasons);
	}

	/**
	 * The measure is handed to cloneReferencedExpression even when null, while the member list is
	 * cloned only when present, so a null list stays null in the copy.
	 */
	public Object clone() throws CloneNotSupportedException {
		BusinessQueryTupleFilter clone = (BusinessQueryTupleFilter) super
				.clone();
		clone._measureQualifier = (DataItem) cloneReferencedExpression(_measureQualifier);
		if (_memberQualifierList != null) {
			clone._memberQualifierList = cloneReferencedExpressionList(_memberQualifierList);
		}
		return clone;
	}

	/**
	 * Consumes the same tags that writeDefinition emits, after the parent has taken its own
	 * related objects.
	 */
	public void consumeRelatedObjects(RelatedObjectListsHolder riHolder)
			throws SAXException {
		super.consumeRelatedObjects(riHolder);
		_measureQualifier = (DataItem) riHolder.consumeObject("TupleFilterMeasure");
		_memberQualifierList = riHolder
				.consumeObjects("TupleFilterMembers");
	}

	protected String getDefinitionElementName() {
		return "BusinessQueryTupleFilter";
	}

	public DataItem getMeasuresQualifier() {
		return _measureQualifier;
	}

	public List getMemberQualifiers() {
		return ListUtils.newList(_memberQualifierList);
	}

	/**
	 * Swaps matching entries of the member list in place and reassigns the measure to whatever
	 * replace returns.
	 */
	protected void replaceDirectReferences(Object oldObject,
			Object newObject) {
		replaceInList(_memberQualifierList, oldObject, newObject);
		_measureQualifier = (DataItem) replace(_measureQualifier,
				oldObject, newObject);
	}

	/**
	 * Delegates with recursive set to true.
	 */
	public void replaceResource(BusinessModelResource oldResource,
			BusinessModelResource newResource, BusinessModel model)
			throws MetadataException {
		replaceResource(oldResource, newResource, model, true);
	}

	public void replaceResource(BusinessModelResource oldResource,
			BusinessModelResource newResource, BusinessModel model,
			boolean recursive) throws MetadataException {
		_measureQualifier = (DataItem) Utils.replaceResource(
				_measureQualifier, oldResource, newResource, model,
				recursive);
		ExpressionInterface newExp;
		// The null check is repeated on every pass, so a null list runs no iterations. Entries
		// that are not TupleFilterMemberQualifier are left as they are; matching ones have their
		// member item replaced in place rather than being swapped out.
		for (int i = 0; _memberQualifierList != null
				&& i < _memberQualifierList.size(); i++) {
			Object _obj = _memberQualifierList.get(i);
			if (_obj instanceof TupleFilterMemberQualifier) {
				TupleFilterMemberQualifier tupleMemberQ = (TupleFilterMemberQualifier) _obj;
				newExp = singleReplaceResources(tupleMemberQ
						.getMemberItem(), oldResource, newResource, model,
						recursive);
				tupleMemberQ.setMemberItem((DataItem) newExp);
			}
		}

	}

	public void setMeasureQualifier(DataItem measureQualifier) {
		_measureQualifier = measureQualifier;
		fireChangeEvent(EVENT_MEASURE_CHANGED);
	}

	/**
	 * The field is updated before the event fires, so listeners read the new list.
	 */
	public void setMemberQualifiers(List tupleFilterMemberQualifiers) {
		tupleFilterMemberQualifiers = getDefensiveCopy(tupleFilterMemberQualifiers);
		_memberQualifierList = tupleFilterMemberQualifiers;
		fireChangeEvent(EVENT_TUPLES_CHANGED);
	}

	/**
	 * A null locale falls back to the JVM default. With two qualifiers the count is 2 and the
	 * formatter wraps their two strings. With a null or empty list the count is 0 and the
	 * formatter argument is null. The label argument is null when no measure is set.
	 */
	public String toString(Locale locale) {
		if (locale == null) {
			locale = Locale.getDefault();
		}
		int memberQualifierSize = 0;
		Object memberQualifier = null;
		if (_memberQualifierList != null
				&& !_memberQualifierList.isEmpty()) {
			Iterator ite = _memberQualifierList.iterator();
			List li = new ArrayList();
			while (ite.hasNext()) {
				li.add(((TupleFilterMemberQualifier) ite.next())
						.toString());
				memberQualifierSize++;
			}
			memberQualifier = new ArrayMessageFormatter(0,
					li.toArray());
		}
		MessageFormatter message = getMessageFormatter(
				"BusinessQueryTupleFilter.toString.fmt.txt",
				new Object[] { actionTypeMessageFormatter(),
						new Integer(memberQualifierSize),
						memberQualifier,
						_measureQualifier != null ? _measureQualifier.getLabel() : null });
		return message.getMessage(locale);
	}

	/**
	 * The parent's definition is written first; both qualifier tags carry VERSION_92M3 as their
	 * model version.
	 */
	protected void writeDefinition(Element thisElement,
			WritingContext writingContext) throws MetadataException {
		super.writeDefinition(thisElement, writingContext);
		writeRelatedObject(_measureQualifier, thisElement,
				writingContext, "TupleFilterMeasure",
				ModelVersion.VERSION_92M3);
		writeRelatedObjects(_memberQualifierList, thisElement,
				writingContext, "TupleFilterMembers",
				ModelVersion.VERSION_92M3);
	}
}

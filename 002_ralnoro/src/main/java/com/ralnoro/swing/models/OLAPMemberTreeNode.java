package com.ralnoro.swing.models;

import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.codepolicy.SubjectToChange;
import com.ralnoro.dataselectors.LabeledStringValueInterface;
import com.ralnoro.storage.olap.AxisInterface;
import com.ralnoro.storage.olap.OLAPDataSetInterface;
import com.ralnoro.storage.olap.OLAPException;
import com.ralnoro.storage.olap.TupleElementInterface;
import com.ralnoro.storage.olap.TupleInterface;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

/**
	<p>Title: OLAPMemberTreeNode</p>
  <p>Description: A generic utility class for creating nodes representing an OLAP Dataset hierarchy</p>
*/

@SASScope("ALL")
@SubjectToChange
public class OLAPMemberTreeNode
		extends DefaultMutableTreeNode
    implements LabeledStringValueInterface
{
    /** Resource bundle key */
    public static final String RB_KEY = "OLAPMemberTreeNode.";

		private Object value;
		private String label;

    /** Default constructor */
    OLAPMemberTreeNode()
    {
    }

    /** Creates a node holding the given user object */
    public OLAPMemberTreeNode(Object userObject)
    {
			// The label and value are not set here, so they stay null until the setters are
			// called.
			super(userObject);
    }

    public OLAPMemberTreeNode(Object userObject, boolean allowsChildren)
    {
			super(userObject, allowsChildren);
    }

		/**
		 * OLAPDataSetInterface expected.
		 * @param userObject the object to be inserted - must be of type OLAPDataSetInterface
		 */
    public OLAPMemberTreeNode(OLAPDataSetInterface userObject) throws OLAPException
    {
			super(userObject);
			// A null argument leaves both label and value null.
			if (userObject != null)
			{
				setLabel(userObject.getCubeName());
				setValue(userObject);
			}
    }

		/**
		 * TupleElement expected
		 * @param userObject the object to be inserted - must be of type TupleElementInterface
		 */
    public OLAPMemberTreeNode(TupleElementInterface userObject)
			throws OLAPException
    {
			super(userObject);
			if (userObject != null)
			{
				setLabel(userObject.getLabel());
				setValue(userObject);
			}
    }

		/**
		 * AxisInterface expected
		 * @param userObject the object to be inserted - must be of type AxisInterface
		 */
    public OLAPMemberTreeNode(AxisInterface userObject)
			throws OLAPException
    {
			super(userObject);
			if (userObject != null)
			{
				// Any other axis number leaves the label null, so toString returns null. The value
				// is still set.
				if (userObject.getAxisNumber() == 1)
					setLabel(RB.getStringResource(RB_KEY,"rows.txt"));
				else if (userObject.getAxisNumber() == 0)
					setLabel(RB.getStringResource(RB_KEY,"columns.txt"));
				else if (userObject.getAxisNumber() == -1)
					setLabel(RB.getStringResource(RB_KEY,"slicers.txt"));
				else if (userObject.getAxisNumber() == 2)
					setLabel(RB.getStringResource(RB_KEY,"pages.txt"));
				else if (userObject.getAxisNumber() == 4)
					setLabel(RB.getStringResource(RB_KEY,"chapters.txt"));
				else if (userObject.getAxisNumber() == 3)
					setLabel(RB.getStringResource(RB_KEY,"sections.txt"));
				setValue(userObject);
			}
    }

    /**
			* Returns the label, which can be used to label a UI element in the user interface
			* @return label
			*/
    public String getLabel()
    {
			return this.label;
    }

    /**
			* Returns the value, whatever it might be
			* @return value
			*/
    public String getValue()
    {
        // Returns the stored object's toString, not the object itself.
        return (value == null ? null : value.toString());
    }

    /**
			* Sets the label, which can be used to label a UI element in the user interface
			* @param label the label
			*/
    public void setLabel(String label)
    {
			this.label = label;
    }

    /**
			* Sets the value, whatever it might be
			* @param value the value
			*/
    public void setValue(Object value)
    {
			this.value = value;
    }

		public String toString()
		{
			// The tree shows the label rather than the user object, and a node whose label was
			// never set shows null.
			return getLabel();
		}

		public static int getChildCount(TupleElementInterface el)
		{
			int childCount = 0;
			// Any exception, including a null tuple or axis, leaves the count at 0.
			try
			{
				if (el != null)
				{
					TupleInterface[] tuples;
					TupleElementInterface[] tupleElements;
					int min = el.getMinimumCoordinate();
					int max = el.getMaximumCoordinate();
					// The coordinates are inclusive, so min 4 and max 6 fetch 3 tuples.
					tuples = el.getTuple().getAxis().getTuples(min, max - min + 1);
					// The level is the sum of the spans of all elements up to and including el.
					// For example, spans 1 and 2 give level 3.
					tupleElements = el.getTuple().getElements(0, el.getTupleElementIndex() + 1);
					int level = 0;
					for (int i = 0; i < tupleElements.length; i++)
					{
						level += tupleElements[i].getSpan();
					}
					// Children are counted once per distinct element name.
					tupleElements = getTupleElementsForLevel(level, tuples, false, -1);
					childCount = tupleElements.length;
				}
			}
			catch (Exception e)
			{
			}
			return childCount;
		}

    /**
     *	Retrieve all elements for a particular relative level
     *  @param level the relative level to retrieve elements for; 0 means the first element of each tuple
	   *  @param t TupleInterface[] to retrieve the element for
	   *	@param includeDuplicates boolean to determine whether or not to include duplicates. Duplicates
	   *	are determined by element name.
	   *  @param aMax maximum number of tuples to examine, or -1 for no limit
     */
    static TupleElementInterface[] getTupleElementsForLevel(
			int level,
			TupleInterface[] t,
			boolean includeDuplicates,
			int aMax)
			throws OLAPException
    {
			int nTuples = t.length;
			List v = new ArrayList(nTuples);
			TupleElementInterface[] tupleElements =
				new TupleElementInterface[nTuples];
			List elemNames = new ArrayList(nTuples);

			if (level == 0) // OK, we start with the first element of each tuple
			{
				int size = nTuples;
				// aMax caps how many tuples are examined.
				if ((aMax != -1)	&& (aMax < size))
				{
					size = aMax;
				}
				for (int i = 0; i < size; i++)
				{
					TupleElementInterface tElement =
						t[i].getElements(0, 1)[0];
					// Determines the behavior here
					if (includeDuplicates	||
						((! includeDuplicates) && (! elemNames.contains(tElement.getName()))))
					{
						v.add(tElement);
						elemNames.add(tElement.getName());
					}
				}
				tupleElements = new TupleElementInterface[v.size()];
				System.arraycopy(v.toArray(), 0, tupleElements, 0, v.size());
				return tupleElements;
			}

			// .. else the caller really wants a relative level for this tuple
			int currentCount = ((aMax == -1) ? (-1 * nTuples) : 0);

			for (int i = 0; i < nTuples; i++)
			{
				tupleElements = t[i].getElements(0, -1);
				int nElements = tupleElements.length;
				int relativeIndex = 0;
				// Stops one short because element j+1 is read.
				for (int j = 0; j < (nElements - 1); j++)
				{
					if ((aMax != -1) && (currentCount > aMax))
						break;
					relativeIndex += tupleElements[j].getSpan();
					// After summing the spans of elements 0..j, element j+1 starts at the
					// requested level. For example, with spans 1,1,1 and level 2, j=1 gives 2, so
					// element 2 is taken. Zero-span elements are skipped.
					if (relativeIndex == level && tupleElements[j + 1].getSpan() > 0)
					{
						TupleElementInterface tupleElement = null;
						// Determines the behavior here
						if (includeDuplicates ||
							((! includeDuplicates) && (! elemNames.contains(tupleElements[j + 1].getName()))))
						{
							v.add(tupleElements[j + 1]);
							elemNames.add(tupleElements[j + 1].getName());
						}
						currentCount++;
						break;
					}
					else if (relativeIndex > level)
					{
						// Spans only add up, so once past the level no later element in this tuple
						// can match.
						break;
					}
				}
			}
			tupleElements = new TupleElementInterface[v.size()];
			System.arraycopy((TupleElementInterface[]) v.toArray(new
				TupleElementInterface[0]), 0, tupleElements, 0, v.size());
			return tupleElements;
    }
}

/*
 * Copies a data selection by writing it to a DOM element under a throwaway parent and reading that
 * element back, then giving the copy a new ID built from the original's. readDataSelection picks
 * the reader from the element's tag name: plain and look-through selections go to
 * DataSelectionFactory, while wrapper tags go to the embedded-data readers. A map of business
 * models taken from the source selection is passed through so the reader can reuse those models.
 * removeOldClonesOfRelational climbs to the root business model and disposes every descendant
 * whose ID starts with the selection's business model ID.
 */
package com.ralnoro.iquery.strategies.sas.oma;

import com.ralnoro.iquery.dataservices.IQDataServicesResourceBundle;
import com.ralnoro.iquery.generation2.GenerationException;
import com.ralnoro.iquery.metadata.IQMetadataResourceBundle;
import com.ralnoro.iquery.metadata.IntelligentQueryMetadataServiceInterface;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.BusinessModel;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.business.DataSelectionFactory;
import com.ralnoro.iquery.metadata.business.impl.DataSelectionImpl;
import com.ralnoro.iquery.strategies.combined.DataSelectionWithEmbedded;
import com.ralnoro.iquery.strategies.combined.LookThroughDataSelectionWithEmbedded;
import com.ralnoro.iquery.util.impl.MessageFormatter;
import com.ralnoro.services.session.SessionContextInterface;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CloneDataSelectionFactory
{

  /**
   * Marker placed in the IDs of cloned data selections.
   */
  private final static String CLONE_DATASELECTION_PREFIX = "CLONE_ROLAP";

  /**
   * Static counter shared by all calls; each clone takes the current value and advances it, so
   * clones made in one run get distinct suffixes starting at 1.
   */
  private static int cloneID = 1;

  public static DataSelection createCloneDataSelection( DataSelection dataSelection ) throws GenerationException
  {
    // Keyed by each model's reference info and handed to the reader so it can reuse these model
    // objects; for selections that are not DataSelectionImpl the map stays empty.
    HashMap reuseModels = new HashMap();
    if( dataSelection instanceof DataSelectionImpl )
    {
      // Put all business models in the reuseModels map, so we don't have to re-search for them
      BusinessModel busModel = dataSelection.getBusinessModel();

      reuseModels.put( busModel.getReferenceInfo(), busModel );

      // The base model is added as well when present, so the reader can reuse it too.
      BusinessModel baseModel = busModel.getBaseModel();
      if( baseModel != null )
      {
        reuseModels.put( baseModel.getReferenceInfo(), baseModel );
      }
    }

    DataSelection clonedDataSelection = null;

    DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
    DocumentBuilder docBuilder = null;
    try
    {
      // A parser configuration failure is rethrown as a GenerationException carrying the original
      // cause.
      docBuilder = docBuilderFactory.newDocumentBuilder();
    }
    catch( ParserConfigurationException e )
    {
      throw new GenerationException( getMessageFormatter( "CloneDataSelectionFactory.createCloneDataSelection.ParserConfigurationException.txt" ), e );
    }

    org.w3c.dom.Document doc = docBuilder.newDocument();

    // This element only gives write() a node to attach to; only the child element it returns is
    // read back, and the parent is then dropped.
    org.w3c.dom.Element dummyParentElement = doc.createElement( "ThisShouldNotShowUpInAReport" );

    Element dataSelectionElement = null;

    try
    {
      // Any failure while serializing is wrapped in a GenerationException, so callers only see
      // that one checked type.
      dataSelectionElement = dataSelection.write( dummyParentElement );
    }
    catch( Exception e )
    {
      throw new GenerationException( e, IQDataServicesResourceBundle.getStringResource( "CloneDataSelectionFactory.createCloneDataSelection.serialize.txt" ) );
    }

    try
    {

      clonedDataSelection = readDataSelection( dataSelectionElement,
                                               dataSelection.getMetadataService(),
                                               dataSelection.getSession(),
                                               reuseModels );

      // For example, an original ID "Sales" with the counter at 3 gives "Sales_CLONE_ROLAP_3", and
      // the counter moves to 4. The counter only advances once reading has succeeded.
      clonedDataSelection.setID( new StringBuffer().append( dataSelection.getID() ).
                                append( "_" ).
                                append( CLONE_DATASELECTION_PREFIX ).
                                append( "_" ).
                                append( cloneID++ ).toString() );

      return clonedDataSelection;
    }
    catch( Exception e1 )
    {
      // Covers failures from both reading and setting the ID.
      throw new GenerationException( e1, IQDataServicesResourceBundle.getStringResource( "CloneDataSelectionFactory.createCloneDataSelection.DataSelectionCreationError.txt" ) );
    }
  }

  /**
   * Creates a data selection based on the provided element. This method determines whether this
   * is going to be a normal DataSelection, a DataSelectionWithEmbedded, or a
   * LookThroughDataSelectionWithEmbedded.
   *
   * @param dataSelectionOrDualElement The element that may be a DataSelection element, a
   *          DualBusinessQuery element, or a LookThroughDataSelection element.
   * @param reuseBusinessModels used to control which elements to reuse or remap to previous elements in the deserialization process.
   * @return the data selection read from the element
   * @throws MetadataException if the creation of the dataSelection fails for any reason.
   */
  public static DataSelection readDataSelection( Element dataSelectionOrDualElement,
                                                 IntelligentQueryMetadataServiceInterface metadataService,
                                                 SessionContextInterface session, HashMap reuseBusinessModels )
      throws MetadataException
  {
    DataSelection dataSelection = null;
    // A null element is rejected with an unchecked IllegalArgumentException instead of a
    // MetadataException.
    if( dataSelectionOrDualElement == null )
    {
      throw new IllegalArgumentException( getMessage( "CloneDataSelectionFactory.readDataSelection.elementIsNull.txt" ) );
    }

    String elementName = dataSelectionOrDualElement.getTagName();
    // These two tags already hold a complete selection, so the generic factory reads them directly
    // with the shared model map.
    if( elementName.equals( "DataSelection" ) ||
        elementName.equals( "LookThroughDataSelection" ) )
    {
      dataSelection = DataSelectionFactory.readDataSelection( dataSelectionOrDualElement,
                                                              reuseBusinessModels,
                                                              metadataService,
                                                              session );
    }
    else if( elementName.equals( "EmbeddedData" ) )
    {
      // The embedded element cannot be read without its data selection.
      throw new MetadataException( getMessageFormatter( "CloneDataSelectionFactory.readDataSelection.embeddedDataSelection.txt" ) );
    }
    else if( elementName.equals( "DualBusinessQuery" ) ||
             elementName.equals( "DataSelectionWithEmbedded" ) ||
             elementName.equals( "LookThroughDataSelectionWithEmbedded" ) )
    {
      // getElementsByTagName searches all descendants in document order, so the first EmbeddedData
      // element found at any depth is used. If there is none, null is passed to the reader.
      NodeList embeddedNodes = dataSelectionOrDualElement.getElementsByTagName( "EmbeddedData" );
      Element embeddedDataElement = null;
      if( embeddedNodes.getLength() > 0 )
      {
        embeddedDataElement = ( Element ) embeddedNodes.item( 0 );
      }

      // If a LookThroughDataSelection descendant exists, the look-through reader is chosen,
      // whichever of the three wrapper tags the outer element has.
      NodeList lookthroughNodes = dataSelectionOrDualElement.getElementsByTagName( "LookThroughDataSelection" );
      if( lookthroughNodes.getLength() > 0 )
      {
        Element lookthroughElement = ( Element ) lookthroughNodes.item( 0 );
        LookThroughDataSelectionWithEmbedded ltDS =
            LookThroughDataSelectionWithEmbedded.readInNewLookThroughDataSelectionWithEmbedded( session,
                                                                                                metadataService,
                                                                                                lookthroughElement,
                                                                                                embeddedDataElement,
                                                                                                reuseBusinessModels );
        dataSelection = ltDS;
      }
      else
      {
        NodeList dataselectionNodes = dataSelectionOrDualElement.getElementsByTagName( "DataSelection" );
        // item(0) yields null when no DataSelection descendant exists, and that null is passed on
        // to the reader.
        Element dsElement = ( Element ) dataselectionNodes.item( 0 );
        DataSelectionWithEmbedded ds =
            DataSelectionWithEmbedded.readInNewDataSelectionWithEmbedded( session,
                                                                          metadataService,
                                                                          dsElement,
                                                                          embeddedDataElement,
                                                                          reuseBusinessModels );
        dataSelection = ds;
      }
    }
    else
    {
      // Any other tag is rejected, and its name is put into the message for diagnosis.
      throw new MetadataException( getMessageFormatter( "CloneDataSelectionFactory.readDataSelection.invalidElement.fmt.txt", new Object[]
                                   {
                                   elementName
      } ) );
    }

    return dataSelection;
  }

  public static void removeOldClonesOfRelational( DataSelection dataSelection )
  {
    if( dataSelection == null )
    {
      return;
    }
    // A selection with no parent business model has nothing to clean up, so the method then
    // returns without changes.
    BusinessModel parentBusinessModel = dataSelection.getParentBusinessModel();

    if( parentBusinessModel != null )
    {
      // find root business model
      while( parentBusinessModel.getParentBusinessModel() != null )
      {
        parentBusinessModel = parentBusinessModel.getParentBusinessModel();
      }

      // The selection's own business model ID is the prefix that marks the children to be removed.
      removeClonedChildren( parentBusinessModel, dataSelection.getBusinessModel().getID() );
    }
  }

  /**
   * Goes depth-first: each child's subtree is processed before the child itself is tested, so
   * matching grandchildren are disposed before their parent. The model passed in is never tested
   * itself. Matching uses startsWith, so the ID "M1" also matches "M1_x" and "M10".
   */
  private static void removeClonedChildren( BusinessModel parentBusinessModel, String id )
  {
    List childrenList = parentBusinessModel.getChildren();
    BusinessModel childBusinessModel = null;

    for( Iterator iter = childrenList.iterator(); iter.hasNext(); )
    {
      childBusinessModel = ( BusinessModel ) iter.next();

      removeClonedChildren( childBusinessModel, id );

      if( childBusinessModel.getID().startsWith( id ) )
      {
        childBusinessModel.dispose();
      }
    }
  }

  /**
   * Plain message strings come from the metadata resource bundle, while the formatters below come
   * from the data services bundle.
   */
  protected static String getMessage( String key )
  {
    return IQMetadataResourceBundle.getStringResource( key );
  }

  /**
   * args fill the placeholders of the message looked up by key.
   */
  protected static String getMessage( String key, Object[] args )
  {
    return IQMetadataResourceBundle.getMessageString( key, args );
  }

  /**
   * Returns a formatter rather than a string; the exception constructors above take it directly.
   */
  protected static MessageFormatter getMessageFormatter( String key )
  {
    return IQDataServicesResourceBundle.getMessageFormatter( key );
  }

  /**
   * Used for the invalid-element case, where the rejected tag name is the single argument.
   */
  protected static MessageFormatter getMessageFormatter( String key, Object[] args )
  {
    return IQDataServicesResourceBundle.getMessageFormatter( key, args );
  }
}

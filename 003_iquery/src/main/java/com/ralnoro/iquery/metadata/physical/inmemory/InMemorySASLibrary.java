/*
 * Represents a SAS library held only in memory, with its name as the label and the libref, plus
 * engine, path, options, a preassigned flag, and lists of tables and software servers. Every XML
 * reading and writing hook throws UnsupportedOperationException, as do the explicit pass-through
 * connect statement and the DBMS host and port getters, so this object can't be persisted or
 * connected. The LIBNAME statement is built by joining the stored fields. Table lookup matches
 * labels without regard to case and raises an exception on a duplicate. The table and server lists
 * are stored and returned by reference, so changes made by callers are shared with this object.
 */
package com.ralnoro.iquery.metadata.physical.inmemory;

import com.ralnoro.iquery.metadata.IQMetadataResourceBundle;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.Reason;
import com.ralnoro.iquery.metadata.business.impl.AttributesProvider;
import com.ralnoro.iquery.metadata.business.impl.ReadingContext;
import com.ralnoro.iquery.metadata.business.impl.RelatedObjectListsHolder;
import com.ralnoro.iquery.metadata.business.impl.WritingContext;
import com.ralnoro.iquery.metadata.physical.SASLibrary;
import com.ralnoro.iquery.metadata.physical.Table;
import com.ralnoro.iquery.util.impl.MessageFormatter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * InMemory SASLibrary implementation
 *
 */
public class InMemorySASLibrary extends InMemoryResourceImpl implements SASLibrary
{
  private String _engine = null;
  private String _path = null;
  private String _options = null;
	private boolean _isPreassigned;
  private List _tables = new ArrayList();
  
  private List _servers = new ArrayList();

  /**
   * Leaves the label, engine, path and options unset, the preassigned flag false, and both lists
   * empty.
   */
  InMemorySASLibrary() throws MetadataException
  { 
  }

  public InMemorySASLibrary(String name, String path, String engine, String options) throws MetadataException 
  {
    // The name becomes the label, which getLibref returns and getLibnameStatement writes after
    // "LIBNAME".
    setLabel(name);
    _engine = engine;
    _path = path;
    _options = options;
  }
  
  
  /**
   * Like the four hooks below it, this method throws unconditionally, so the library can't be
   * written to or read from XML.
   */
  protected String getDefinitionElementName()
  {
    throw new UnsupportedOperationException();
  }


  protected void writeDefinition(Element thisElement, WritingContext writingContext) throws MetadataException
  {
    throw new UnsupportedOperationException();
  }


  public void consumeAttributes(AttributesProvider attrsProvider) throws SAXException
  {
    throw new UnsupportedOperationException();
  }


  public void consumeRelatedObjects(RelatedObjectListsHolder riHolder) throws SAXException
  {
    throw new UnsupportedOperationException();
  }


  protected void readDefinitionV1(Element thisElement, ReadingContext readingContext) throws MetadataException
  {
    throw new UnsupportedOperationException();
  }


  public String getLibref() throws MetadataException
  {
  	return getLabel();
  }
  
	public String getEngine() throws MetadataException
  {
    return _engine;
  }

  
	public boolean isPreassigned() throws MetadataException
  {
    return _isPreassigned;
  }
	
	public String getLibnameStatement() throws MetadataException
  {
    return getLibnameStatement(false);
  }
  
  
	public String getLibnameStatement(boolean ignorePreassigned) throws MetadataException
  {
    // For example, label "mylib", engine "BASE", path "/data" and options "" give "LIBNAME mylib
    // BASE '/data' ;", and a null field appears as the text "null".
    String returnValue = "LIBNAME " + getLabel() + " " + _engine + " '" + _path + "' " + _options + ";";
    return returnValue;
  }

  
	public String getConnectStatementForExplicitPassThru(String connectionName) throws MetadataException
  {
    // Always throws, using the message stored under the resource key as the exception text.
    throw new UnsupportedOperationException(IQMetadataResourceBundle.getStringResource("InMemorySASLibrary.ConnectToStatement.txt"));
  }

  /* (non-Javadoc)
   * @see com.ralnoro.iquery.metadata.physical.SASLibrary#getSoftwareServers()
   */
  public List getSoftwareServers() throws MetadataException
  {
    // Returns the stored list itself and not a copy, so changes made by the caller change this
    // library.
    return _servers;
  }


  public List getTables() throws MetadataException
  {
    return _tables;
  }


	/* (non-Javadoc)
   * @see com.ralnoro.iquery.metadata.physical.SASLibrary#getAccessibleTables()
   */
  public List getAccessibleTables() throws MetadataException
  {
    // accessible tables are the same as the contained tables
    return _tables;
  }


  public List getContainedTables() throws MetadataException
  {
    return _tables;
  }

  
  /**
   * Scans every contained table and returns the single label match, or null when none matches.
   */
  public Table getTableWithLabel(String tableLabel) throws MetadataException
  {
    Table outTable = null;

    List tables = getContainedTables();
    Iterator it = tables.iterator();
    while (it.hasNext()) {
      final Table table = (Table) it.next();
      if (sameIgnoreCase(table.getLabel(), tableLabel)) {
        // A non-null outTable means an earlier table already matched, so a second match is
        // reported as a MetadataException carrying a Reason and is not resolved silently.
        if (outTable != null) {
          final Object[] args = new Object[] { tableLabel, this };
          final String msgKey = "OMARelationalSchema"
              + ".DuplicateTableFound" + ".fmt.txt";
          final MessageFormatter errorMsg = getMessageFormatter(msgKey,
              args);
          final MetadataException me = new MetadataException(errorMsg);
          final Reason reason = new Reason(this, 6,
              80, msgKey, args);
          me.setReason(reason);
          throw me;
        }
        outTable = table;
      }
    }

    return outTable;
  }

  
  public void setTables(List tables)
  {
    // The list is kept as passed, with no copy and no null check, and getTables,
    // getAccessibleTables and getContainedTables all return this same object.
    _tables = tables;
  }

  public void setSoftwareServers(List servers)
  {
    _servers = servers;
  }


	public String getPath() {
		return _path;
	}

	
	public String getOptions() {
		return _options;
	}
	
	public void setIsPreassigned(boolean flag) {
		_isPreassigned = flag;
	}
	

	protected void accumulateDirectlyReferencedItemsInDownwardDefinition(List intoList)
	{
		// Tables are reported as downward references and servers as non-downward ones, and each
		// list is skipped when it has been set to null.
		if (_tables != null) {
		  intoList.addAll(_tables);
		}
	}
	
	
  protected void accumulateDirectlyReferencedItemsInNonDownwardDefinition(List intoList)
	{
		if (_servers != null) {
		  intoList.addAll(_servers);
		}		
	}	


	protected void replaceDirectReferences(Object oldObject, Object newObject)
	{
    // Both lists are updated in place by replaceInList, so holders of the lists returned by the
    // getters see the replacement.
    replaceInList(_servers, oldObject, newObject);
    replaceInList(_tables, oldObject, newObject);
	}


  /**
   * The host and port getters always throw, because the library has no DBMS connection details.
   */
  public String getDBMSHost() throws MetadataException {
    throw new UnsupportedOperationException();
  }

  public String getDBMSPort() throws MetadataException {
    throw new UnsupportedOperationException();
  }

}

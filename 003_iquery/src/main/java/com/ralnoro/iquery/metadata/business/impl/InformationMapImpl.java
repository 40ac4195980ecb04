package com.ralnoro.iquery.metadata.business.impl;

import com.ralnoro.iquery.metadata.IntelligentQueryMetadataServiceInterface;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.BriefInformationMap;
import com.ralnoro.iquery.metadata.business.BusinessItem;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.business.DataSourceCube;
import com.ralnoro.iquery.metadata.business.DataSourceRelationalQuery;
import com.ralnoro.iquery.metadata.business.InformationMap;
import com.ralnoro.iquery.metadata.business.Join;
import com.ralnoro.iquery.metadata.business.MapFolder;
import com.ralnoro.iquery.metadata.business.Prompt;
import com.ralnoro.prompts.definitions.PromptDefinitionInterface;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.user.UserContextInterface;

import java.rmi.RemoteException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * An information map: data sources (tables, queries or a cube), business items in folders,
 * joins, and who may read it.
 */
public class InformationMapImpl extends AbstractModel implements InformationMap
{
    private BriefInformationMap m_briefMap;

    private final MapFolder m_rootFolder = new MapFolder("", null);

    /** The names of the users allowed to read the map; null: everybody. */
    private Set m_readers;

    public InformationMapImpl()
    {
    }

    public InformationMapImpl(SessionContextInterface session, IntelligentQueryMetadataServiceInterface service)
    {
        super(session, service);
    }

    public BriefInformationMap getBriefMap()
    {
        if (m_briefMap == null)
            return new BriefInformationMapImpl(getLabel(), getDescription(), getID(), null, getStructure());
        return m_briefMap;
    }

    public void setBriefMap(BriefInformationMap briefMap)
    {
        m_briefMap = briefMap;
        if (briefMap != null && getLabel() == null)
            setLabel(briefMap.getName());
        if (briefMap != null && getDescription() == null)
            setDescription(briefMap.getDescription());
    }

    public Join newJoin()
    {
        return new JoinImpl(this);
    }

    public DataSourceRelationalQuery newDataSourceRelationalQuery(DataSelection selection) throws MetadataException
    {
        return new DataSourceRelationalQueryImpl(this, selection);
    }

    public DataSourceCube newDataSourceCube(String cubeName)
    {
        return new DataSourceCubeImpl(this, cubeName);
    }

    public Prompt newPrompt(PromptDefinitionInterface definition, int expressionType)
    {
        return new PromptImpl(this, definition, expressionType);
    }

    public MapFolder getRootFolder()
    {
        return m_rootFolder;
    }

    /** A new folder in the parent folder (the root when null). */
    public MapFolder newFolder(String name, MapFolder parent)
    {
        return new MapFolder(name, parent == null ? m_rootFolder : parent);
    }

    /** The folder of the item; items put in no folder are in the root folder. */
    public MapFolder getMapFolderContaining(BusinessItem item)
    {
        MapFolder folder = m_rootFolder.findFolderContaining(item);
        return folder != null ? folder : m_rootFolder;
    }

    protected void itemAdded(BusinessItem item)
    {
        if (m_rootFolder.findFolderContaining(item) == null)
            m_rootFolder.addItem(item);
    }

    /** Puts the item (an item of the map) in the folder, taking it out of its current one. */
    public void moveToFolder(BusinessItem item, MapFolder folder)
    {
        MapFolder current = m_rootFolder.findFolderContaining(item);
        if (current != null)
            current.removeItem(item);
        folder.addItem(item);
    }

    /** Lets only the named users read the map (null: everybody). */
    public void setReaders(List userNames)
    {
        m_readers = userNames == null ? null : new HashSet(userNames);
    }

    /**
     * Whether the user may read the map; the conditions restricting what the user sees are
     * added to the list (a map held in memory has none).
     */
    public boolean getOmrPermissionForUser(SessionContextInterface session, UserContextInterface user, List permissionConditions)
        throws MetadataException, RemoteException
    {
        if (m_readers == null)
            return true;
        return user != null && m_readers.contains(user.getName());
    }

    protected String getDefinitionElementName()
    {
        return "InformationMap";
    }
}

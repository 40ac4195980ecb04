package com.ralnoro.iquery.metadata.business.impl;

import com.ralnoro.iquery.metadata.IntelligentQueryMetadataServiceInterface;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.BriefInformationMap;
import com.ralnoro.iquery.metadata.business.BusinessItem;
import com.ralnoro.iquery.metadata.business.BusinessModelObject;
import com.ralnoro.iquery.metadata.business.BusinessModelResource;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.business.DataSource;
import com.ralnoro.iquery.metadata.business.DataSourceCube;
import com.ralnoro.iquery.metadata.business.DataSourceRelationalQuery;
import com.ralnoro.iquery.metadata.business.InformationMap;
import com.ralnoro.iquery.metadata.business.Join;
import com.ralnoro.iquery.metadata.business.MapFolder;
import com.ralnoro.iquery.metadata.business.Prompt;
import com.ralnoro.prompts.definitions.PromptDefinitionInterface;
import com.ralnoro.services.information.MetadataServer;
import com.ralnoro.services.information.MetadataServerInterface;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.user.UserContextInterface;

import java.rmi.RemoteException;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * An information map: data sources (tables, queries or a cube), business items in folders,
 * and joins.
 */
public class InformationMapImpl extends AbstractModel implements InformationMap
{
    private BriefInformationMap _briefMap;

    private final MapFolder _rootFolder = new MapFolder("", null);

    public InformationMapImpl()
    {
    }

    public InformationMapImpl(SessionContextInterface session, IntelligentQueryMetadataServiceInterface service)
    {
        super(session, service);
    }

    public BriefInformationMap getBriefMap()
    {
        if (_briefMap == null)
            return new BriefInformationMapImpl(getLabel(), getDescription(), getID(), null, getStructure());
        return _briefMap;
    }

    public void setBriefMap(BriefInformationMap briefMap)
    {
        _briefMap = briefMap;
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

    /** A new folder in the parent folder (the root when null). */
    public MapFolder newFolder(String name, MapFolder parent)
    {
        return new MapFolder(name, parent == null ? _rootFolder : parent);
    }

    /** The folder of the item; items put in no folder are in the root folder. */
    public MapFolder getMapFolderContaining(BusinessItem item)
    {
        MapFolder folder = _rootFolder.findFolderContaining(item);
        return folder != null ? folder : _rootFolder;
    }

    protected void itemAdded(BusinessItem item)
    {
        if (_rootFolder.findFolderContaining(item) == null)
            _rootFolder.addItem(item);
    }

    /** Puts the item (an item of the map) in the folder, taking it out of its current one. */
    public void moveToFolder(BusinessItem item, MapFolder folder)
    {
        MapFolder current = _rootFolder.findFolderContaining(item);
        if (current != null)
            current.removeItem(item);
        folder.addItem(item);
    }

    /**
     * A copy of the map for one caller, as a map read from the server would be: copies of the business
     * items (in the same folders, referring to each other), the same data sources and rules.
     */
    public InformationMapImpl copy(SessionContextInterface session) throws MetadataException
    {
        InformationMapImpl copy = new InformationMapImpl(session, getMetadataService());
        copy.setID(getID());
        copy.setLabel(getLabel());
        copy.setDescription(getDescription());
        copy._briefMap = _briefMap;
        copy.setDataLocale(getDataLocale());
        for (Iterator it = getDataSources().iterator(); it.hasNext();)
        {
            AbstractModelItem source = (AbstractModelItem) it.next();
            copy.addDataSource((DataSource) source);
            source.removeChangeListener(copy);
        }
        Map copies = new IdentityHashMap();
        try
        {
            for (Iterator it = getBusinessItems().iterator(); it.hasNext();)
            {
                AbstractModelItem item = (AbstractModelItem) it.next();
                AbstractModelItem itemCopy = (AbstractModelItem) item.clone();
                itemCopy.setBusinessModel(copy);
                copy.addBusinessItem((BusinessItem) itemCopy);
                copies.put(item, itemCopy);
            }
        }
        catch (CloneNotSupportedException e)
        {
            throw new MetadataException(e, e.getMessage());
        }
        for (Iterator it = copies.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry e = (Map.Entry) it.next();
            copy.replaceResource((BusinessModelResource) e.getKey(), (BusinessModelResource) e.getValue(), copy, true);
        }
        copy.copyFolders(_rootFolder, copy._rootFolder, copies);
        for (Iterator it = getBusinessRules().iterator(); it.hasNext();)
        {
            AbstractModelItem rule = (AbstractModelItem) it.next();
            copy.addBusinessRule((BusinessModelObject) rule);
            rule.removeChangeListener(copy);
        }
        return copy;
    }

    /** Puts the copies of the items of a folder of another map (and of its subfolders) in the folder of this map. */
    private void copyFolders(MapFolder from, MapFolder to, Map copies)
    {
        for (Iterator it = from.getItems().iterator(); it.hasNext();)
        {
            BusinessItem item = (BusinessItem) copies.get(it.next());
            if (item != null)
                moveToFolder(item, to);
        }
        for (Iterator it = from.getSubfolders().iterator(); it.hasNext();)
        {
            MapFolder folder = (MapFolder) it.next();
            copyFolders(folder, newFolder(folder.getName(), to), copies);
        }
    }

    /**
     * Whether the user may read the map: the Read permission the metadata server holds for the user
     * on the map; the conditions restricting what the user sees are added to the list (a map held in
     * memory has none).
     */
    public boolean getOmrPermissionForUser(SessionContextInterface session, UserContextInterface user, List permissionConditions)
        throws MetadataException, RemoteException
    {
        return MetadataServer.getInstance().isPermitted(getBriefMap(), user.getName(), MetadataServerInterface.PERMISSION_READ);
    }

    protected String getDefinitionElementName()
    {
        return "InformationMap";
    }
}

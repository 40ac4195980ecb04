// Stand-in for the SAS metadata server: an in-process repository that lists what callers register in it
// (folders of items, logical servers, permissions). One server runs for each address
// that com.ralnoro.services.ServerSettings names; by default that is this machine.
package com.ralnoro.services.information;

import com.ralnoro.services.ServerSettings;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.metadata.Folder;
import com.ralnoro.services.information.metadata.LogicalServerInterface;
import com.ralnoro.services.information.metadata.PathUrl;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MetadataServer implements MetadataServerInterface {

    public static final String PUBLIC = "PUBLIC";

    private static final Map s_servers = new HashMap();

    private final String m_host;
    private final int m_port;
    private final Map m_folders = new LinkedHashMap();
    private final Map m_servers = new LinkedHashMap();
    private final Map m_permissions = new IdentityHashMap();

    protected MetadataServer(String host, int port) {
        m_host = host;
        m_port = port;
    }

    /** The metadata server at the address of the settings (this machine unless set otherwise). */
    public static MetadataServer getInstance() {
        return getInstance(ServerSettings.getHost(),
                ServerSettings.getPort(ServerSettings.METADATA_PORT_PROPERTY, 8561));
    }

    /** The metadata server at the address; the stand-in runs only on this machine. */
    public static synchronized MetadataServer getInstance(String host, int port) {
        if (!ServerSettings.isThisMachine(host))
            throw new IllegalArgumentException("No metadata server is reachable at " + host + ":" + port
                    + "; set " + ServerSettings.HOST_PROPERTY + " to this machine.");
        String key = host.toLowerCase() + ":" + port;
        MetadataServer server = (MetadataServer) s_servers.get(key);
        if (server == null) {
            server = new MetadataServer(host, port);
            s_servers.put(key, server);
        }
        return server;
    }

    public synchronized Object getObject(PathUrl url) throws ServiceException {
        String path = url.getAbsolutePath();
        Object folder = m_folders.get(path);
        if (folder != null || "Folder".equals(url.getType()))
            return folder;
        int slash = path.lastIndexOf('/');
        Folder parent = (Folder) m_folders.get(slash <= 0 ? "/" : path.substring(0, slash));
        if (parent == null)
            return null;
        String name = path.substring(slash + 1);
        if (url.getType() != null)
            return parent.getItemByType(name, url.getType());
        List all = parent.getItemsByType(null);
        for (int i = 0; i < all.size(); i++) {
            Object item = all.get(i);
            if (name.equals(String.valueOf(item)))
                return item;
        }
        return null;
    }

    /** Registers an item under a name and a type in a folder, creating the folder when needed. */
    public synchronized void register(String folderPath, String name, String type, Object item) {
        String key = new PathUrl(folderPath).getPath();
        Folder folder = (Folder) m_folders.get(key);
        if (folder == null) {
            folder = new Folder(key);
            m_folders.put(key, folder);
        }
        folder.addItem(name, type, item);
    }

    public synchronized void addLogicalServer(LogicalServerInterface server) {
        m_servers.put(server.getName(), server);
    }

    public synchronized LogicalServerInterface getLogicalServer(String name) {
        return (LogicalServerInterface) m_servers.get(name);
    }

    /** Grants or refuses a permission on an item to a user ("PUBLIC" stands for every user). */
    public synchronized void setPermission(Object item, String userName, String permission, boolean granted) {
        Map perUser = (Map) m_permissions.get(item);
        if (perUser == null) {
            perUser = new HashMap();
            m_permissions.put(item, perUser);
        }
        perUser.put(userName + "\u0000" + permission, Boolean.valueOf(granted));
    }

    /**
     * Whether the user holds the permission on the item: the user's own grant or refusal, else the one
     * set for PUBLIC, else granted (an item nobody restricted is open).
     */
    public synchronized boolean isPermitted(Object item, String userName, String permission) {
        Map perUser = (Map) m_permissions.get(item);
        if (perUser == null)
            return true;
        Boolean own = (Boolean) perUser.get(userName + "\u0000" + permission);
        if (own != null)
            return own.booleanValue();
        Boolean pub = (Boolean) perUser.get(PUBLIC + "\u0000" + permission);
        return pub == null || pub.booleanValue();
    }

    public String toString() {
        return "MetadataServer[" + m_host + ":" + m_port + "]";
    }
}

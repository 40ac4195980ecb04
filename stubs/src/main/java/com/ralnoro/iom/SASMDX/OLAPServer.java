// Stand-in for the SAS OLAP server: holds the cubes callers give it (Cube, with their fact rows) and
// answers MDX queries from them (MDXEngine). It reports its version through IServerStatus. One server
// runs for each address the settings (com.ralnoro.services.ServerSettings) name, in this process.
package com.ralnoro.iom.SASMDX;

import com.ralnoro.iom.SASIOMCommon.IServerStatus;
import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.iom.SASIOMDefs.StringSeqHolder;
import com.ralnoro.services.ServerSettings;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class OLAPServer extends org.omg.CORBA.portable.ObjectImpl implements IMDXServer, IServerStatus {

    public static final String VERSION = "9.02.01";

    private static final Map s_servers = new HashMap();

    private final String m_host;
    private final int m_port;
    private final Map m_cubes = new LinkedHashMap();
    private int m_references;

    protected OLAPServer(String host, int port) {
        m_host = host;
        m_port = port;
    }

    /** The OLAP server at the address of the settings (this machine unless set otherwise). */
    public static OLAPServer getInstance() {
        return getInstance(ServerSettings.getHost(), ServerSettings.getPort(ServerSettings.OLAP_PORT_PROPERTY, 5451));
    }

    /** The OLAP server at the address; the stand-in runs only on this machine. */
    public static synchronized OLAPServer getInstance(String host, int port) {
        if (!ServerSettings.isThisMachine(host))
            throw new IllegalArgumentException("No OLAP server is reachable at " + host + ":" + port
                    + "; set " + ServerSettings.HOST_PROPERTY + " to this machine.");
        String key = host.toLowerCase() + ":" + port;
        OLAPServer server = (OLAPServer) s_servers.get(key);
        if (server == null) {
            server = new OLAPServer(host, port);
            s_servers.put(key, server);
        }
        return server;
    }

    public synchronized void addCube(Cube cube) {
        m_cubes.put(cube.getName().toUpperCase(), cube);
    }

    public synchronized void removeCube(String name) {
        m_cubes.remove(name.toUpperCase());
    }

    public synchronized Cube getCube(String name) {
        return name == null ? null : (Cube) m_cubes.get(name.toUpperCase());
    }

    public synchronized String[] getCubeNames() {
        String[] names = new String[m_cubes.size()];
        int i = 0;
        for (java.util.Iterator it = m_cubes.values().iterator(); it.hasNext();)
            names[i++] = ((Cube) it.next()).getName();
        return names;
    }

    public MDXResult executeMDX(String mdx) throws GenericError {
        return new MDXEngine(this).execute(mdx);
    }

    public void ServerStatusGetInfo(StringSeqHolder info) {
        info.value = new String[] { VERSION, "SAS OLAP Server (stand-in)", m_host + ":" + m_port };
    }

    /** Takes a reference to the server (a connection). */
    public synchronized OLAPServer reference() {
        m_references++;
        return this;
    }

    public synchronized void _release() {
        if (m_references > 0)
            m_references--;
    }

    public String[] _ids() {
        return new String[] { "IDL:SASMDX/IMDXServer:1.0", "IDL:SASIOMCommon/IServerStatus:1.0" };
    }

    public boolean _is_a(String repositoryId) {
        String[] ids = _ids();
        for (int i = 0; i < ids.length; i++)
            if (ids[i].equals(repositoryId))
                return true;
        return false;
    }

    public boolean _non_existent() {
        return false;
    }

    public String toString() {
        return "OLAPServer[" + m_host + ":" + m_port + "]";
    }
}

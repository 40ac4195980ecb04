// Stand-in for the SAS Foundation Services' PathUrl: the address of a metadata object,
// "SBIP://<repository>/<folder path>/<name>(<Type>)".
package com.ralnoro.services.information.metadata;

import com.ralnoro.services.ServiceException;

public class PathUrl {

    public static final String SCHEME = "SBIP://";

    private final String m_url;
    private final String m_path;
    private final String m_type;

    public PathUrl(String url) {
        m_url = url;
        String rest = url;
        if (rest.toUpperCase().startsWith(SCHEME))
            rest = rest.substring(SCHEME.length());
        else if (rest.startsWith("/"))
            rest = rest.substring(1);
        String type = null;
        if (rest.endsWith(")") && rest.lastIndexOf('(') > 0) {
            type = rest.substring(rest.lastIndexOf('(') + 1, rest.length() - 1);
            rest = rest.substring(0, rest.lastIndexOf('('));
        }
        int slash = rest.indexOf('/');
        if (url.toUpperCase().startsWith(SCHEME) && slash >= 0)
            rest = rest.substring(slash);
        else if (url.toUpperCase().startsWith(SCHEME))
            rest = "/";
        else
            rest = "/" + rest;
        if (rest.length() > 1 && rest.endsWith("/"))
            rest = rest.substring(0, rest.length() - 1);
        m_path = rest;
        m_type = type;
    }

    /** The path of the object within the repository, starting with "/". */
    public String getPath() {
        return m_path;
    }

    /** The type named in parentheses at the end ("Folder", "InformationMap", ...), or null. */
    public String getType() {
        return m_type;
    }

    /** The path of the object within the repository. */
    public String getAbsolutePath() throws ServiceException {
        if (m_path == null)
            throw new ServiceException("No path in " + m_url);
        return m_path;
    }

    public boolean equals(Object o) {
        return o instanceof PathUrl && ((PathUrl) o).m_url.equals(m_url);
    }

    public int hashCode() {
        return m_url.hashCode();
    }

    public String toString() {
        return m_url;
    }
}

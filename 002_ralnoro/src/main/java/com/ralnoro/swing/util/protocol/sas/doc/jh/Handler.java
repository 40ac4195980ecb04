package com.ralnoro.swing.util.protocol.sas.doc.jh;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * URL stream handler of the "sas.doc.jh" protocol, through which the online
 * help reads its help sets and topics from the class path:
 * <code>sas.doc.jh:/doc/prod/en/config/prod.hs</code> names the resource
 * <code>doc/prod/en/config/prod.hs</code> of the default class loader.
 */
public class Handler extends URLStreamHandler {

    /** The package prefix under which the JDK looks for this handler. */
    static final String HANDLER_PACKAGES = "com.ralnoro.swing.util.protocol";

    private static ClassLoader defaultClassLoader;

    /**
     * Makes the protocol known to java.net.URL by adding this handler's package
     * prefix to the "java.protocol.handler.pkgs" system property.
     */
    public static synchronized void register() {
        try {
            String packages = System.getProperty("java.protocol.handler.pkgs");
            if (packages == null || packages.length() == 0) {
                System.setProperty("java.protocol.handler.pkgs", HANDLER_PACKAGES);
            } else if (("|" + packages + "|").indexOf("|" + HANDLER_PACKAGES + "|") < 0) {
                System.setProperty("java.protocol.handler.pkgs", packages + "|" + HANDLER_PACKAGES);
            }
        } catch (SecurityException se) {
            // the property can't be changed; URLs of this protocol can still be
            // made with an explicit handler
        }
    }

    /**
     * Sets the class loader that resources are read from; null means the
     * loader of this class.
     */
    public static synchronized void setDefaultClassLoader(ClassLoader loader) {
        defaultClassLoader = loader;
    }

    public static synchronized ClassLoader getDefaultClassLoader() {
        return defaultClassLoader;
    }

    protected URLConnection openConnection(URL url) throws IOException {
        URL resource = getResource(url);
        if (resource == null) {
            throw new IOException("Resource not found: " + url);
        }
        return resource.openConnection();
    }

    /**
     * Resolves a URL of this protocol to the URL of the class path resource.
     * @return the resource URL or null when there is no such resource
     */
    static URL getResource(URL url) {
        String path = url.getPath();
        if (path == null) {
            return null;
        }
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        ClassLoader loader = getDefaultClassLoader();
        URL resource = null;
        if (loader != null) {
            resource = loader.getResource(path);
        }
        if (resource == null) {
            resource = Handler.class.getClassLoader().getResource(path);
        }
        if (resource == null && Thread.currentThread().getContextClassLoader() != null) {
            resource = Thread.currentThread().getContextClassLoader().getResource(path);
        }
        return resource;
    }
}

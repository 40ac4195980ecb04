/*
 * Shows an image loaded through a pluggable resource locator and reloads it whenever that locator
 * changes. Setting a locator registers this icon as a listener on it if it is a
 * BaseResourceLocator, reloads the image, and fires a "resourceLocator" property change to this
 * icon's own listeners. Loading turns the locator's URL into an Image through SecuritySupport. If
 * that load yields nothing, a bundled missing-file image is shown instead. The description is
 * always set to the requested URL, even when the fallback is shown.
 */
package com.ralnoro.swing.visuals;

import com.ralnoro.net.AppletResourceLocator;
import com.ralnoro.net.BaseResourceLocator;
import com.ralnoro.net.ClassResourceLocator;
import com.ralnoro.net.ResourceConsumerInterface;
import com.ralnoro.net.ResourceLocatorInterface;
import com.ralnoro.security.SecuritySupport;
import com.ralnoro.visuals.AutoSizingGridLayout;
import com.ralnoro.visuals.image.ImageException;

import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.event.SwingPropertyChangeSupport;

public class ImageIconResource extends ImageIcon implements ResourceConsumerInterface, PropertyChangeListener {

    public final static String RB_KEY = "ImageIconResource.";

    protected ResourceLocatorInterface resourceLocator;

    /**
     * Fallback image source, resolved relative to AutoSizingGridLayout's class; refreshImage
     * rebuilds it if the first load failed.
     */
    private ClassResourceLocator missingFileLocator =
        new ClassResourceLocator("res/FileMissing.gif", AutoSizingGridLayout.class);
    /**
     * Field initializers run before the constructor body, so this fallback is loaded before
     * setResourceLocator first calls refreshImage.
     */
    private Image missingFileImage =
        getImage(getResourceFromLocator(missingFileLocator));

    protected SwingPropertyChangeSupport spcs = new SwingPropertyChangeSupport(this);

    public ImageIconResource() {
        this(new AppletResourceLocator());
    }

    public ImageIconResource(ResourceLocatorInterface resourceLocator) {
        setResourceLocator(resourceLocator);
    }

    public ResourceLocatorInterface getResourceLocator() {
        return resourceLocator;
    }

    public void setResourceLocator(ResourceLocatorInterface newValue) {
        // An equal locator is ignored, so no reload or event happens; when no locator is set yet,
        // any value, including null, passes.
        if (resourceLocator == null || !resourceLocator.equals(newValue)) {
            ResourceLocatorInterface oldValue = resourceLocator;
            // Detaching from the old locator first stops its later changes from reloading this
            // icon.
            if (oldValue instanceof BaseResourceLocator)
                ((BaseResourceLocator) oldValue).removePropertyChangeListener(this);
            resourceLocator = newValue;
            if (resourceLocator instanceof BaseResourceLocator)
                ((BaseResourceLocator) resourceLocator).addPropertyChangeListener(this);

            // Reloads before the event fires, so listeners see the new image.
            refreshImage();

            firePropertyChange("resourceLocator", oldValue, newValue);
        }
    }

    /**
     * A null locator or a MalformedURLException both give null, which makes refreshImage return
     * without changing anything.
     */
    private URL getResourceFromLocator(ResourceLocatorInterface rli) {
        try {
            if (rli == null) return null;

            URL loc = rli.getResource();
            return loc;
        } catch (MalformedURLException ex) {
            return null;
        }
    }

    /**
     * Any load failure is swallowed and returns null; refreshImage treats null as the cue to show
     * the missing-file image.
     */
    private Image getImage(URL src) {
        Image img = null;
        if (src != null) {
            try {
                URL srcURL = new URL(src.toString());
                if (srcURL == null) {
                    return img;
                }
                try {
                    img = SecuritySupport.securitySupport.getImage(srcURL);
                } catch (IOException | ImageException e) {
                }
            }
            catch (MalformedURLException e) {
            }
        }
        return img;
    }

    private void refreshImage() {
        URL loc = getResourceFromLocator(resourceLocator);
        // With no URL, the current image and description stay as they were.
        if (loc == null) return;

        Image img = getImage(loc);
        if (img == null) {
            // The fallback is fetched again here only if the load at construction gave null.
            if (missingFileImage == null) {
                missingFileLocator =
                    new ClassResourceLocator("res/FileMissing.gif", AutoSizingGridLayout.class);
                missingFileImage = getImage(getResourceFromLocator(missingFileLocator));
            }
            setImage(missingFileImage);
        }
        else {
            setImage(img);
        }
        // The description records the requested URL, not the fallback's.
        setDescription(loc.toExternalForm());
    }

    public void propertyChange(PropertyChangeEvent ev) {
        // Only events from the current locator trigger a reload.
        if (ev.getSource() == resourceLocator) {
            refreshImage();
        }
    }

    // Functionality to support the Swing pattern for firing property change events

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        // The support object is created lazily here as well as at field initialization, so
        // registering never fails on a null field.
        if (spcs == null) spcs = new SwingPropertyChangeSupport(this);
        spcs.addPropertyChangeListener(listener);
    }

    public void addPropertyChangeListener(String propertyName,
                                          PropertyChangeListener listener) {
        if (spcs == null) spcs = new SwingPropertyChangeSupport(this);
        spcs.addPropertyChangeListener(propertyName, listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        // Removing does nothing when no support object exists yet.
        if (spcs != null) spcs.removePropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(String propertyName,
                                             PropertyChangeListener listener) {
        if (spcs != null) spcs.removePropertyChangeListener(propertyName, listener);
    }

    public void firePropertyChange(String propertyName, Object oldValue,
                                   Object newValue) {
        if (spcs == null) spcs = new SwingPropertyChangeSupport(this);
        spcs.firePropertyChange(propertyName, oldValue, newValue);
    }

    public void firePropertyChange(PropertyChangeEvent evt) {
        if (spcs == null) spcs = new SwingPropertyChangeSupport(this);
        spcs.firePropertyChange(evt);
    }

}

package com.ralnoro.swing.visuals;

import com.ralnoro.PublicClonable;
import com.ralnoro.beans.ExtendedBeanInfo;
import com.ralnoro.beans.Util;
import com.ralnoro.net.AppletResourceLocator;
import com.ralnoro.net.BaseResourceLocator;
import com.ralnoro.net.ClassResourceLocator;
import com.ralnoro.net.ContextResourceLocator;
import com.ralnoro.net.FileResourceLocator;
import com.ralnoro.net.ResourceConsumerInterface;
import com.ralnoro.net.ResourceLocatorInterface;
import com.ralnoro.security.SecuritySupport;
import com.ralnoro.text.Message;
import com.ralnoro.visuals.AutoSizingGridLayout;
import com.ralnoro.visuals.IconInterface;
import com.ralnoro.visuals.ResizeToFitInterface;
import com.ralnoro.visuals.Resources;
import com.ralnoro.visuals.image.ImageException;
import com.ralnoro.visuals.image.TileImageFilter;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.Shape;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.border.Border;

public class ImageView extends JComponent
                       implements Icon, 
                                  IconInterface, 
                                  ResizeToFitInterface, 
                                  PublicClonable, 
                                  PropertyChangeListener, 
                                  ResourceConsumerInterface {
    
    static final long serialVersionUID = -4747809423684047093L;
    
    public static final String RB_KEY = "ImageView.";
    public static final int NO_SCALE = 0;
    public static final int SCALE = 1;
    public static final int SCALE_HEIGHT = 2;
    public static final int SCALE_WIDTH = 3;
    public static final int TILE = 4;
    public static final int AUTO_SCALE = 5;
    public static final int LAST_DISPLAY_MODE = AUTO_SCALE;
    
    protected transient Image image;
    protected transient Image dispImage;
    protected transient Image filteredImage;
    protected transient Image disabledImage;
    protected transient Image missingImage;
    
    protected transient int oldWidth;
    protected transient int oldHeight;
    protected Insets currentInsets;
    
    /*Standard properties */
    protected String source;
    protected boolean imageWait;
    protected int displayMode;
    protected boolean defaultImageLoaded;
    
    protected String absoluteSource;
    protected String relativeSourceClassName;
    protected transient Class relativeSourceClass;
    protected String relativeSource;
    protected URL sourceURL;
    protected boolean sourceAppletRelative;
    
    protected ResourceLocatorInterface resourceLocator;
    
    private transient ImageConsumerList consumerListFilter;
    private transient MediaTracker imageTracker;
    private transient boolean prevResizeToFit;
    private transient boolean imageDone;
    private boolean resizeToFit;
    private ImageFilter imageFilter;
    private transient ClassResourceLocator missingFileLocator;
    private boolean fileNotFound;
    private static String[] requiredInterfacesString = {"com.ralnoro.langc.StringDataInterface"};

    public static ExtendedBeanInfo getExtendedBeanInfo() {
	final String[][][] propertyMetadata = {
	    {{"Name", "displayMode"}, 
	     {"Description", RB.getStringResource(RB_KEY, "displayMode.pd.txt")}, 
	     {"Property editor class", "com.ralnoro.beans.editors._ImageViewDisplayModeEditor"}}, 
	    {{"Name", "image"}, 
	     {"Description", RB.getStringResource(RB_KEY, "image.pd.txt")}, 
	     {"Hidden", "true"}}, 
            {{"Name", "imageFilter"}, 
             {"Description", RB.getStringResource(RB_KEY, "imageFilter.pd.txt")}, 
             {"Property editor class", "com.ralnoro.beans.editors._ImageFilterEditor"}}, 
	    {{"Name", "imageLoadWait"}, 
             {"Description", RB.getStringResource(RB_KEY, "imageLoadWait.pd.txt")}, 
             {"Expert", "true"}}, 
	    {{"Name", "sourceAbsolute"}, 
	     {"Description", RB.getStringResource(RB_KEY, "sourceAbsolute.pd.txt")}, 
	     {"Property editor class", "com.ralnoro.beans.editors._FileNameEditor"}}};

	ExtendedBeanInfo ebi = new ExtendedBeanInfo();
	ebi.defaultInputPropertyName = "source";
	ebi.defaultOutputPropertyName = "source";
	ebi.shortDescription = RB.getStringResource(RB_KEY, "shortDescription.txt");
	ebi.propertyMetadata = propertyMetadata;
	return ebi;
    }
    private static int defaultHeight = 32;
    private static int defaultWidth = 32;

    public static int getDefaultHeight() {
	return defaultHeight;
    }

    public static int getDefaultWidth() {
	return defaultWidth;
    }

    public static synchronized void setDefaultHeight(int newHeight) {
	defaultHeight = newHeight;
    }

    public static synchronized void setDefaultWidth(int newWidth) {
	defaultWidth = newWidth;
    }    

    /**
     * Create a view for an image where the image
     * source is specified later.
     */
    public ImageView() {
	super();
	setDefaultValues();
	if (Util.isDesignTime()) {
	    setImage(Resources.getImage(RB.getStringResource(RB_KEY, "defaultDesignImage.image")));
	    defaultImageLoaded = true;
	}
    }

    /**
     * Create a view for an image provided via URL.
     * @param srcURL the URL to be used to load the image
     */
    public ImageView(URL srcURL) {
	super();
	setDefaultValues();
	setSourceURL(srcURL);
    }

    /**
     * Create a view for an image where the image source is
     * relative to a specified class.  Appropriate for loading
     * images in JAR files.
     * @param relativeClass the class to which <i>relativeSrc</i> is relative
     * @param relativeSrc the relative location of the source image
     */
    public ImageView(Class relativeClass,  String relativeSrc) {
	super();
	setDefaultValues();
	setRelativeSourceClass(relativeClass);
	setSourceRelative(relativeSrc);
    }

    /**
     * Create a view for an image with a String
     * that is resolveable as an URL.  It can be
     * an absolute or relative reference.  If it is
     * a relative reference, it is relative to the context
     * in which the application or applet is running.     
     * @param src the source image
     */
    public ImageView(String src) {
	super();
	setDefaultValues();
	setSource(src);
    }

    /**
     * Create a view for an image with an image object.  The
     * image needs to have been created using the current applet, 
     * not any other one.
     * @param img the image to display
     */
    public ImageView(Image img) {
	super();
	setDefaultValues();
	setImage(img);
    }

    /**
     * Create an ImageView that loads its source from an object
     * implementing ResourceLocatorInterface
     * @param resourceLocator the object that holds information on the resource to load
     */
    public ImageView(ResourceLocatorInterface resourceLocator) {
        super();
        setDefaultValues();
        setResourceLocator(resourceLocator);
    }

    public Object clone() throws CloneNotSupportedException {
	ImageView clone;
	try {
	    clone = (ImageView)super.clone();
	} catch(Exception ex) {
	    throw new CloneNotSupportedException(ex.getMessage());
	}	
        if (getResourceLocator() instanceof BaseResourceLocator) {
            clone.resourceLocator = (ResourceLocatorInterface)((BaseResourceLocator)getResourceLocator()).clone();
            if (clone.resourceLocator != null && clone.resourceLocator instanceof BaseResourceLocator) {
                ((BaseResourceLocator)clone.resourceLocator).addPropertyChangeListener(clone);
            }
            clone.loadImage();
        }
	return clone;
    }

    private Image getImage(Object src) {
        fileNotFound = false;
        URL imageSourceURL = null;
        String imageSourceString;
        if (src instanceof URL) {
            imageSourceURL = (URL)src;
            imageSourceString = imageSourceURL.toExternalForm();
        } else {
            imageSourceString = (String)src;
        }
        if (src == null || imageSourceString.length() == 0) {
            if (getResourceLocator() != null && getSource() != null) {
                System.out.println(Message.format(RB.getStringResource(RB_KEY, "invalidImage.txt.ex"), getSource()));
                fileNotFound = true;
            }
            return null;
        }
        try {
            if (imageSourceURL != null) {
                return SecuritySupport.securitySupport.getImage(imageSourceURL);
            } else {
                return SecuritySupport.securitySupport.getImage(imageSourceString);
            }
        } catch (IOException e) {
            System.out.println(e);
            fileNotFound = true;
        } catch (ImageException e) {
            System.out.println(e);
            fileNotFound = true;
        }
        return null;
    }

    private Image getBrokenImage() {
        return getBrokenImage(getResourceForResourceLocator(missingFileLocator));
    }
    
    private Image getBrokenImage(URL src) {
        try {
            return SecuritySupport.securitySupport.getImage(src);
        } catch (IOException e) {
            return null;
        } catch (ImageException e) {
            return null;
        }
    }

    public final static boolean imageExists(ResourceLocatorInterface rli) {
        try {
            String imageSourceString = null;
            URL imageSourceURL = rli.getResource();
            if (imageSourceURL != null) {
                imageSourceString = imageSourceURL.toExternalForm();
            }
            if (imageSourceString == null || imageSourceString.length() == 0 || SecuritySupport.securitySupport.getImage(imageSourceURL) == null) {
                return false;
            } else {
                return true;
            }
        } catch (Exception ex) {
            return false;
        }
    }

    public Image getMissingFileImage() {
        if (missingImage == null) {
            missingImage = getBrokenImage();
        }
        
        return missingImage;
    }

    /** 
     * Returns the names of all the interfaces that have to be implemented by an object that is to be linked to this class
     * at design time.
     * @return A <code>Vector</code> of arrays of names of interfaces.  Each array represents a set of
     *         interfaces that need to be implemented for this object to be linked to an element.
     *         For the set to be satisfied, the target must implement at least one interface from each array.
     *         If a <code>null</code> vector or <code>null</code> array are given, any object can be linked to
     *         the component represented by this UI.
     */
    public Vector getRequiredInterfaces() {
        Vector requiredInterfaces = new Vector(1);
        requiredInterfaces.addElement(requiredInterfacesString);
        return requiredInterfaces;
    }

    public Image createFilteredImage(Image img, ImageFilter imgFilter) {
        if (img != null) {
	    Image icImage = createImage(new FilteredImageSource(img.getSource(), consumerListFilter));
	    FilteredImageSource filteredSource = new FilteredImageSource(icImage.getSource(), imgFilter);
	    return createImage(filteredSource);
        }
        return null;
    }

    protected Image createTiledImage(Image img, int width, int height) {
        return createFilteredImage(dispImage, new TileImageFilter(width, height));
    }

    protected Image createDisabledImage(Image img) {
        return createFilteredImage(dispImage, new GrayFilter(true, 50));
    }

    protected synchronized void createDisplayImage(int width, int height) {
        MediaTracker tracker = getMediaTracker();
        if (dispImage != null) {
            tracker.removeImage(dispImage);
            consumerListFilter.removeConsumers(dispImage.getSource());
        }
        if (disabledImage != null) {
            tracker.removeImage(disabledImage);
            consumerListFilter.removeConsumers(disabledImage.getSource());
        }
        disabledImage = null;
        if (!fileNotFound) {
            if (getImageFilter() != null) {
                dispImage = filteredImage;
            } else if (image != null) {
                dispImage = createImage(new FilteredImageSource(image.getSource(), consumerListFilter));
            }
            if (displayMode == TILE && image != null && width != 0 && height != 0) {
                dispImage = createTiledImage(dispImage, width, height);
            }
        } else {
            if (missingImage == null) {
                missingImage = getBrokenImage();
            }
            dispImage = createImage(new FilteredImageSource(missingImage.getSource(), consumerListFilter));
        }
        if (dispImage != null) {
            tracker.addImage(dispImage, 0);
        }
    }

    protected void loadDisplayImage() {
        if (image != null || fileNotFound) {
            if (imageWait) {
                try {
                    MediaTracker tracker = getMediaTracker();
                    tracker.waitForAll();
                    imageDone = !tracker.isErrorAny();
                } catch (InterruptedException e) {
                    imageDone = false;
                }
            } else {
                if (disabledImage != null) {
                    prepareImage(disabledImage, this);
                }
                imageDone = prepareImage(dispImage, this);
            }
        }
    }

    /**
     * Returns in which way the image will be displayed. <p>
     * If the <strong>displayMode</strong>
     * of the image is set to ImageView.NO_SCALE, the image is shown at its original size,
     * centered if the view is bigger than the image. <P>
     * If the <strong>displayMode</strong>
     * of the image is set to ImageView.SCALE the image is scaled to the size of the view. <P>
     * if the <strong>displayMode</strong>
     * of the image is set to ImageView.SCALE_HEIGHT the image is scaled considering its height.
     * If the <strong>displayMode</strong>
     * of the image is set to ImageView.SCALE_WIDTH this is done considering
     * the image width.
     * If the <strong>displayMode</strong>
     * of the image is set to ImageView.TILE, the image is tiled horizontally
     * and vertically to fill the view's space.
     *
     * @return The way in which the image will be displayed.
     */
    public int getDisplayMode() {

	return displayMode;
    }

    /**
     * Returns the <strong>image</strong> instance property. <p>
     * The <strong>image</strong> instance property is an
     * instance of the Image object to be displayed by this component.
     * You may use it to set an image if you use the constructor to not set
     * the image at setup time.
     *
     * @return The current image instance.
     */
    public Image getImage() {

	return image;
    }

    public ImageFilter getImageFilter() {
        return imageFilter;
    }
    
    /**
     * Retrieves the Image Load Wait status..  The Image Load Wait status is
     * used to determine the type of image loading that will occur.  If Image
     * Load Wait is set to synchronous loading the program will wait for the
     * image to be completely loaded before continuing on with the execution of
     * the program.  <p>  Asynchronous loading of the image will allow the
     * program to continue execution of the program before the image has been
     * completely loaded.  The program may then handle the unloaded image and
     * react to the completion of the image in a useful manner, if needed.  <p>
     * Synchronous loading is most useful when retrieving and displaying images
     * using an application.  Asynchronous loading is most useful for images
     * being loaded thru an Applet, however it may be used strecture Java
     * Application code as well.
     *
     * @return  The Image Load Wait status
     *
     */
    public boolean isImageLoadWait() {
	return imageWait;
    }

    public MediaTracker getMediaTracker() {
        if (imageTracker == null) {
            imageTracker = new MediaTracker(this);
        }
        return imageTracker;
    }

    public Dimension getMinimumSize() {
        Dimension min = new Dimension();
	Insets insets = getInsets();
        min.width = insets.left + insets.right;
        min.height = insets.top + insets.bottom;
        if (image != null) {
            if (getImageFilter() != null) {
                min.width += filteredImage.getWidth(this);
                min.height += filteredImage.getHeight(this);
            } else {
                min.width += image.getWidth(this);
                min.height += image.getHeight(this);
            }
        } else if (fileNotFound) {
            if (missingImage == null) {
                missingImage = getBrokenImage();
            }
            min.width += missingImage.getWidth(this);
            min.height += missingImage.getHeight(this);
        }
	return min;
    }

    public Dimension computePreferredSize() {
	return getMinimumSize();
    }

    /**
     * Returns the <strong>source</strong> instance property. <p>
     * The <strong>source</strong> instance property is a
     * String path name to the image to be displayed by this component.
     * If this is not specified, and there is no resourceLocator, 
     * you must specify an <strong>image</strong>, either from
     * the client, at construction, or by setting the
     * <strong>image</strong> property.  <p>
     *
     * @return  The location of the source image.
     */
    public String getSource() {
	return resourceLocator.getResourceName();
    }

    /**
     * Returns true if the component is automatically resized to
     * fit the loaded image.  By default, the component is
     * not resized.  When the image is loaded, the resize to fit
     * property is suspended, but the value returned is if the
     * component resizes to fit the image when it is done loading.
     * @return true if the component resizes to fit the image, false otherwise.
     */
    public boolean isResizeToFit() {
	return resizeToFit;
    }

    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (image != null || fileNotFound) {
            if (imageDone) {
                Insets insets = getInsets();
		Dimension userSize = getSize();
                userSize.width = userSize.width - insets.left - insets.right;
                userSize.height = userSize.height - insets.top - insets.bottom;
                paintComponent(this, g, insets.left, insets.top, userSize.width, userSize.height);
            } else {
                loadDisplayImage(); // Image not yet loaded fully
	    }
	}
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
	if (image != null || fileNotFound) {
	    if (imageDone) {
		paintComponent(c, g, x, y, getIconWidth(), getIconHeight());
            } else {
		loadDisplayImage(); // Image not yet loaded fully
	    }
	}
    }
    
    public int getIconWidth() {
	if (image != null || fileNotFound) {
	    if (imageDone) {
                if (fileNotFound) {
                    if (missingImage == null) {
                        missingImage = getBrokenImage();
                    }
                    return missingImage.getWidth(this);
                } else {
                    return image.getWidth(this);
                }
		
            } else {
		loadDisplayImage(); // Image not yet loaded fully
	    }
	}
	return oldWidth;
    }

    public int getIconHeight() {
	if (image != null || fileNotFound) {
	    if (imageDone) {
                if (fileNotFound) {
                    if (missingImage == null) {
                        missingImage = getBrokenImage();
                    }
                    return missingImage.getHeight(this);
                } else {
                    return image.getHeight(this);
                }
            } else {
		loadDisplayImage(); // Image not yet loaded fully
	    }
	}
	return oldHeight;
    }

    public void paint(Component comp, Graphics g, int x, int y, int width, int height) {
        paintComponent(comp, g, x, y, width, height);
    }
    
    public void paintComponent(Component comp, Graphics g, int x, int y, int width, int height) {
	if (image == null && !fileNotFound) {
	    return;
	}
        if (fileNotFound && dispImage == null) {
            if (missingImage == null) {
                missingImage = getBrokenImage();
            }
            dispImage = createImage(new FilteredImageSource(missingImage.getSource(), consumerListFilter));
        }
        if ((width != oldWidth && !fileNotFound) || (height != oldHeight && !fileNotFound)) {
	    int imageWidth = 0;
	    int imageHeight = 0;
	    if (dispImage != null) {
		imageWidth = dispImage.getWidth(comp);
		imageHeight = dispImage.getHeight(comp);
	    }

	    if (displayMode == TILE && (width > imageWidth || height > imageHeight)){
		createDisplayImage(width, height);
		loadDisplayImage();
	    }
	    oldWidth = width;
	    oldHeight = height;
	}

	if (dispImage == null) {
	    return;
	}
	Image displayImage = dispImage;
	if (!comp.isEnabled() && !fileNotFound) {
	    if (disabledImage == null) {
		disabledImage = createDisabledImage(dispImage);
		MediaTracker mt = getMediaTracker();
		mt.addImage(disabledImage, 0);
		loadDisplayImage();
	    }
	    displayImage = disabledImage;
	}

	Shape clip = g.getClip();
	g.clipRect(x, y, width, height);
	if (this.isOpaque()) {
	    Insets insets = getInsets();
	    g.setClip(insets.left, insets.top, width, height);
	    g.setColor(getBackground());
	    g.fillRect(insets.left, insets.top, width, height);
	}
	float imgWidth= dispImage.getWidth(comp);
	float imgHeight= dispImage.getHeight(comp);
        if (displayMode == SCALE && !fileNotFound) {
	    g.drawImage(displayImage, x, y, width, height, comp);
	} else if (displayMode == SCALE_HEIGHT && !fileNotFound) {
	    g.drawImage(displayImage, x, y, (int)(((float)height/imgHeight)*imgWidth), height, comp);
	} else if (displayMode == SCALE_WIDTH && !fileNotFound) {
	    g.drawImage(displayImage, x, y, width, (int)(((float)width/imgWidth)*imgHeight), comp);
        } else if (displayMode == AUTO_SCALE  && !fileNotFound) {
	    float sizeRatio = (float)width/(float)height;
	    float aspectRatio = imgWidth/imgHeight;
	    if(aspectRatio>sizeRatio){
		g.drawImage(displayImage, x, y, width, (int)(((float)width/imgWidth)*imgHeight), comp);
            } else {
		g.drawImage(displayImage, x, y, (int)(((float)height/imgHeight)*imgWidth), height, comp);
	    }
        } else if (displayMode == TILE && !fileNotFound) {
	    g.drawImage(displayImage, x, y, comp);
	} else {
	    int imgWid = displayImage.getWidth(comp);
	    int imgHt = displayImage.getHeight(comp);
	    if (width > imgWid) {
		x += (width - imgWid) / 2;
	    }
	    if (height > imgHt) {
		y += (height - imgHt) / 2;
	    }
	    g.drawImage(displayImage, x, y, comp);
	}
	g.setClip(clip);
    }

    public void propertyChange(PropertyChangeEvent event) {
        if (event.getSource() == resourceLocator) {
            loadImage();
        }
    }
    
    public void refresh() {
    }

    public void resizeToFit() {
       if (isResizeToFit() && imageDone && isDisplayable() && !fileNotFound) {
	    setSize(getPreferredSize());
	    invalidate();
	    Container parent = getParent();
	    if (parent != null) {
		parent.validate();
	    }
	}
    }

    public Dimension getPreferredSize() {
	return computePreferredSize();
    }

    public void setBorder(Border border) {
	super.setBorder(border);
	if (border instanceof BaseBorder) {
	    ((BaseBorder)border).setComponent(this);
	}
    }

    /**
      * We override to resize the component, if it has been
      * modified to size to fit the image.
      */
    public synchronized void setBounds(int x, int y, int width, int height) {
	if (!isResizeToFit()) {
	    super.setBounds(x, y, width, height);
	} else {
	    Dimension pSize = getPreferredSize();
	    super.setBounds(x, y, pSize.width, pSize.height);
	}
    }

    public void setDefaultValues() {
        setDoubleBuffered(true);
	imageDone = false;
	resizeToFit = false;
	source = null;
	absoluteSource = null;
	sourceURL = null;
	relativeSourceClass = null;
	relativeSourceClassName = null;
	relativeSource = null;
	oldWidth = -1;
	oldHeight = -1;
	displayMode = NO_SCALE;
	prevResizeToFit = resizeToFit;
	currentInsets = new Insets(0, 0, 0, 0);
	setImageLoadWait(true);
        defaultImageLoaded = false;
        consumerListFilter = new ImageConsumerList();
        setResourceLocator(new AppletResourceLocator());
        missingFileLocator = new ClassResourceLocator();
        missingFileLocator.setRelativeClass(AutoSizingGridLayout.class);
        missingFileLocator.setResourceName("res/FileMissing.gif");
        fileNotFound = false;
    }

    /**
     * Sets how the image is displayed. <p>
     * If the <strong>displayMode</strong>
     * of the image is set to ImageView.NO_SCALE, the image is shown at its original size,
     * centered if the view is bigger than the image. <P>
     * If the <strong>displayMode</strong>
     * of the image is set to ImageView.SCALE the image is scaled to the size of the view. <P>
     * if the <strong>displayMode</strong>
     * of the image is set to ImageView.SCALE_HEIGHT the image is scaled considering its height.
     * If the <strong>displayMode</strong>
     * of the image is set to ImageView.SCALE_WIDTH this is done considering
     * the image width.
     * If the <strong>displayMode</strong>
     * of the image is set to ImageView.TILE, the image is tiled horizontally
     * and vertically to fill the view's space.
     * @param newValue the new display value
     */

    public synchronized void setDisplayMode(int newValue) {
	if (!validateDisplayMode(newValue)) {
	    throw new IllegalArgumentException();
	}
	if (newValue != displayMode) {
	    int oldValue = displayMode;
	    displayMode = newValue;
	    if (displayMode == NO_SCALE) {
		resizeToFit = prevResizeToFit;
		firePropertyChange("resizeToFit", new Boolean(prevResizeToFit), new Boolean(resizeToFit));
	    } else {
		if (resizeToFit) {
		    prevResizeToFit = resizeToFit;
		    resizeToFit = false;
		    firePropertyChange("resizeToFit", new Boolean(prevResizeToFit), new Boolean(resizeToFit));
		}
	    }
	    if (displayMode == TILE) {
		oldWidth = -1;
		oldHeight = -1;
	    }
	    Dimension size = getSize();
            createDisplayImage(size.width, size.height);
	    loadDisplayImage();
            resizeToFit();
	    repaint();
	    firePropertyChange("displayMode", new Integer(oldValue), new Integer(displayMode));
	}
    }

    protected boolean validateDisplayMode(int newValue) {
	if (newValue < 0 || newValue > LAST_DISPLAY_MODE) {
	    return false;
	}
	return true;
    }

    public synchronized void setResizeToFit(boolean newValue) {
	if  (resizeToFit != newValue) {
	    boolean oldValue = resizeToFit;
	    resizeToFit = newValue;
	    prevResizeToFit = newValue;
            resizeToFit();
	    repaint();
	    firePropertyChange("resizeToFit", new Boolean(oldValue), new Boolean(resizeToFit));
	}
    }

    /**
     * Sets the <strong>image</strong> instance property. <p>
     * The <strong>image</strong> instance property is an
     * instance of the Image object to be displayed by this component.
     * You may use it to set an image if you use the constructor to not set
     * the image at setup time.
     *
     * @param newValue The new image to be displayed.
     */
    public void setImage(Image newValue) {
        if (!com.ralnoro.util.Util.equal(newValue, image) || fileNotFound) {
	    defaultImageLoaded = false;
	    Image oldImage = image;
	    image = newValue;
	    Image oldFilteredImage = filteredImage;
	    ImageFilter filter = getImageFilter();
	    if (filter != null && image != null) {
		filteredImage = createImage(new FilteredImageSource(newValue.getSource(), filter));
	    }

	    MediaTracker tracker = getMediaTracker();
	    if (oldFilteredImage != null) {
	        tracker.removeImage(oldFilteredImage);
	    }
	    if (oldImage != null) {
	        tracker.removeImage(oldImage);
	    }
	    if (image != null) {
	        tracker.addImage(image, 0);
	    }
	    Dimension dim = getSize();
	    createDisplayImage(dim.width, dim.height);
	    loadDisplayImage();
            resizeToFit();
	    repaint();
	    firePropertyChange("image", oldImage, (Object)image);
	}
    }

    public synchronized void setImageFilter(ImageFilter imgFilter) {
        ImageFilter oldFilter = imageFilter;
        imageFilter = imgFilter;
        Image oldFilteredImage = filteredImage;
        if (imageFilter != null && image != null) {
	    filteredImage = createImage(new FilteredImageSource(image.getSource(), imageFilter));
        } else {
            filteredImage = null;
        }


        MediaTracker tracker = getMediaTracker();
	if (oldFilteredImage != null) {
            tracker.removeImage(oldFilteredImage);
        }
        if (filteredImage != null) {
	    tracker.addImage(filteredImage, 0);
	}
	Dimension dim = getSize();
	createDisplayImage(dim.width, dim.height);
	loadDisplayImage();
	resizeToFit();
	repaint();
	firePropertyChange("imageFilter", oldFilter, (Object)imageFilter);
    }
    
    /**
     * Sets the Image Load Wait status.  With this property set to True,
     * controls when the image is loaded and active.
     *
     * @param   newValue  The new value for the Image Load Wait status.
     */
    public void setImageLoadWait(boolean newValue) {
	if (newValue != imageWait) {
	    imageWait = newValue;
	    firePropertyChange("imageLoadWait", new Boolean(!imageWait), new Boolean(imageWait));
	}
    }
    
    public synchronized void setResourceLocator(ResourceLocatorInterface newValue) {
        if (!com.ralnoro.util.Util.equal(resourceLocator, newValue)) {
            ResourceLocatorInterface oldValue = resourceLocator;
            if (oldValue != null && oldValue instanceof BaseResourceLocator) {
                ((BaseResourceLocator)oldValue).removePropertyChangeListener(this);
            }
            resourceLocator = newValue;
            if (resourceLocator != null && resourceLocator instanceof BaseResourceLocator) {
                ((BaseResourceLocator)resourceLocator).addPropertyChangeListener(this);
            }
            loadImage();
            firePropertyChange("resourceLocator", oldValue, newValue);
        }
    }

    public ResourceLocatorInterface getResourceLocator() {
        return resourceLocator;
    }
    
    /**
     * Sets the <strong>source</strong> instance property. <p>
     * The <strong>source</strong> instance property is a
     * String path name to the image to be displayed by this component.
     * If this is not specified, you must specify an <strong>image</strong>,
     * either thru the client, at construction,
     * or by setting the <strong>image</strong> property.
     *
     * @param newValue The location of the source image.
     */
    public synchronized void setSource(String newValue) {
	String oldValue;
        
        if (newValue != null) {
            newValue = newValue.trim();
            if (newValue.length() == 0 || newValue.equals("null")) {
                newValue = null;
            }
        }
        oldValue = resourceLocator.getResourceName();
	if (!com.ralnoro.util.Util.equal(oldValue, newValue)) {
            ResourceLocatorInterface rl = null;
            URL url = null;
            
            if (relativeSourceClass != null) { // Class relative
                rl = new ClassResourceLocator(newValue);
                ((ClassResourceLocator)rl).setRelativeClass(relativeSourceClass);
                url = getResourceForResourceLocator(rl);
            }

            if (url == null) { // Base relative
                rl = new BaseResourceLocator(newValue);
                url = getResourceForResourceLocator(rl);
                if (url == null) { // Applet relative
                    rl = new AppletResourceLocator(newValue);
                    url = getResourceForResourceLocator(rl);
                    if (url == null) { // Class relative with no class specified to work off of
                        rl = new ClassResourceLocator(newValue);
                        ((ClassResourceLocator)rl).setRelativeClass(relativeSourceClass);
                        url = getResourceForResourceLocator(rl);
                        if (url == null) { // Absolute file
                            rl = new FileResourceLocator(newValue);
                            url = getResourceForResourceLocator(rl);
                        }
                    }
                }
            }
            if (url != null) {
                setResourceLocator(rl);
            } else {
                resourceLocator.setResourceName(newValue);
                loadImage();
            }
	    firePropertyChange("source", oldValue, newValue);
	}
    }

    public String getSourceAbsolute() {
        if (resourceLocator instanceof AppletResourceLocator) {
            return ((AppletResourceLocator)resourceLocator).getAbsolutePath();
        } else {
            return resourceLocator.getResourceName();
        }
    }

    public synchronized void setSourceAbsolute(String newValue) {
        String oldValue = resourceLocator.getResourceName();

        if (!com.ralnoro.util.Util.equal(oldValue, newValue) || !(resourceLocator instanceof FileResourceLocator)) {
            if (!(resourceLocator instanceof FileResourceLocator)) {
                setResourceLocator(new FileResourceLocator(newValue));
            } else {
                resourceLocator.setResourceName(newValue);
                loadImage();
            }
            firePropertyChange("absoluteSource", oldValue, newValue);
        }
    }

    public URL getSourceURL() {
        try {
            return resourceLocator.getResource();
        } catch (MalformedURLException ex) {
            return null;
        }
    }

    public synchronized void setSourceURL(URL newValue) {
        URL oldValue = null;
        try {
            oldValue = resourceLocator.getResource();
        } catch (MalformedURLException e) {
        }
        if (!com.ralnoro.util.Util.equal(oldValue, newValue) || !(resourceLocator instanceof BaseResourceLocator)) {
            if (resourceLocator instanceof AppletResourceLocator || resourceLocator instanceof FileResourceLocator || resourceLocator instanceof ClassResourceLocator || resourceLocator instanceof ContextResourceLocator) {
                setResourceLocator(new BaseResourceLocator(newValue.toString()));
            } else {
                resourceLocator.setResourceName(newValue.toString());
                loadImage();
            }
            firePropertyChange("sourceURL", oldValue, newValue);
        }
    }

    public boolean isSourceAppletRelative() {
        if (resourceLocator instanceof AppletResourceLocator) {
            return true;
        } else {
            return false;
        }
    }

    public void setSourceAppletRelative(boolean newValue) {
        String resourceName = resourceLocator.getResourceName();
        
        if ((newValue && !(resourceLocator instanceof AppletResourceLocator)) || (!newValue && resourceLocator instanceof AppletResourceLocator)) {
            if (!(resourceLocator instanceof AppletResourceLocator)) {
                setResourceLocator(new AppletResourceLocator(resourceName));
            } else {
                resourceName = ((AppletResourceLocator)resourceLocator).getAbsolutePath();
                setResourceLocator(new FileResourceLocator(resourceName));
            }
            firePropertyChange("sourceAppletRelative", !newValue, newValue);
        }
    }

    public String getSourceRelative() {
		return resourceLocator.getResourceName();
    }

    public synchronized void setSourceRelative(String newValue) {
        String oldValue = resourceLocator.getResourceName();

        if (!com.ralnoro.util.Util.equal(oldValue, newValue) || !(resourceLocator instanceof ClassResourceLocator || resourceLocator instanceof AppletResourceLocator)) {
            if (!(resourceLocator instanceof ClassResourceLocator || resourceLocator instanceof AppletResourceLocator)) {
                ClassResourceLocator crl = new ClassResourceLocator(newValue);
                crl.setRelativeClass(relativeSourceClass);
                setResourceLocator(crl);
            } else {
                resourceLocator.setResourceName(newValue);
                loadImage();
            }
            firePropertyChange("sourceRelative", oldValue, newValue);
        }
    }

    public Class getRelativeSourceClass() {
        if (resourceLocator instanceof ClassResourceLocator) {
            return ((ClassResourceLocator)resourceLocator).getRelativeClass();
        } else if (resourceLocator instanceof AppletResourceLocator && ((AppletResourceLocator)resourceLocator).getApplet() != null) {
            return ((AppletResourceLocator)resourceLocator).getApplet().getClass();
        }
        return null;
    }

    public synchronized void setRelativeSourceClass(Class newValue) {
        String resourceName = resourceLocator.getResourceName();
        
        if (newValue != null || (newValue == null && resourceLocator instanceof ClassResourceLocator)) {
            Class oldValue = null;
            if (!(resourceLocator instanceof ClassResourceLocator)) {
                ClassResourceLocator crl = new ClassResourceLocator(resourceName);
                crl.setRelativeClass(newValue);
                setResourceLocator(crl);
            } else {
                oldValue = ((ClassResourceLocator)resourceLocator).getRelativeClass();
                ((ClassResourceLocator)resourceLocator).setRelativeClass(newValue);
                loadImage();
            }
            relativeSourceClass = newValue;
            firePropertyChange("relativeSourceclass", oldValue, newValue);
        }
    }

    private URL getResourceForResourceLocator(ResourceLocatorInterface rli) {
        URL url = null;
        try {
            url = rli.getResource();
        } catch (Exception e) {
        }
        return url;
    }
    
    private void loadImage() {
        Image img = getImage(getResourceForResourceLocator(resourceLocator));
        setImage(img);
    }
}

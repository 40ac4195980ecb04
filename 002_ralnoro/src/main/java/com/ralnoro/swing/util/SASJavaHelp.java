package com.ralnoro.swing.util;

import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.swing.util.protocol.sas.doc.jh.Handler;
import com.ralnoro.text.Message;
import com.ralnoro.util.log.CommonLoggerInterface;
import com.ralnoro.util.log.LoggerFactoryInterface;
import com.ralnoro.util.log.LoggerRepository2;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.help.BadIDException;
import javax.help.CSH;
import javax.help.DefaultHelpBroker;
import javax.help.FlatMap;
import javax.help.HelpSet;
import javax.help.HelpSetException;
import javax.help.Map;
import javax.help.NavigatorView;
import javax.help.TOCItem;
import javax.help.TOCView;
import javax.help.WindowPresentation;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.tree.DefaultMutableTreeNode;

@SASScope("ALL")
public class SASJavaHelp {
    public static final String RB_KEY = "SASJavaHelp.";
    private String docProduct; // product name
    private HelpSet helpSet; // object that stores Hyperlink info
    private Map.ID homeID; // home document
    private String helpSetPath; // String path to config file (.hs file)
    private URL helpSetURL; // URL object to config file (.hs file)
    private Locale locale; // store Locale info
    private DefaultHelpBroker curDefaultHelpBroker; // help broker used to display help window
    private Window actWindow; // window that you want help to be parent of (only matters if modal)
    private Point location; // where to place the HelpBroker window on the screen
    private Dimension size; // size of window
    private ClassLoader defaultClassLoader;
    /* Class loader used by every instance that has no default class loader of its own. */
    private static ClassLoader s_applicationDefaultClassLoader = null;
    private LoggerFactoryInterface logFactory;
    private CommonLoggerInterface logger;
    private boolean viewDisplayed = true; // controls navigation view display
    private static final MessageFormat PATH_FORMAT = new MessageFormat("doc/{0}/{1}/config/{1}.hs"); //$NON-NLS-1$
    private static final String SLASH = "/"; //$NON-NLS-1$
    private static final String TOPICSDIR = "html"; //$NON-NLS-1$ // directory where the help topics are
    private static final String FILESDIR = "config"; //$NON-NLS-1$ // directory where the help config files are
    private static final String HTMLEXT = ".html"; //$NON-NLS-1$
    private static final String HTMEXT = ".htm"; //$NON-NLS-1$
    private static final String DEFAULT_PRESENTATION = "mainwindow"; //$NON-NLS-1$

    /**
     * Creates a default HelpBroker object
     * and clears the path variables.
     */
    public SASJavaHelp() {
        this(null);
    }

    /**
     * Creates a default HelpBroker object
     * and clears the path variables.
     * 
     * @param docProduct abbreviation for the name of the product for
     * which the help documentation is being made
     */
    public SASJavaHelp(String docProduct) {
        this(docProduct, Locale.getDefault());
    }

    /**
     * Sets product abbreviation name
     * and Locale.
     * 
     * @param docProduct abbreviation for the name of the product for
     * which the help documentation is being made
     * @param appLocale the application's character set Locale
     */
    public SASJavaHelp(String docProduct, Locale appLocale) {
        this(docProduct, appLocale, null);
    }

    /**
     * Sets product abbreviation name
     * and Locale.
     * 
     * @param docProduct abbreviation - for the name of the product for
     * which the help documentation is being made
     * @param appLocale the application's character set Locale
     * @param logFactory the factory used to obtain a logger
     */
    @SASScope
    public SASJavaHelp(String docProduct, Locale appLocale, LoggerFactoryInterface logFactory) {
        this(docProduct, appLocale, logFactory, true);
    }

    SASJavaHelp(String docProduct, Locale appLocale, LoggerFactoryInterface logFactory, boolean registerHandler) {
        if (registerHandler) {
            // Initialize the java.protocol.handler stuff.
            com.ralnoro.swing.util.protocol.sas.doc.jh.Handler.register();
        } else {
            synchronized (System.class) {
                String handlerPackages = System.getProperty("java.protocol.handler.pkgs"); //$NON-NLS-1$
                if (handlerPackages == null) {
                    handlerPackages = "com.ralnoro.swing.util.protocol"; //$NON-NLS-1$
                } else {
                    String[] packages = handlerPackages.split("\\|"); //$NON-NLS-1$
                    Arrays.sort(packages);
                    if (Arrays.binarySearch(packages, "com.ralnoro.swing.util.protocol") < 0) //$NON-NLS-1$
                        handlerPackages += "|com.ralnoro.swing.util.protocol"; //$NON-NLS-1$
                }
                System.setProperty("java.protocol.handler.pkgs", handlerPackages); //$NON-NLS-1$
            }
        }
        this.docProduct = docProduct;
        this.logFactory = logFactory;
        initVariables();
        setLocale(appLocale);
    } // end SASJavaHelp( )

    /**
     * Initializes some variables
     */
    private void initVariables() {
        helpSet = null; // set help set as empty
        helpSetPath = null; // clear path to config file
        helpSetURL = null; // clear URL
        actWindow = null; // clear the activation window
        location = null; // location of HelpBroker window inits to null
        size = null; // size of window inits to null
        defaultClassLoader = null;
        curDefaultHelpBroker = new DefaultHelpBroker(); // create a new HelpBroker
        logger = LoggerRepository2.getLogger(SASJavaHelp.class.getName(), logFactory);
    }

    /**
     * Format file name and paths
     * 
     * @param locale the character set of the language to have help be displayed in
     * @param docProdName abbreviation for name of product for which help is being made
     * @return a list of potential docs to be searched for in order (going
     * from the most specific locale, with country and variant, down to
     * the language only, ending in English)
     */
    private List buildDocLookupPaths(Locale locale, String docProdName) {
        List paths = new ArrayList(4);
        String localeString = locale.toString();
        Object[] formatArgs = new Object[2];
        formatArgs[1] = docProdName.toLowerCase();
        if (!locale.getVariant().equals("")) { //$NON-NLS-1$
            formatArgs[0] = localeString;
            paths.add(PATH_FORMAT.format(formatArgs));
        }
        if (!locale.getCountry().equals("")) { //$NON-NLS-1$
            formatArgs[0] = localeString.substring(0, 5);
            paths.add(PATH_FORMAT.format(formatArgs));
        }
        formatArgs[0] = locale.getLanguage();
        paths.add(PATH_FORMAT.format(formatArgs));
        if (!locale.getLanguage().equals("en")) {
            formatArgs[0] = "en"; //$NON-NLS-1$
            paths.add(PATH_FORMAT.format(formatArgs));
        }
        return paths;
    }

    /**
     * Displays the help browser using the configuration
     * file (.hs file) for the specified docProduct and
     * file (home.htm file or other .htm file) specified.
     * 
     * @param docProd abbreviation for the name of the product for
     * which the help documentation is being made
     * 
     * @param file if null is passed file is set to the homeID.
     * This allows one to go to a given document for a given product.
     */
    public void showHelp(String docProd, String file) {
        HelpSet curHS = curDefaultHelpBroker.getHelpSet();
        HelpSet hs = getHelpSet(docProd);
        if (hs != null) {
            if (curHS == null ||
                !curHS.getHelpSetURL().getPath().equalsIgnoreCase(hs.getHelpSetURL().getPath())) {
                curDefaultHelpBroker.setHelpSet(hs); // set the HelpSet in the default help broker
                curDefaultHelpBroker.setHelpSetPresentation(hs.getPresentation(DEFAULT_PRESENTATION));
            }
            if (file != null) {
                URL fileURL = getFileURL(file);
                if (fileURL != null) {
                    try {
                        URL mapURL = getFileURL(null);
                        FlatMap flat = new FlatMap(mapURL, hs);
                        Map.ID id = flat.getIDFromURL(fileURL);
                        if (id.id != null && !id.id.equals(getHomeID().id)) {
                            curDefaultHelpBroker.setCurrentURL(fileURL);
                        } else {
                            findID(curHS, hs);
                        }
                    } catch (Exception e) {
                        logger.info(Message.format(RB.getStringResource(RB_KEY, "fileNotFound.fmt.txt"), file));
                        findID(curHS, hs);
                    }
                } else
                    findID(curHS, hs);
            } else {
                findID(curHS, hs);
            }
            displayHelpBrowser(true);
        } else {
            // getHelpSet already logs a warning for errors
            logger.warn(Message.format(RB.getStringResource(RB_KEY, "helpFailed.fmt.txt"), "showHelp"));
        }
    } // end showHelp( String docPro, String file )

    /**
     * Displays the help browser using the configuration
     * file (.hs file) for the current product.
     * 
     * @param file if null is passed file is set to the homeID.
     * This allows one to go to a given document for a given product.
     */
    public void showHelp(String file) {
        String product = getDocProduct();
        if (product != null)
            showHelp(product, file);
        else
            logger.warn(Message.format(RB.getStringResource(RB_KEY, "doesNotExist.fmt.txt"), "docProduct"));
    } // end showHelp(String file)

    /**
     * Displays the help browser using the configuration
     * file (.hs file) for the specified docProduct and
     * map ID specified.
     * 
     * @param docProd abbreviation for the name of the product for
     * which the help documentation is being made
     * 
     * @param mapID the map ID of the topic to display; if null the home ID is used.
     * This allows one to go to a given doc for a given product.
     */
    public void showContext(String docProd, String mapID) {
        HelpSet curHS = curDefaultHelpBroker.getHelpSet();
        HelpSet hs = getHelpSet(docProd);
        if (hs != null) {
            if (curHS == null ||
                !curHS.getHelpSetURL().getPath().equalsIgnoreCase(hs.getHelpSetURL().getPath())) {
                curDefaultHelpBroker.setHelpSet(hs); // set the HelpSet in the default help broker
                curDefaultHelpBroker.setHelpSetPresentation(hs.getPresentation(DEFAULT_PRESENTATION));
            }
            if (mapID != null && !mapID.equals(getHomeID().id)) {
                try {
                    curDefaultHelpBroker.setCurrentID(mapID);
                } catch (BadIDException bie) {
                    logger.info(Message.format(RB.getStringResource(RB_KEY, "mapDoesNotExist.fmt.txt"), mapID));
                    findID(curHS, hs);
                }
            } else
                findID(curHS, hs);
            displayHelpBrowser(true);
        } else {
            // getHelpSet already logs a warning for errors
            logger.warn(Message.format(RB.getStringResource(RB_KEY, "helpFailed.fmt.txt"), "showContext"));
        }
    } // end showContext( String docProd, String mapID )

    /**
     * Displays the help browser using the configuration
     * file (.hs file) for the current product.
     * 
     * @param mapID the map ID of the topic to display; if null the home ID is used.
     * This allows one to go to a given doc for a given product.
     */
    public void showContext(String mapID) {
        String product = getDocProduct();
        if (product != null)
            showContext(product, mapID);
        else
            logger.warn(Message.format(RB.getStringResource(RB_KEY, "doesNotExist.fmt.txt"), "docProduct"));
    } // end showContext(String mapID)

    /**
     * Sets current help system on
     * the default Home Id. If the
     * previous help set is different from
     * the new help set, then the TOC node
     * is used to find the next document to
     * be displayed.
     */
    private void findID(HelpSet currentHelpSet, HelpSet newHelpSet) {
        if (currentHelpSet != null &&
            !currentHelpSet.getHelpSetURL().getPath().equalsIgnoreCase(newHelpSet.getHelpSetURL().getPath())) {
            findSuitableTOCItem(newHelpSet);
        } else {
            curDefaultHelpBroker.setCurrentID(getHomeID().id);
        }
    } // end findID( HelpSet currentHelpSet, HelpSet newHelpSet )

    /**
     * Finds first TOCItem from given Help Set.
     * 
     * @param hs the help set containing the TOC node to be found
     */
    private void findSuitableTOCItem(HelpSet hs) {
        NavigatorView[] views = new NavigatorView[5];
        views = hs.getNavigatorViews();
        for (int i = 0; i < views.length; i++) {
            if (views[i] instanceof TOCView) {
                DefaultMutableTreeNode one = ( (TOCView) views[i]).getDataAsTree();
                if (one != null) {
                    Enumeration e = one.preorderEnumeration();
                    while (e.hasMoreElements()) {
                        DefaultMutableTreeNode nextNode = (DefaultMutableTreeNode) e.nextElement();
                        TOCItem tocItem = (TOCItem) nextNode.getUserObject();
                        if (tocItem != null) {
                            Map.ID id = tocItem.getID();
                            if (id != null && !id.id.equals(getHomeID().id)) {
                                curDefaultHelpBroker.setCurrentID(id.id);
                                break;
                            }
                        }
                    }
                } else {
                    logger.debug(RB.getStringResource(RB_KEY, "noItemsinTOC.txt"));
                }
                break;
            } else if (i == views.length - 1) {
                // no TOC view: fall back to the first non-home ID in the map file
                logger.debug(RB.getStringResource(RB_KEY, "tocDoesNotExist.txt"));
                URL mapURL = getFileURL(null);
                if (mapURL != null) {
                    try {
                        FlatMap flat = new FlatMap(mapURL, hs);
                        Enumeration ids = flat.getAllIDs();
                        Map.ID id = null;
                        while (ids.hasMoreElements()) {
                            id = (Map.ID) ids.nextElement();
                            if (id != null && !id.id.equals(getHomeID().id)) {
                                curDefaultHelpBroker.setCurrentID(id.id);
                                break;
                            }
                        }
                    } catch (Exception e) {
                        logger.info(RB.getStringResource(RB_KEY, "flatMapError.txt"));
                    }
                } else {
                    logger.info(RB.getStringResource(RB_KEY, "mapFileDoesNotExist.txt"));
                }
            }
        }
    } // end findSuitableTOCItem( HelpSet hs )

    /**
     * Returns the URL for the specified file with respect
     * to the current HelpSet path. Returns null if a URL
     * for the specified file is not located.
     * <p>
     * If <b>file</b> is null the map.jhm is returned.
     * 
     * @param file the file name to look for the URL of (home.htm, ad.htm, map.jhm)
     * @return URL of html file if it exists, null if it does not exist
     */
    private URL getFileURL(String file) {
        URL url = null;
        String HSPath = getHelpSetPath(); // get the path as a string
        if (HSPath != null) {
            URLConnection checkURL = null;
            StringBuffer newPath = new StringBuffer();
            int index = HSPath.lastIndexOf(FILESDIR);
            if (index != -1) {
                if (file != null && file.length() > 0)
                    newPath.append(HSPath.substring(0, index) + TOPICSDIR + SLASH + file + HTMLEXT);
                else
                    newPath.append(HSPath.substring(0, index + FILESDIR.length() + 1) + "map.jhm"); //$NON-NLS-1$
                try {
                    url = new URL(newPath.toString());
                    checkURL = url.openConnection();
                    checkURL.connect();
                } catch (Exception e) {
                    // retry the topic with the .htm extension
                    if (file != null && file.length() > 0) {
                        newPath.delete(newPath.indexOf(TOPICSDIR) + TOPICSDIR.length() + 1,
                                       newPath.length());
                        newPath.append(file + HTMEXT);
                    } else
                        return null;
                }
                try {
                    url = new URL(newPath.toString());
                    checkURL = url.openConnection();
                    checkURL.connect();
                } catch (Exception e) {
                    return null;
                }
            }
        }
        return url;
    } // end getFileURL( String file )

    /**
     * Displays the help window if <code>display</code> is true (and it is
     * already not displayed), or hides it if <code>display</code> is false (and
     * it is currently displayed). The DefaultHelpBroker displays the HelpBroker
     * window. (See the DefaultHelpBroker help for more details.) If the
     * Activation Window has been set it is passed to the DefaultHelpBroker. The
     * location, size and view displayed properties are also passed to the
     * DefaultHelpBroker.
     * 
     * @param display the boolean to pass for display to the
     * DefaultHelpBroker
     */
    private void displayHelpBrowser(boolean display) {
        if (display) {
            // sets this window as the parent of the help window (if relevant)
            if (getActivationWindow() != null) {
                WindowPresentation presentation = curDefaultHelpBroker.getWindowPresentation();

                Window helpWindow = presentation.getHelpWindow();
                Window activationWindow = getActivationWindow();
                // hide a visible help frame when a different modal dialog becomes its activation window
                if (helpWindow != null &&
                    helpWindow instanceof Frame &&
                    helpWindow.isVisible() &&
                    presentation.getActivationWindow() != activationWindow &&
                    activationWindow instanceof Dialog &&
                    ( (Dialog) activationWindow).isModal()) {
                    helpWindow.setVisible(false);
                }
                curDefaultHelpBroker.setActivationWindow(activationWindow);
            }
            if (getSize() != null)
                curDefaultHelpBroker.setSize(getSize());
            if (getLocation() != null)
                curDefaultHelpBroker.setLocation(getLocation());
            curDefaultHelpBroker.setViewDisplayed(isViewDisplayed());
        } // end if display
        curDefaultHelpBroker.setDisplayed(display);
    } // end displayHelpBrowser( boolean display )

    /**
     * Prints information about the helpBroker to standard output.
     */
    public void getHelpInfo() {
        printHelpInfo(null);
    }

    /**
     * Prints all the information about the helpBroker.
     * 
     * @param stream the PrintStream on which the informtion is printed
     */
    @SASScope
    public void printHelpInfo(PrintStream stream) {
        if (stream == null)
            stream = new PrintStream(System.out, true);
        stream.println(""); //$NON-NLS-1$
        stream.println(RB.getStringResource(RB_KEY, "helpInformation.txt")); //$NON-NLS-1$
        stream.println("docProduct: " + docProduct); //$NON-NLS-1$
        stream.println("helpSet: " + helpSet); //$NON-NLS-1$
        stream.println("helpSetPath: " + helpSetPath); //$NON-NLS-1$
        stream.println("helpSetURL: " + helpSetURL); //$NON-NLS-1$
        stream.println("locale: " + locale); //$NON-NLS-1$
        stream.println("curDefaultHelpBroker: " + curDefaultHelpBroker); //$NON-NLS-1$
        stream.println("activation window: " + actWindow); //$NON-NLS-1$
        stream.println("size: " + size); //$NON-NLS-1$
        stream.println("defaultClassLoader: " + defaultClassLoader); //$NON-NLS-1$
        stream.println("location: " + location); //$NON-NLS-1$
        stream.println(""); //$NON-NLS-1$
    } // end printHelpInfo( PrintStream stream )

    /**
     * This method enables the help system when a HELP key is pressed. It does
     * NOT enable any other listener for key press. This method has to be called
     * for each component after it is created; else that component will not
     * enable Help key.
     * 
     * @param comp
     * the component to check if it triggers Help
     * @param docProd
     * abbreviation for the name of the product for which the help
     * documentation is being made
     * @param id
     * the map ID of the topic to display
     * @throws IllegalArgumentException
     * if <b>comp</b> is null
     */
    public void enableHelpKey(Component comp,
                              final String docProd,
                              final String id)
    throws IllegalArgumentException {
        if (comp == null)
            throw new IllegalArgumentException(Message.format(RB.getStringResource(RB_KEY, "componentNull.fmt.txt"), "enableHelpKey"));
        HelpSet hs = getHelpSet(docProd);
        if (hs != null) {
            final String currDocProd = getDocProduct();
            ActionListener action = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    showContext(currDocProd, id); // display context
                } // end actionPerformed( ActionEvent e )
            }; // end ActionListener
            KeyListener key = new KeyListener() {
                public void keyPressed(KeyEvent e) {
                } // end keyPressed( KeyEvent e )

                public void keyTyped(KeyEvent e) {
                } // end keyTyped( KeyEvent e )

                public void keyReleased(KeyEvent e) {
                    int code = e.getKeyCode();
                    if (code == KeyEvent.VK_F1 || code == KeyEvent.VK_HELP) {
                        ActionListener al = action;
                        al.actionPerformed(new ActionEvent(e.getComponent(),
                                ActionEvent.ACTION_PERFORMED, null));
                    } // end if HELP
                } // end keyReleased( KeyEvent e )
            }; // end KeyListener
            CSH.setHelpIDString(comp, id);
            if (hs != null) {
                CSH.setHelpSet(comp, hs);
            }
            if (comp instanceof JComponent) {
                // Use keyboard actions instead of key listeners for Swing
                // components, so keyboard focus determines where these
                // events are dispatched.
                JComponent root = ( (JComponent) comp);
                root.registerKeyboardAction(action,
                        KeyStroke.getKeyStroke(KeyEvent.VK_HELP, 0),
                        JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
                root.registerKeyboardAction(action,
                        KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0),
                        JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
            } else {
                comp.addKeyListener(key);
            }
        } else {
            logger.warn(Message.format(RB.getStringResource(RB_KEY, "helpSetFailed.fmt.txt"), "enableHelpKey"));
        }
    } // end enableHelpKey( Component comp, String docProd, String id )

    /**
     * This method enables a button or menu item to display some item in the
     * help system when it is clicked. Any action listener on the item is in
     * addition to the one added by this method.
     * 
     * @param comp
     * the button/menu item that when hit displays help
     * @param docProd
     * abbreviation for the name of the product for which the help
     * documentation is being made
     * @param mapID
     * the Map.ID for the topic to display
     * @throws IllegalArgumentException
     * if <b>comp</b> is null or not a JButton or JMenuItem
     */
    public void enableContextOnClick(Component comp, final String docProd, final String mapID)
    throws IllegalArgumentException {
        if (comp == null)
            throw new IllegalArgumentException(Message.format(RB.getStringResource(RB_KEY, "componentNull.fmt.txt"), "enableContextOnClick"));
        if (!(comp instanceof JButton) && !(comp instanceof JMenuItem))
            throw new IllegalArgumentException(Message.format(RB.getStringResource(RB_KEY, "wrongComponentType.fmt.txt"),
                    "JButton", "JMenuItem"));
        ActionListener l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showContext(docProd, mapID); // display context
            } // end actionPerformed( ActionEvent e )
        }; // end ActionListener( ActionEvent e )
        if (comp instanceof JButton) {
            JButton button = (JButton) comp;
            button.addActionListener(l);
        } else if (comp instanceof JMenuItem) {
            JMenuItem menuItem = (JMenuItem) comp;
            menuItem.addActionListener(l);
        } // end if/else 'comp' is a button/menuItem
    } // end enableContextOnClick( Component comp, String docProd, String mapID )

    /**
     * This method enables a button or menu item to display some item in the
     * help system when it is clicked. Any action listener on the item is in
     * addition to the one added by this method.
     * 
     * @param comp
     * the button/menu item that when hit displays help
     * @param docProd
     * abbreviation for the name of the product for which the help
     * documentation is being made
     * @param file
     * the name of the .htm file to be displayed
     * @throws IllegalArgumentException
     * if <b>comp</b> is null or not a JButton or JMenuItem
     */
    public void enableHelpOnClick(Component comp,
                                  final String docProd,
                                  final String file)
    throws IllegalArgumentException {
        if (comp == null)
            throw new IllegalArgumentException(Message.format(RB.getStringResource(RB_KEY, "componentNull.fmt.txt"), "enableHelpOnClick"));
        if (!(comp instanceof JButton) && !(comp instanceof JMenuItem))
            throw new IllegalArgumentException(Message.format(RB.getStringResource(RB_KEY, "wrongComponentType.fmt.txt"),
                    "JButton", "JMenuItem"));
        ActionListener l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showHelp(docProd, file); // display help
            } // end actionPerformed( ActionEvent e )
        }; // end ActionListener( ActionEvent e )
        if (comp instanceof JButton) {
            JButton button = (JButton) comp;
            button.addActionListener(l);
        } else if (comp instanceof JMenuItem) {
            JMenuItem menuItem = (JMenuItem) comp;
            menuItem.addActionListener(l);
        } // end if/else 'comp' is a button/menuItem
    } // end enableHelpOnClick( Component comp, String docProd, String file )

    /**
     * Set HelpSet directly
     * 
     * @param hs the help set that the help contents come from
     */
    public void setHelpSet(HelpSet hs) {
        if (hs != null)
            helpSet = hs;
    }

    /**
     * Get HelpSet
     * 
     * @return current HelpSet
     */
    public HelpSet getHelpSet() {
        return helpSet;
    }

    /**
     * Gets the Help Set given the new docProd.
     * If the docProd is equal to the
     * product name, the current helpset
     * is returned. It first searches
     * the path given by the most specific
     * onto the least specific ending in
     * English if the language is not
     * English.
     * <ol>
     * <li> Builds the lookup paths for the current locale
     * <li> Searches the paths with HelpSet.findHelpSet
     * <li> Loads the HelpSet from the first path found
     * <li> If a HelpSet cannot be found or loaded, logs a warning
     * and returns a null HelpSet object.
     * </ol>
     * 
     * @param docProd abbreviation for the name of the product for
     * which the help documentation is being made
     * @return HelpSet new help set
     */
    public HelpSet getHelpSet(String docProd) {
        HelpSet currHelpSet = getHelpSet();
        String currDocProd = getDocProduct();
        String newDocProd = null;
        HelpSet newHelpSet = null;
        if ((docProd != null && !docProd.equals(currDocProd)) || currHelpSet == null) {
            if (docProd == null)
                newDocProd = currDocProd;
            else
                newDocProd = docProd;
            if (newDocProd.indexOf(".hs") != -1) {
                newDocProd = new String(newDocProd.substring(0, newDocProd.lastIndexOf(".hs")));
            }
            // Hard-code locale to English whenever
            // callers pass an empty locale.
            if (getLocale().getLanguage() == null || getLocale().getLanguage().length() == 0)
                setLocale(new Locale("en")); //$NON-NLS-1$
            String path = null;
            URL url = null;
            Iterator i = buildDocLookupPaths(getLocale(), newDocProd).iterator();
            while (i.hasNext()) {
                path = ( (String) i.next());
                url = HelpSet.findHelpSet(getDefaultClassLoader(), path);
                if (url != null) {
                    logger.info(Message.format(RB.getStringResource(RB_KEY, "pathValid.fmt.txt"), path, newDocProd));
                    break;
                } else {
                    logger.info(Message.format(RB.getStringResource(RB_KEY, "pathInvalid.fmt.txt"), path));
                }
            }
            if (url != null) {
                try {
                    newHelpSet = new HelpSet(getDefaultClassLoader(), url);
                    homeID = newHelpSet.getHomeID();
                    if (homeID == null || homeID.equals("")) { //$NON-NLS-1$
                        logger.warn(Message.format(RB.getStringResource(RB_KEY, "homeIDMissing.fmt.txt"), newDocProd));
                        return null;
                    }
                    setDocProduct(newDocProd);
                    setHelpSet(newHelpSet);
                    setHelpSetURL(url);
                    setHelpSetPath(url.toExternalForm());
                    logger.info(Message.format(RB.getStringResource(RB_KEY, "successfulHelpSet.fmt.txt"), newDocProd));
                    return newHelpSet;
                } catch (HelpSetException hse) {
                    logger.warn(Message.format(RB.getStringResource(RB_KEY, "parseProblems.fmt.txt"), newDocProd));
                    logger.error(hse.getMessage(), hse);
                    return null;
                } catch (Exception e) {
                    logger.warn(Message.format(RB.getStringResource(RB_KEY, "helpForError.fmt.txt"), newDocProd, path));
                    logger.error(e.getMessage(), e);
                    return null;
                }
            } else {
                logger.warn(Message.format(RB.getStringResource(RB_KEY, "pathNotEstablished.fmt.txt"), newDocProd));
                return null;
            }
        } else {
            if (currDocProd == null) {
                logger.info(Message.format(RB.getStringResource(RB_KEY, "notSet.fmt.txt"), "docProduct", "HelpSet"));
                return null;
            }
            newHelpSet = getHelpSet();
            return newHelpSet;
        }
    } // end getHelpSet( docProd )

    /**
     * Returns the ID of the home location.
     */
    private Map.ID getHomeID() {
        return homeID;
    } // end getHomeID( )

    /**
     * Sets the String for the path to the
     * configuration file. In other words
     * the path to the .hs file for the
     * present HelpSet. Returns without changing
     * the hsPath variable if hsPath is set
     * to null.
     * 
     * @param hsPath path to the help set that has the help contents
     */
    private void setHelpSetPath(String hsPath) {
        if (hsPath != null)
            helpSetPath = hsPath;
    } // end setHSPath( String path )

    /**
     * Gets the String that holds
     * the path to the configuration file
     * aka HelpSet.
     * 
     * @return helpSetPath path to the help set that has the help contents
     */
    private String getHelpSetPath() {
        return helpSetPath;
    } // end getHSPath()

    /**
     * Sets a new Locale. If the locale being
     * passed in is null, then the call
     * returns without setting the
     * locale.
     * 
     * @param loc user's locale
     */
    public void setLocale(Locale loc) {
        if (loc != null) {
            locale = (Locale) loc.clone();
            curDefaultHelpBroker.setLocale( (Locale) loc.clone());
        }
    } // end setLocale( Locale loc )

    /**
     * Gets the Locale that is
     * being used by this class.
     * 
     * @return locale - current Locale
     */
    public Locale getLocale() {
        if (locale != null)
            return (Locale) locale.clone();
        else
            return null;
    } // end getLocale( )

    /**
     * Sets the String that holds
     * the URL to the configuration file
     * aka HelpSet.
     * 
     * @param hsURL url of help set that has the help contents
     */
    private void setHelpSetURL(URL hsURL) {
        if (hsURL != null)
            helpSetURL = hsURL;
    } // end setHSURL( String file )

    /**
     * Gets the String that holds
     * the URL to the configuration file
     * aka HelpSet.
     * 
     * @return helpSetURL hsURL of help set that has the help contents
     */
    private URL getHelpSetURL() {
        return helpSetURL;
    } // end getHSURL()

    /**
     * Sets a new HelpBroker. If the HelpBroker
     * passed in is null, then the call returns
     * without setting the HelpBroker.
     * 
     * @param br the help broker to display the help with
     */
    public void setDefaultHelpBroker(DefaultHelpBroker br) {
        if (br != null)
            curDefaultHelpBroker = br;
    } // end setDefaultHelpBroker( DefaultHelpBroker br )

    /**
     * Gets the HelpBroker that is
     * being used by this class.
     * 
     * @return curDefaultHelpBroker currently used default help broker
     */
    public DefaultHelpBroker getDefaultHelpBroker() {
        return (DefaultHelpBroker) curDefaultHelpBroker;
    } // end getDefaultHelpBroker( )

    /**
     * Sets the String that holds
     * the product name to the new product
     * name.
     * 
     * @param product abbreviation for the name of the product for
     * which the help documentation is being made
     */
    public void setDocProduct(String product) {
        if (product != null)
            docProduct = product;
    } // end setDocProduct( String product )

    /**
     * Gets the String that holds
     * the product name
     * 
     * @return docProduct current product name
     */
    public String getDocProduct() {
        return docProduct;
    } // end getDocProduct( )

    /**
     * Assuming the help system is of the
     * JavaHelp variety the help broker will
     * display on top of the specific
     * window, if the window is valid. If
     * the window passed is null the call
     * returns without change.
     * 
     * @param win - the GUI window used by an application that you want to be
     * the activation window (parent of the help window if it is a dialog
     * aksed for getActivationWindow())
     */
    public void setActivationWindow(Window win) {
        if (win != null)
            actWindow = win;
    } // end setActivationWindow( Window win )

    /**
     * Gets the activation window if it is a
     * valid object otherwise it returns null.
     * 
     * @return actWindow, if null no window is valid or retrievable. If
     * non-null then the activation window is valid (parent of the help
     * window if it is a dialog asked for getActivationWindow()).
     */
    public Window getActivationWindow() {
        return actWindow;
    } // end getActivationWindow()

    /**
     * Sets the point for the help window to be displayed
     * 
     * @param pt - if pt equals null it is not set
     */
    public void setLocation(Point pt) {
        if (pt != null)
            location = (Point) ( (Point) pt).clone();
    } // end setLocation( Point pt )

    /**
     * Returns the intended location of the help window
     * 
     * @return locaiton returns the intended location of the help window
     */
    public Point getLocation() {
        if (location != null)
            return (Point) ( (Point) location).clone();
        else
            return null;
    } // end getLocation

    /**
     * Sets the size of the help window
     * 
     * @param d if it is equal to null it is not set
     * the method returns without change
     */
    public void setSize(Dimension d) {
        if (d != null)
            size = (Dimension) ( (Dimension) d).clone();
    } // end setSize( Dimension d )

    /**
     * Gets the size of the help window
     * if it is a valid position, otherwise
     * null is returned
     * 
     * @return size of Window - null if not set
     */
    public Dimension getSize() {
        if (size != null)
            return (Dimension) ( (Dimension) size).clone();
        else
            return null;
    } // end getSize( )

    @SASScope
    public static void setApplicationDefaultClassLoader(ClassLoader loader) {
        s_applicationDefaultClassLoader = loader;
        com.ralnoro.swing.util.protocol.sas.doc.jh.Handler.setDefaultClassLoader(s_applicationDefaultClassLoader);
    }

    @SASScope
    public void setDefaultClassLoader(ClassLoader loader) {
        defaultClassLoader = loader;
        com.ralnoro.swing.util.protocol.sas.doc.jh.Handler.setDefaultClassLoader(defaultClassLoader);
    }

    @SASScope
    public ClassLoader getDefaultClassLoader() {
        if (defaultClassLoader == null && s_applicationDefaultClassLoader != null)
            return s_applicationDefaultClassLoader;
        else
            return defaultClassLoader;
    }

    /**
     * Sets the logger factory and obtains a new logger from it.
     */
    @SASScope
    public void setLoggerFactory(LoggerFactoryInterface logFactory) {
        this.logFactory = logFactory;
        logger = LoggerRepository2.getLogger(SASJavaHelp.class.getName(), logFactory);
    }

    @SASScope
    public void setViewDisplayed(boolean display) {
        viewDisplayed = display;
    }

    @SASScope
    public boolean isViewDisplayed() {
        return viewDisplayed;
    }
} // end class SASJavaHelp

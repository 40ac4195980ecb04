/*
 * Static Swing and AWT helpers for four jobs: placing windows and popup menus on screen, fitting
 * multi-line label text around an icon, parsing '&' mnemonic markers out of label text, and small
 * painting and component-tree helpers. Text layout runs from layoutCompoundLabel through
 * breakupLines, getWrappedText and getClippedText, and returns the fitted lines joined by '\n'
 * while filling the caller's icon and text rectangles. The mnemonic getters share one cache of the
 * last parsed label, filled by parseForMnemonic, which calls getKeyMapping to turn the marked
 * character into a KeyEvent code. Every method that touches that cache is synchronized on the
 * class. The placement helpers read the default toolkit screen size, and the centerOver and
 * alignWindow variants clamp the result so x and y are not negative.
 */
package com.ralnoro.swing.visuals.util;

import com.ralnoro.ComponentException;
import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.swing.Constants;
import com.ralnoro.swing.visuals.BaseBorder;
import com.ralnoro.swing.visuals.CompoundIcon;
import com.ralnoro.util.ApplyInterface;
import com.ralnoro.util.Command;
import com.ralnoro.util.CommandManager;
import com.ralnoro.util.Strings;
import com.ralnoro.visuals.Resources;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultBoundedRangeModel;
import javax.swing.DefaultButtonModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.DefaultSingleSelectionModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollBar;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.MenuElement;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.View;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Holds only static helpers and is abstract, so it is never instantiated directly; implementing
 * Constants brings that interface's members into scope unqualified.
 */
@SASScope("ALL")
abstract public class Util implements Constants
{

    /**
     * Passed as the first argument together with a resource key when centerOverWindow builds the
     * message for its exception.
     */
    public static final String RB_KEY = "Util.";

    /**
     * Platform line separator read once at class load; breakupLines tests for it before a bare
     * '\n', so on Windows "\r\n" is consumed as one break instead of leaving a stray '\r' at the
     * end of each line.
     */
    private static String LINE_SEPARATOR = System.getProperty( "line.separator" );

    /**
     * Cached length of the separator so the split loop can jump past a multi-character separator
     * in one step; "\r\n" gives 2.
     */
    private static int LINE_SEPARATOR_LEN = LINE_SEPARATOR.length( );

    /**
     * Sample glyph whose width is taken as the width of one column when text is laid out
     * vertically, so the column width does not depend on which characters the text contains.
     */
    public static final String VERTICAL_LINE_WIDTH_STRING = "W"; // Don't localize this!!!

    /**
     * Enables or disables all components within a container
     * <p>
     *
     * @param container 
     * @param enabled
     */
    public static void setEnabledOnContainer( Container container, boolean enabled )
    {
        // Only direct children are fetched here; the recursion below reaches deeper levels, and
        // the container passed in is itself left unchanged.
        Component[] children = container.getComponents( );
        for( int i = 0; i < children.length; i++ ) {
            // Each child is switched before its own children are visited, so a nested panel and
            // everything inside it end in the same state.
            children[i].setEnabled( enabled );
            // Every Swing JComponent is a Container, so this descends into buttons, labels and
            // other leaf components too; a child with no children simply ends that branch.
            if( children[i] instanceof Container ) {
                Util.setEnabledOnContainer( (Container)children[i], enabled );
            }
        }
    }

    /**
     * Returns the virtual screen extent of all monitors.
     * <p>
     *
     * @return 
     */
    @SASScope
    public static Rectangle getVirtualScreenExtent( )
    {
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment( );
        // A device may report several configurations and all are merged; because the bounds share
        // one virtual coordinate space, a monitor left of or above the primary one contributes
        // negative x or y.
        GraphicsDevice[] aDevices = ge.getScreenDevices( );
        // Starts as an empty rectangle at 0,0 and is replaced by each union below.
        Rectangle rBounds = new Rectangle( );
        for( int iDevice = 0; iDevice < aDevices.length; ++iDevice ) {
            GraphicsConfiguration[] aConfigurations = aDevices[iDevice].getConfigurations( );
            for( int iConfiguration = 0; iConfiguration < aConfigurations.length; ++iConfiguration ) {
                // union returns a new rectangle covering both inputs. Example: 1920x1080 at 0,0
                // and 1280x1024 at 1920,0 give 0,0 with size 3200x1080.
                rBounds = rBounds.union( aConfigurations[iConfiguration].getBounds( ) );
            }
        }
        // With no screen devices the loops never run and the starting empty rectangle is returned.
        return rBounds;
    }

    /**
     * Centers the given window on the screen.
     * <p>
     *
     * @param window 
     */
    public static void center( Window window )
    {
        // Uses the window's current size, so the window should be packed or sized first; a window
        // of zero size gets its top-left corner centered instead.
        Dimension size = window.getSize( );
        Dimension screenSize = window.getToolkit( ).getScreenSize( );
        // Half sizes are subtracted separately with integer division. Example: screen 1920x1080
        // and window 800x600 give 960-400 and 540-300, that is 560,240. A window larger than the
        // screen gets a negative coordinate here, since this method does no clamping.
        window.setLocation( screenSize.width / 2 - size.width / 2, screenSize.height / 2 - size.height / 2 );
    }

    /**
     * Centers the given window over the given component.
     * <p>
     *
     * @param window    
     * @param component 
     */
    public static void centerOver( Window window, Component component )
    {
        // getLocationOnScreen needs a showing component, so a null or hidden component sends the
        // window to the plain screen center through the call at the end of the method.
        if( component != null && component.isShowing( ) ) {
            Point location = component.getLocationOnScreen( );
            Dimension componentSize = component.getSize( );
            // Turns the component's top-left corner into its center point by adding half its size.
            location.x += componentSize.width / 2;
            location.y += componentSize.height / 2;

            Dimension size = window.getSize( );

            // Top-left of the window that puts both centers on the same point.
            int x = location.x - size.width / 2;
            int y = location.y - size.height / 2;

            // Adjust x,y first to make sure all of window is withing screen.
            Dimension screenSize = window.getToolkit( ).getScreenSize( );
            // Right-edge overflow. Example: screen 1920 wide, component center x 1800 and window
            // 400 wide give x 1600, overflow 80, and x becomes 1520.
            if( x + size.width > screenSize.width ) {
                int amountOver = x + size.width - screenSize.width;
                // The shift is made only when it leaves x positive; otherwise x keeps its value
                // and the clamp below deals with a negative x.
                if( amountOver > 0 && x - amountOver > 0 ) {
                    x -= amountOver;
                }
            }
            // Same pull-back rule for the bottom edge against the screen height.
            if( y + size.height > screenSize.height ) {
                int amountOver = y + size.height - screenSize.height;
                if( amountOver > 0 && y - amountOver > 0 ) {
                    y -= amountOver;
                }
            }

            // If it is still positioned offscreen then just use 0,0
            if( x < 0 )
                x = 0;
            // Clamping to 0 puts the top-left corner on screen; a window larger than the screen
            // still extends past the right or bottom edge.
            if( y < 0 )
                y = 0;

            window.setLocation( x, y );
            // Returning here skips the fallback below, which runs only for a null or non-showing
            // component.
            return;
        }
        Util.center( window );
    }

    /**
     * Centers the given window over the given component, shrinking it to the usable screen size if it is too large.
     * <p>
     *
     * @param window    
     * @param component 
     */
    @SASScope
    public static void centerOverAndResize( Window window, Component component )
    {

        // There is no null test on component here, so it must not be null; a component that is not
        // showing falls back to screen centering with no resize.
        if( !component.isShowing( ) ) {
            Util.center( window );
            return;
        }

        // Same center computation as centerOver: the component's top-left plus half its size.
        Point location = component.getLocationOnScreen( );
        Dimension componentSize = component.getSize( );
        location.x += componentSize.width / 2;
        location.y += componentSize.height / 2;

        Dimension size = window.getSize( );

        // Get the (real) usable screen size
        Dimension screenSize = window.getToolkit( ).getScreenSize( );
        // Insets come from the component's graphics configuration, so taskbars or docks on that
        // screen are excluded, while the width and height come from the window's toolkit screen
        // size.
        Insets screenInsets = Toolkit.getDefaultToolkit( ).getScreenInsets( component.getGraphicsConfiguration( ) );
        // Usable extent. Example: a 1920x1080 screen with a 40-pixel bottom inset gives 1920 by
        // 1040.
        int finalWidth = screenSize.width - screenInsets.left - screenInsets.right;
        int finalHeight = screenSize.height - screenInsets.top - screenInsets.bottom;

        // Determine valid window loc based on component loc/size
        int x = location.x - size.width / 2;
        int y = location.y - size.height / 2;

        // Adjust x,y first to make sure all of window is withing screen.
        if( x + size.width > finalWidth ) {
            // Overflow is measured against the usable extent, so the window is pulled back above a
            // bottom taskbar rather than only above the physical screen edge.
            int amountOver = x + size.width - finalWidth;
            if( amountOver > 0 && x - amountOver > 0 ) {
                x -= amountOver;
            }
        }
        if( y + size.height > finalHeight ) {
            // Same rule vertically; the shift is skipped when it would not leave y positive, and
            // the clamp below handles what remains.
            int amountOver = y + size.height - finalHeight;
            if( amountOver > 0 && y - amountOver > 0 ) {
                y -= amountOver;
            }
        }

        // If it is still positioned offscreen then just use 0,0
        if( x < 0 )
            x = 0;
        if( y < 0 )
            y = 0;

        // See if we should resize window based on too large of a width/height.
        boolean resize = false;
        // Size and position start from the current size and the clamped position; each changes
        // only for a dimension that exceeds the usable extent.
        int newWindowWidth = size.width;
        int newWindowHeight = size.height;
        int newX = x;
        int newY = y;
        // A window wider than the usable width is shrunk to exactly that width and moved to the
        // left inset, so it fills the usable strip edge to edge.
        if( size.width > finalWidth ) {
            resize = true;
            newWindowWidth = finalWidth;
            newX = screenInsets.left;
        }
        // Same for height. Example: a window 1200 high on a usable height of 1040 becomes 1040
        // high with y equal to the top inset.
        if( size.height > finalHeight ) {
            resize = true;
            newWindowHeight = finalHeight;
            newY = screenInsets.top;
        }

        // When only one dimension is too large, the other keeps its clamped position because newX
        // and newY start as x and y.
        if( resize ) {
            // If width/height too large then resize and set loc using final computed x,y
            window.setSize( new Dimension( newWindowWidth, newWindowHeight ) );
            window.setLocation( newX, newY );
        }
        else {
            // No resize needed, simply use computed x,y
            window.setLocation( x, y );
        }
    }

    /**
     * Centers the given window over the given component window. The component does not have to already be displayed,
     * but must have a window ancestor.
     * <p>
     *
     * @param window    
     * @param component 
     */
    public static void centerOverWindow( Window window, Component component )
    {
        // Walks up from the component itself, so passing a Window centers over that window; the
        // component does not need to be showing for this walk.
        while( component != null && !( component instanceof Window ) ) {
            component = component.getParent( );
        }
        // If the window found is not showing, centerOver falls back to the screen center.
        if( component != null ) {
            Util.centerOver( window, component );
        }
        else {
            // A component with no Window ancestor cannot be used, so ComponentException is thrown
            // instead of choosing a position.
            throw new ComponentException( RB.getStringResource( Util.RB_KEY, "illegalComponentForCenterOverWindow.txt" ) );
        }
    }

    /**
     * Aligns the given Window with the given component using the specified alignments
     * 
     * <p>
     *
     * @param window              = Window to align
     * @param component           = Component to align Window to
     * @param horizontalAlignment = one of SwingConstants.LEFT, RIGHT, CENTER
     * @param verticalAlignment   = one of SwingConstants.TOP, BOTTOM, CENTER
     */
    @SASScope
    public static void alignWindow( Window window, Component component, int horizontalAlignment, int verticalAlignment )
    {
        // Any of these cases leaves the window where it is; unlike centerOver there is no fallback
        // to the screen center.
        if( window == null || component == null || !component.isShowing( ) )
            return;

        // compute the location for displaying window
        Point componentLocation = component.getLocationOnScreen( );
        // Starts from the component's top-left corner; the switches below move it relative to that
        // corner.
        int x = componentLocation.x;
        int y = componentLocation.y;

        Dimension windowSize = window.getSize( );
        Dimension componentSize = component.getSize( );

        // adjust for horizontal alignment (0 = center, 2 = left, 4 = right)
        switch( horizontalAlignment ) {
            case 0 :
                // Centering: a component 200 wide and a window 100 wide add 50 to x.
                x += ( componentSize.width - windowSize.width ) / 2;
                break;
            case 2 :
                // The window goes wholly to the left, its right edge touching the component's left
                // edge.
                x -= windowSize.width;
                break;
            case 4 :
                // The window goes wholly to the right, starting at the component's right edge.
                x += componentSize.width;
                break;
            // Any other value keeps x on the component's left edge.
            default :
                break;
        }

        // adjust for vertical alignment (0 = center, 1 = top, 3 = bottom)
        switch( verticalAlignment ) {
            case 0 :
                // Vertical centering: a component 40 high and a window 100 high subtract 30 from
                // y.
                y += ( componentSize.height - windowSize.height ) / 2;
                break;
            case 1 :
                // The window goes wholly above, its bottom touching the component's top.
                y -= windowSize.height;
                break;
            case 3 :
                // The window goes wholly below. Example: a component at y 300 that is 25 high
                // gives y 325.
                y += componentSize.height;
                break;
            // Any other value keeps y on the component's top edge.
            default :
                break;
        }

        // Make sure that it doesn't go off the screen.
        Dimension screenSize = window.getToolkit( ).getScreenSize( );
        // Same pull-back as centerOver, using the full toolkit screen size with no insets taken
        // off.
        if( x + windowSize.width > screenSize.width ) {
            int amountOver = x + windowSize.width - screenSize.width;
            if( amountOver > 0 && x - amountOver > 0 ) {
                x -= amountOver;
            }
        }
        if( y + windowSize.height > screenSize.height ) {
            int amountOver = y + windowSize.height - screenSize.height;
            if( amountOver > 0 && y - amountOver > 0 ) {
                y -= amountOver;
            }
        }

        // If it is still positioned offscreen then just use 0,0
        if( x < 0 ) {
            x = 0;
        }
        if( y < 0 ) {
            y = 0;
        }
        // After a pull-back or clamp the window can end up overlapping the component it was
        // aligned to.
        window.setLocation( x, y );
    }

    /**
     * Lazily built shared font; it has package access, so classes in this package can read or
     * replace it directly.
     */
    static Font dialogFont = null;

    public static Font getDialogFont( )
    {
        // Created on the first call and reused afterwards, so callers share one Font instance; a
        // caller wanting another size derives a new font instead.
        if( dialogFont == null ) {
            dialogFont = new Font( "Dialog", Font.PLAIN, 12 );
        }
        return dialogFont;
    }

    /**
     * Configures a BaseBorder or TitledBorder to look like a group box border.
     * <p>
     *
     * @param border     
     * @param borderTitle 
     */
    public static void configureGroupBoxBorder( Border border, String borderTitle )
    {
        // A null border is ignored, so a caller can pass the result of getBorder() without
        // checking it.
        if( border == null )
            return;

        // Fixed style, light source, width 2 and text margin 5 give every BaseBorder group box the
        // same look; a null title keeps the border's existing text.
        if( border instanceof BaseBorder ) {
            ( (BaseBorder)border ).setStyle( 3 );
            ( (BaseBorder)border ).setLightSource( 10 );
            ( (BaseBorder)border ).setBorderWidth( 2 );
            ( (BaseBorder)border ).setTextMargin( 5 );
            if( borderTitle != null ) {
                ( (BaseBorder)border ).setText( borderTitle );
            }
        }
        else if( border instanceof TitledBorder ) {
            // The single space on each side matches getGroupBoxBorder, so captions from both paths
            // look alike; a null title keeps the existing one, and border types other than these
            // two are left untouched.
            if( borderTitle != null ) {
                ( (TitledBorder)border ).setTitle( " " + borderTitle + " " );
            }
        }
    }

    /**
     * Create a Swing compound Border with a titled etched Border around an empty Border.
     * <p>
     *
     * @param title  
     * @param top    
     * @param left   
     * @param bottom 
     * @param right  
     * @return the compound Border
     */
    public static Border getGroupBoxBorder( String title, int top, int left, int bottom, int right )
    {
        // This titled etched border is the first argument to createCompoundBorder, which makes it
        // the outside border; the empty border sits inside it as padding between the etched line
        // and the content.
        Border innerBorder = getGroupBoxBorder( title );
        // Padding in pixels in top, left, bottom, right order, the order createEmptyBorder takes.
        Border outerBorder = BorderFactory.createEmptyBorder( top, left, bottom, right );
        Border result = BorderFactory.createCompoundBorder( innerBorder, outerBorder );
        return result;
    }

    /**
     * Create a lowered etched Border, titled if a title is given.
     * <p>
     *
     * @param title 
     * @return the etched Border
     */
    public static Border getGroupBoxBorder( String title )
    {
        Border result = null;
        if( title != null ) {
            // The title gets a space on each side, so the gap the TitledBorder leaves in the
            // etched line is one space wider than the text on both sides.
            result = BorderFactory.createTitledBorder( BorderFactory.createEtchedBorder( EtchedBorder.LOWERED ),
                                                       " " + title + " " );
        }
        else {
            // With no title the plain etched border is returned, giving a group box without a
            // caption.
            result = BorderFactory.createEtchedBorder( EtchedBorder.LOWERED );
        }

        return result;
    }

    /**
     * Typeafe wrapper over Container.getParent returns the parent in the container's that qualifies as container or
     * null if none found
     * <p>
     *
     * @param comp 
     * @return 
     */
    public static JFrame getParentFrame( Component comp )
    {
        // The walk starts at comp itself, so a JFrame passed in is returned as is.
        JFrame parentFrame = null;
        Component parent = comp;
        while( parent != null )
            if( parent instanceof JFrame ) {
                parentFrame = (JFrame)parent;
                // Setting parent to null ends the loop at the first match; a null comp or a chain
                // with no JFrame yields null.
                parent = null;
            }
            else
                parent = parent.getParent( );
        return parentFrame;
    }

    /**
     * Typeafe wrapper over Container.getParent returns the parent in the container's that qualifies as container or
     * null if none found
     * <p>
     *
     * @param comp 
     * @return 
     */
    public static Frame getParentAWTFrame( Component comp )
    {
        // Same walk as getParentFrame but matching any AWT Frame, which includes JFrame; dialogs
        // and plain windows on the chain are passed over.
        Frame parentFrame = null;
        Component parent = comp;
        while( parent != null )
            if( parent instanceof Frame ) {
                parentFrame = (Frame)parent;
                parent = null;
            }
            else
                parent = parent.getParent( );
        return parentFrame;
    }

    /**
     * Typeafe wrapper over Container.getParent returns the parent in the container's that qualifies as container or
     * null if none found
     * <p>
     *
     * @param comp
     * @param containerClass
     * @return 
     */

    public static Container getParent( Component comp, Class containerClass )
    {
        // Same upward walk with the type chosen by the caller; null when nothing on the chain
        // matches.
        Container parentContainer = null;
        Component parent = comp;
        while( parent != null )
            if( containerClass.isAssignableFrom( parent.getClass( ) ) ) {
                parentContainer = (Container)parent;
                parent = null;
            }
            else
                parent = parent.getParent( );
        return parentContainer;
    }

    /**
     * Returns the default data model for a particular Swing Component.
     * <p>
     *
     * @param comp 
     * @return 
     */
    public static Object getDefaultModel( Object comp )
    {
        // Tests run in order and the first match wins; JCheckBox and JRadioButton are
        // JToggleButton subclasses and share the toggle model, the tree model gets a root node
        // labelled "JTree", the table model starts with 6 rows by 5 columns, and a null or
        // unlisted component gives null.
        if( comp instanceof JList )
            return new DefaultListModel<>( );
        else if( comp instanceof JComboBox )
            return new DefaultComboBoxModel<>( );
        else if( comp instanceof JTree )
            return new DefaultTreeModel( new DefaultMutableTreeNode( "JTree" ) );
        else if( comp instanceof JTable )
            return new DefaultTableModel( 6, 5 );
        else if( comp instanceof JButton )
            return new DefaultButtonModel( );
        else if( comp instanceof JCheckBox || comp instanceof JToggleButton || comp instanceof JRadioButton )
            return new JToggleButton.ToggleButtonModel( );
        else if( comp instanceof JSlider || comp instanceof JScrollBar || comp instanceof JProgressBar )
            return new DefaultBoundedRangeModel( );
        else if( comp instanceof JTabbedPane )
            return new DefaultSingleSelectionModel( );
        else
            return null;
    }

    /**
     * Adds the command to the menu through the CommandManager.
     * <p>
     *
     * @param command   
     * @param context   
     * @param menu      
     */
    public static void addCommand( JMenu menu, Command command, Object context )
    {
        // Forwards unchanged to CommandManager; the overloads without a context reach here with a
        // null context.
        CommandManager.addCommand( menu, command, context );
    }

    /**
     * Adds the command to the menu through the CommandManager.
     * <p>
     *
     * @param command   
     * @param menu      
     */
    public static void addCommand( JMenu menu, Command command )
    {
        // Two-argument form: passes a null context to the three-argument form.
        addCommand( menu, command, null );
    }

    /**
     * Adds the commands to the menu through the CommandManager.
     * <p>
     *
     * @param commands  
     * @param context   
     * @param menu      
     */
    public static void addCommands( JMenu menu, Command[] commands, Object context )
    {
        // The whole array is handed to CommandManager in one call, so order and treatment of its
        // entries are left to it.
        CommandManager.addCommands( menu, commands, context );
    }

    /**
     * Adds the commands to the menu through the CommandManager.
     * <p>
     *
     * @param commands  
     * @param menu      
     */
    public static void addCommands( JMenu menu, Command[] commands )
    {
        // Passes a null context to the three-argument form.
        addCommands( menu, commands, null );
    }

    /**
     * Adds the command to the popup menu through the CommandManager.
     * <p>
     *
     * @param command   
     * @param context   
     * @param menu      
     */
    public static void addCommand( JPopupMenu menu, Command command, Object context )
    {
        // Popup counterpart of the JMenu form, forwarded unchanged to CommandManager.
        CommandManager.addCommand( menu, command, context );
    }

    /**
     * Adds the command to the popup menu through the CommandManager.
     * <p>
     *
     * @param command   
     * @param popupMenu 
     */
    public static void addCommand( JPopupMenu popupMenu, Command command )
    {
        // Passes a null context to the three-argument popup form.
        addCommand( popupMenu, command, null );
    }

    /**
     * Adds the commands to the popup menu through the CommandManager.
     * <p>
     *
     * @param commands  
     * @param context   
     * @param popupMenu 
     */
    public static void addCommands( JPopupMenu popupMenu, Command[] commands, Object context )
    {
        // Whole array handed to CommandManager for the popup menu in one call.
        CommandManager.addCommands( popupMenu, commands, context );
    }

    /**
     * Adds the commands to the popup menu through the CommandManager.
     * <p>
     *
     * @param commands  
     * @param popupMenu 
     */
    public static void addCommands( JPopupMenu popupMenu, Command[] commands )
    {
        // Passes a null context to the three-argument popup form.
        addCommands( popupMenu, commands, null );
    }

    /**
     * Break up string into lines.
     * <p>
     *
     * @param value 
     * @return 
     */
    public static String[] breakupLines( String value )
    {
        // Convenience form that expands escaped tabs as well as escaped newlines.
        return breakupLines( value, true );
    }

    /**
     * Break up string into lines.
     * <p>
     *
     * @param value      
     * @param replaceTab 
     * @return 
     */
    @SASScope
    public static String[] breakupLines( String value, boolean replaceTab )
    {
        // Keeps escaped newline expansion on; only the tab choice is left to the caller.
        return breakupLines( value, replaceTab, true );
    }

    /**
     * Break up string into lines, optionally turning escaped "\n", "\r" and "\t" sequences into real characters first.
     * <p>
     *
     * @param value         
     * @param replaceTab    
     * @param replaceNewline 
     * @return 
     */
    @SASScope
    public static String[] breakupLines( String value, boolean replaceTab, boolean replaceNewline )
    {
        if( replaceNewline ) {
            // Turns the two-character sequences backslash-n and backslash-r into real control
            // characters, so they are split on below like real line breaks.
            value = Strings.replace( value, 0, -1, "\\n", "\n" );
            value = Strings.replace( value, 0, -1, "\\r", "\r" );
        }
        if( replaceTab ) {
            // Escaped tabs become real tab characters; tabs are not split on, only carried into
            // the lines.
            value = Strings.replace( value, 0, -1, "\\t", "\t" );
        }

        int len = value.length( );
        // Empty input gives one empty line; any other input also yields at least one element, so
        // the result is never an empty array.
        if( len == 0 ) {
            return new String[]{ "" };
        }
        // Collects lines in order; the Vector grows past its starting capacity of 10 as needed.
        Vector data = new Vector( 10 );

        int start = 0;
        int i = 0;
        while( i < len ) {
            // The platform separator is tested before a bare '\n', so "\r\n" on Windows counts as
            // one break.
            if( value.startsWith( LINE_SEPARATOR, i ) ) {
                // Text between the previous break and this one becomes a line, empty for two
                // breaks in a row: "a\n\nb" gives "a", "", "b".
                data.addElement( value.substring( start, i ) );
                start = i + LINE_SEPARATOR_LEN;
                i = start;
            }
            else {
                // A bare '\n' breaks the line on every platform; a lone '\r' that is not part of
                // the separator stays inside the line text.
                if( value.charAt( i ) == '\n' ) {
                    data.addElement( value.substring( start, i ) );
                    start = i + 1;
                    i = start;
                }
                else {
                    i++;
                }
            }
        }
        // A trailing break adds no empty last line: "a\n" gives just "a", and "\n" alone gives one
        // empty line.
        if( start != i ) {
            data.addElement( value.substring( start ) );
        }
        int numlines = data.size( );
        String[] lines = new String[numlines];
        // copyInto fills the array in the Vector's order.
        data.copyInto( lines );
        return lines;
    }

    /**
     * This method is used when you have a long string and want to clip it on the right using three dots "..."
     * <p>
     *
     * @param String, FontMetrics(can be obtained from your components font or if you have a graphics object by calling
     *                getFontMetrics()), short availTextWidth ( typically the length of your parent object in pixels )
     * @return 
     */
    public static String getClippedText( String text, FontMetrics fm, int availTextWidth )
    {
        String clipString = "...";
        // The width of the dots is counted first, so the kept characters plus the dots fit within
        // availTextWidth.
        int totalWidth = javax.swing.SwingUtilities.computeStringWidth( fm, clipString );
        int nChars;

        for( nChars = 0; nChars < text.length( ); nChars++ ) {
            // Character widths are summed one by one, which treats each character as independent
            // of its neighbours.
            totalWidth += fm.charWidth( text.charAt( nChars ) );
            // nChars stops at the first character that would overflow, and that character is left
            // out. Example: dots 9 wide, 7-pixel characters and 30 available give 16, 23, 30, then
            // 37 at index 3, so three characters plus "..." come to 30 pixels.
            if( totalWidth > availTextWidth ) {
                break;
            }
        }
        // When the whole text fits, the loop ends at its length and the dots are still appended;
        // within this file the method is called only for lines already measured as too wide.
        return text.substring( 0, nChars ) + clipString;
    }

    /**
     * Draw string on graphics object
     * <p>
     *
     * @param g               
     * @param text            
     * @param underlinedChar  
     * @param x               
     * @param y               
     * @return 
     */
    public static boolean drawString( Graphics g, String text, int underlinedChar, int x, int y )
    {
        // -1 means nothing to underline; a zero underlinedChar skips the search entirely.
        int index = -1;
        if( underlinedChar != 0 ) {
            // Both cases are searched so a mnemonic 'S' also matches "save"; the earlier of the
            // two hits wins. Example: "Save As" with 'a' finds 'A' at 5 and 'a' at 1, and index 1
            // is underlined.
            char uc = Character.toUpperCase( (char)underlinedChar );
            char lc = Character.toLowerCase( (char)underlinedChar );

            int uci = text.indexOf( (int)uc );
            int lci = text.indexOf( (int)lc );

            if( uci == -1 ) {
                index = lci;
            }
            else if( lci == -1 ) {
                index = uci;
            }
            else {
                index = ( lci < uci ) ? lci : uci;
            }
        }

        // The text is drawn in full before the underline, with the Graphics' current colour and
        // font for both.
        g.drawString( text, x, y );

        if( index != -1 ) {
            FontMetrics fm = g.getFontMetrics( );
            // The underline starts after the width of the text before the marked character and
            // spans that character's own width.
            int underlineRectX = x + fm.stringWidth( text.substring( 0, index ) );
            int underlineRectY = y;

            int underlineRectWidth = fm.charWidth( text.charAt( index ) );
            int underlineRectHeight = 1;

            // A one-pixel bar set descent minus one below the baseline, so it lies on the lowest
            // row of the descender area.
            g.fillRect( underlineRectX, underlineRectY + fm.getDescent( ) - 1, underlineRectWidth, underlineRectHeight );
        }
        // True only when a character was underlined, telling the caller whether the mnemonic
        // character appeared in the text.
        return index != -1;
    }

    /**
     * Common layout algorithm for Swing compound Abstract classes such as JLabel and JButton.
     */
    public static String layoutCompoundLabel( JComponent c,
                                              FontMetrics fm,
                                              String text,
                                              Icon icon,
                                              int verticalAlignment,
                                              int horizontalAlignment,
                                              int verticalTextPosition,
                                              int horizontalTextPosition,
                                              Rectangle viewR,
                                              Rectangle iconR,
                                              Rectangle textR,
                                              int textIconGap,
                                              int orientation,
                                              boolean lineWrap,
                                              boolean wrapStyleWord,
                                              int gapBetweenLines,
                                              boolean clipIt,
                                              int tabSize,
                                              int leadingContentOffset,
                                              int topContentOffset )
    {

        // Forwards with replaceTab set to true.
        return layoutCompoundLabel( c, fm, text, icon, verticalAlignment, horizontalAlignment, verticalTextPosition, horizontalTextPosition, viewR, iconR, textR, textIconGap, orientation, lineWrap, wrapStyleWord,
                                    gapBetweenLines, clipIt, tabSize, leadingContentOffset, topContentOffset, true );
    }

    /**
     * Middle overload: forwards with replaceNewline set to true, so escaped newlines in the text
     * are expanded into real breaks.
     */
    @SASScope
    public static String layoutCompoundLabel( JComponent c,
                                              FontMetrics fm,
                                              String text,
                                              Icon icon,
                                              int verticalAlignment,
                                              int horizontalAlignment,
                                              int verticalTextPosition,
                                              int horizontalTextPosition,
                                              Rectangle viewR,
                                              Rectangle iconR,
                                              Rectangle textR,
                                              int textIconGap,
                                              int orientation,
                                              boolean lineWrap,
                                              boolean wrapStyleWord,
                                              int gapBetweenLines,
                                              boolean clipIt,
                                              int tabSize,
                                              int leadingContentOffset,
                                              int topContentOffset,
                                              boolean replaceTab )
    {

        return layoutCompoundLabel( c, fm, text, icon, verticalAlignment, horizontalAlignment, verticalTextPosition, horizontalTextPosition, viewR, iconR, textR, textIconGap, orientation, lineWrap, wrapStyleWord,
                                    gapBetweenLines, clipIt, tabSize, leadingContentOffset, topContentOffset, replaceTab, true );
    }

    /**
     * Common layout algorithm for Swing compound Abstract classes such as JLabel and JButton.
     * Alignment and position values: 0 = center, 1 = top, 2 = left, 3 = bottom, 4 = right; the orientation dependent
     * values 10 to 13 are translated to 2, 4, 7 and 8.
     */
    @SASScope
    public static String layoutCompoundLabel( JComponent c,
                                              FontMetrics fm,
                                              String text,
                                              Icon icon,
                                              int verticalAlignment,
                                              int horizontalAlignment,
                                              int verticalTextPosition,
                                              int horizontalTextPosition,
                                              Rectangle viewR,
                                              Rectangle iconR,
                                              Rectangle textR,
                                              int textIconGap,
                                              int orientation,
                                              boolean lineWrap,
                                              boolean wrapStyleWord,
                                              int gapBetweenLines,
                                              boolean clipIt,
                                              int tabSize,
                                              int leadingContentOffset,
                                              int topContentOffset,
                                              boolean replaceTab,
                                              boolean replaceNewline )
    {

        // One text line advances by the font height; in vertical layout each character also takes
        // this height.
        int textHeight = fm.getHeight( );

        // With a null component, left-to-right is assumed.
        boolean orientationIsLeftToRight = true;

        // default to doing the right thing
        if( c != null ) {
            if( !c.getComponentOrientation( ).isLeftToRight( ) ) {
                orientationIsLeftToRight = false;
            }
        }

        // Translate orientation dependent values in alignment
        // to absolute values depending on the components orientation
        switch( horizontalAlignment ) {
            // In a right-to-left component the pairs swap, so 10 becomes 4 and 11 becomes 2, and
            // 12 and 13 swap between 8 and 7 the same way; other values pass through unchanged.
            case 10 :
                horizontalAlignment = ( orientationIsLeftToRight ) ? 2 : 4;
                break;
            case 11 :
                horizontalAlignment = ( orientationIsLeftToRight ) ? 4 : 2;
                break;
            case 12 :
                horizontalAlignment = ( orientationIsLeftToRight ) ? 7 : 8;
                break;
            case 13 :
                horizontalAlignment = ( orientationIsLeftToRight ) ? 8 : 7;
                break;
        }

        // Translate orientation dependent values in horizontalTextPosition
        // to absolute values depending on the components orientation
        switch( horizontalTextPosition ) {
            // The text position gets the same translation, so alignment and position agree in
            // mirrored layouts.
            case 10 :
                horizontalTextPosition = ( orientationIsLeftToRight ) ? 2 : 4;
                break;
            case 11 :
                horizontalTextPosition = ( orientationIsLeftToRight ) ? 4 : 2;
                break;
            case 12 :
                horizontalTextPosition = ( orientationIsLeftToRight ) ? 7 : 8;
                break;
            case 13 :
                horizontalTextPosition = ( orientationIsLeftToRight ) ? 8 : 7;
                break;
        }

        // Initialize the icon bounds rectangle iconR.
        if( icon != null ) {
            // Only the icon size is set; iconR.x and iconR.y are used as passed, while the text
            // placement below treats the icon as starting at 0,0, so callers pass an iconR with x
            // and y of zero.
            iconR.width = icon.getIconWidth( );
            iconR.height = icon.getIconHeight( );
        }
        else {
            // With no icon the rectangle has zero size, and the text positions below collapse onto
            // the origin.
            iconR.height = iconR.width = 0;
        }

        // Place the text in "view" of the specified tabsize
        StringBuffer tabBuffer = new StringBuffer( tabSize );
        // Builds a run of tabSize spaces; with tabSize 0 the run is empty and tabs are removed.
        for( int i = 0; i < tabSize; i++ ) {
            tabBuffer.append( ' ' );
        }

        // Real tabs are replaced by the space run; escaped tabs are expanded too when replaceTab
        // is set, before breakupLines runs, so breakupLines finds none left to turn into real
        // tabs.
        text = Strings.replace( text, 0, -1, "\t", tabBuffer.toString( ) );
        if( replaceTab ) {
            text = Strings.replace( text, 0, -1, "\\t", tabBuffer.toString( ) );
        }

        // Initialize the text bounds rectangle textR.
        String[] lines = breakupLines( text, replaceTab, replaceNewline );
        int numLines = lines.length;
        String maxLine = "";
        int maxWidth = 0;
        int maxHeight = 0;

        // Horizontal text measures each line in pixels; maxLine keeps the first line of the
        // greatest width.
        if( orientation == SwingConstants.HORIZONTAL ) {
            for( int i = 0; i < numLines; i++ ) {
                int w = fm.stringWidth( lines[i] );
                if( w > maxWidth ) {
                    maxWidth = w;
                    maxLine = lines[i];
                }
            }
        }
        else {
            // Any other orientation stacks characters one per font height, so a line's extent is
            // its character count times textHeight. Example: a 16-pixel font and a 5-character
            // line give 80.
            for( int i = 0; i < numLines; i++ ) {
                int w = lines[i].length( ) * textHeight;
                if( w > maxHeight ) {
                    maxHeight = w;
                    maxLine = lines[i];
                }
            }
        }

        // Measured on the tab-expanded text, so text made only of tabs with tabSize 0 counts as
        // empty.
        boolean textIsEmpty = ( text == null ) || text.equals( "" );
        javax.swing.text.View v = null;

        // Empty text gets a zero-size rectangle and, through the gap rule below, no gap between
        // icon and text.
        if( textIsEmpty ) {
            textR.width = textR.height = 0;
            text = "";
        }
        else {
            // A View stored under the "html" client property, which Swing's basic UI classes set
            // for HTML text, gives the preferred size instead of the plain line measures.
            v = ( c != null ) ? (javax.swing.text.View)c.getClientProperty( "html" ) : null;
            if( v != null ) {
                textR.width = (int)v.getPreferredSpan( View.X_AXIS );
                textR.height = (int)v.getPreferredSpan( View.Y_AXIS );
            }
            else {
                if( orientation == SwingConstants.HORIZONTAL ) {
                    textR.width = javax.swing.SwingUtilities.computeStringWidth( fm, maxLine );
                    // n lines take n font heights plus n-1 gaps. Example: 3 lines, a 16-pixel font
                    // and a gap of 2 give 52.
                    textR.height = ( numLines * textHeight ) + ( gapBetweenLines * ( numLines - 1 ) );
                }
                else {
                    textR.height = maxHeight;
                    // Vertical lines become columns: each is one "W" wide with gapBetweenLines
                    // between columns, and the height is that of the longest column.
                    textR.width = ( numLines * javax.swing.SwingUtilities.computeStringWidth( fm, VERTICAL_LINE_WIDTH_STRING ) ) + ( gapBetweenLines * ( numLines - 1 ) );
                }
            }
        }

        // textR.width & textR.height are now computed.approximately here

        // Initialize the text/icon relative bounds.  These are the
        // bounds after the text/icon bounds have been translated
        // to the origin and the horizontal text position has been
        // applied. The bounds of the text/icon, relative to the
        // container's origin, can be calculated by adding the
        // text/icon relative bounds to the container's text/icon
        // aligned bounds.
        int gap = ( textIsEmpty || ( icon == null ) ) ? 0 : textIconGap;

        // Fitting applies only to non-empty text; empty text goes straight to positioning.
        if( !textIsEmpty ) {

            int availTextWidth;
            // For positions 0, 7 and 8 the text is placed within the icon's columns rather than
            // beside them, so it gets the full view width; otherwise the icon width and gap are
            // taken off. Both cases subtract leadingContentOffset.
            if( ( horizontalTextPosition == 0 ) || ( horizontalTextPosition == 7 ) || ( horizontalTextPosition == 8 ) ) {
                availTextWidth = viewR.width - leadingContentOffset;

            }
            else {
                availTextWidth = viewR.width - ( iconR.width + gap ) - leadingContentOffset;
            }

            int availTextHeight;
            // The full height minus topContentOffset is allowed for vertical position 0, 5 or 6 or
            // for text left or right of the icon (2 or 4); otherwise the icon height and gap come
            // off too. Example: view 100 high, icon 32, gap 4 and text above give 64.
            if( ( verticalTextPosition == 0 ) || ( verticalTextPosition == 5 ) || ( verticalTextPosition == 6 ) || ( horizontalTextPosition == 2 ) || ( horizontalTextPosition == 4 ) ) {
                availTextHeight = viewR.height - topContentOffset;

            }
            else {
                availTextHeight = viewR.height - ( iconR.height + gap ) - topContentOffset;

            }

            if( orientation == SwingConstants.HORIZONTAL ) {

                // Might need to truncate the text to fit.
                if( lineWrap && ( textR.width > availTextWidth ) ) {
                    if( v != null ) {
                        // HTML text is not split here; its rectangle is just narrowed to the
                        // available width.
                        textR.width = availTextWidth;
                    }
                    else {
                        // getWrappedText returns a new array of pieces and cuts the passed lines
                        // in place while working, so the old array is not used again.
                        lines = getWrappedText( availTextWidth, lines, fm, wrapStyleWord, orientation );
                        numLines = lines.length;
                        // Width and height are recomputed from the wrapped pieces so the clipping
                        // steps below compare the new size.
                        maxWidth = 0;
                        for( int i = 0; i < numLines; i++ ) {
                            int w = fm.stringWidth( lines[i] );
                            if( w > maxWidth ) {
                                maxWidth = w;
                                maxLine = lines[i];
                            }
                        }

                        textR.height = ( numLines * textHeight ) + ( gapBetweenLines * ( numLines - 1 ) );
                        textR.width = javax.swing.SwingUtilities.computeStringWidth( fm, maxLine );
                    }
                }

                // Width clipping runs after wrapping, so with wrapping on it only catches lines
                // whose first character alone is too wide; with wrapping off it catches every long
                // line.
                if( clipIt && ( textR.width > availTextWidth ) ) {
                    if( v != null ) {
                        textR.width = availTextWidth;
                    }
                    else {
                        maxWidth = 0;
                        maxLine = "";
                        for( int i = 0; i < numLines; i++ ) {
                            int w = fm.stringWidth( lines[i] );
                            // Lines within the width are left alone; each overflowing line is
                            // replaced by its prefix plus "..." from getClippedText.
                            if( w > availTextWidth ) {
                                lines[i] = getClippedText( lines[i], fm, availTextWidth );
                                w = fm.stringWidth( lines[i] );
                                if( w > maxWidth ) {
                                    maxWidth = w;
                                    maxLine = lines[i];
                                }
                            }
                        }

                        textR.width = javax.swing.SwingUtilities.computeStringWidth( fm, maxLine );
                    }
                }
                // Height clipping drops whole lines from the end rather than shrinking them.
                if( clipIt && ( textR.height > availTextHeight ) ) {
                    if( v != null ) {
                        textR.height = availTextHeight;
                    }
                    else {
                        // n lines need n*textHeight + (n-1)*gap, so n = (avail + gap) /
                        // (textHeight + gap). Example: 50 available, gap 2 and a 16-pixel font
                        // give 52 / 18 = 2 lines.
                        int numLinesAvailable = ( availTextHeight + gapBetweenLines ) / ( textHeight + gapBetweenLines );
                        // At least one line is kept even when the view is shorter than one line.
                        if( numLinesAvailable < 1 )
                            numLinesAvailable = 1;
                        if( numLinesAvailable < numLines ) {
                            // The last kept line gets "..." to show text was cut; getClippedText
                            // shortens it as needed so the line and dots fit the width.
                            lines[numLinesAvailable - 1] = getClippedText( lines[numLinesAvailable - 1], fm, availTextWidth );
                            String[] tempLines = new String[numLinesAvailable];
                            System.arraycopy( lines, 0, tempLines, 0, numLinesAvailable );
                            lines = tempLines;
                            numLines = numLinesAvailable;
                            textR.height = ( numLines * textHeight ) + ( gapBetweenLines * ( numLines - 1 ) );

                            maxWidth = 0;
                            maxLine = "";
                            for( int i = 0; i < numLines; i++ ) {
                                int w = fm.stringWidth( lines[i] );
                                if( w > maxWidth ) {
                                    maxWidth = w;
                                    maxLine = lines[i];
                                }
                            }
                            textR.width = javax.swing.SwingUtilities.computeStringWidth( fm, maxLine );
                        }
                    }
                }
            }
            else {

                // Vertical text wraps against the height using the character-count measure; no
                // clipping is done in this orientation.
                if( lineWrap && ( textR.height > availTextHeight ) ) {
                    if( v != null ) {
                        textR.height = availTextHeight;
                    }
                    else {
                        // Same wrapping as horizontally, with availTextHeight as the limit and
                        // each character counting one font height.
                        lines = getWrappedText( availTextHeight, lines, fm, wrapStyleWord, orientation );
                        numLines = lines.length;
                        maxHeight = 0;
                        for( int i = 0; i < numLines; i++ ) {
                            int w = lines[i].length( ) * textHeight;
                            if( w > maxHeight ) {
                                maxHeight = w;
                                maxLine = lines[i];
                            }
                        }
                        textR.height = maxHeight;
                        textR.width = ( numLines * javax.swing.SwingUtilities.computeStringWidth( fm, VERTICAL_LINE_WIDTH_STRING ) ) + ( gapBetweenLines * ( numLines - 1 ) );
                    }
                }
            }
        }

        // Vertical text position: 1 = top, 0 = center, 3 = bottom
        if( verticalTextPosition == 1 ) {
            if( ( horizontalTextPosition != 0 ) && ( horizontalTextPosition != 7 ) && ( horizontalTextPosition != 8 ) ) {
                // Top position with the text beside the icon lines up the tops at 0; within the
                // icon's columns the text sits wholly above it, gap pixels clear.
                textR.y = 0;
            }
            else {
                textR.y = -( textR.height + gap );
            }
        }
        else if( verticalTextPosition == 0 ) {
            // Center. Example: icon 32 high and text 16 high give y 8; with no icon the text is
            // centered on 0.
            textR.y = ( iconR.height / 2 ) - ( textR.height / 2 );
        }
        else if( verticalTextPosition == 3 ) {
            if( ( horizontalTextPosition != 0 ) && ( horizontalTextPosition != 7 ) && ( horizontalTextPosition != 8 ) ) {
                // Bottom: beside the icon the bottoms line up; within its columns the text starts
                // gap pixels below the icon.
                textR.y = iconR.height - textR.height;
            }
            else {
                textR.y = iconR.height + gap;
            }
        }
        else if( verticalTextPosition == 5 ) {
            if( ( horizontalTextPosition != 0 ) && ( horizontalTextPosition != 7 ) && ( horizontalTextPosition != 8 ) ) {
                // Position 5 beside the icon: centered, but the text top is not above the icon
                // top.
                textR.y = Math.max( 0, ( iconR.height / 2 ) - ( textR.height / 2 ) );
            }
            else {
                // Position 5 within the icon's columns: the smaller of the above-icon and centered
                // positions, so the text is at least as high as when fully above.
                textR.y = Math.min( -( textR.height + gap ), ( iconR.height / 2 ) - ( textR.height / 2 ) );
            }
        }
        else {
            if( ( horizontalTextPosition != 0 ) && ( horizontalTextPosition != 7 ) && ( horizontalTextPosition != 8 ) ) {
                // Any other vertical value beside the icon: centered, but the text bottom does not
                // go below the icon bottom.
                textR.y = Math.min( iconR.height - textR.height, ( iconR.height / 2 ) - ( textR.height / 2 ) );
            }
            else {
                // Any other vertical value within the icon's columns: the larger of below-icon and
                // centered, so the text starts no higher than gap pixels under the icon.
                textR.y = Math.max( iconR.height + gap, ( iconR.height / 2 ) - ( textR.height / 2 ) );
            }
        }

        // Horizontal text position: 2 = left, 4 = right, 0 = center
        if( horizontalTextPosition == 2 ) {
            // Left of the icon with gap pixels between. Example: text 40 wide and a gap of 4 give
            // x -44.
            textR.x = -( textR.width + gap );
        }
        else if( horizontalTextPosition == 4 ) {
            // Right of the icon. Example: an icon 16 wide and a gap of 4 give x 20.
            textR.x = iconR.width + gap;
        }
        else if( horizontalTextPosition == 0 ) {
            // Centered on the icon's horizontal middle.
            textR.x = ( iconR.width / 2 ) - ( textR.width / 2 );
        }
        else if( horizontalTextPosition == 7 ) {
            // Position 7: centered, but the text's left edge is not left of the icon's.
            textR.x = Math.max( 0, ( iconR.width / 2 ) - ( textR.width / 2 ) );
        }
        else {
            // Any other value, including 8: centered, but the text's right edge is not right of
            // the icon's.
            textR.x = Math.min( iconR.width - textR.width, ( iconR.width / 2 ) - ( textR.width / 2 ) );
        }

        // labelR is the rectangle that contains iconR and textR
        // within it.
        int labelR_x = Math.min( iconR.x, textR.x );
        // labelR is the union of both rectangles. Example: icon 16x16 at 0,0 and text 40x14 at
        // 20,1 give x 0, width 60, y 0, height 16.
        int labelR_width = Math.max( iconR.x + iconR.width,
                                     textR.x + textR.width ) - labelR_x;
        int labelR_y = Math.min( iconR.y, textR.y );
        int labelR_height = Math.max( iconR.y + iconR.height,
                                      textR.y + textR.height ) - labelR_y;

        // Based on the vertical alignment, shift the labelR y
        // position by dy pixels.
        int dy;
        if( verticalAlignment == 1 ) {
            // Top: the label top moves onto the view top.
            dy = viewR.y - labelR_y;
        }
        else if( verticalAlignment == 0 ) {
            // Center: the label's middle moves onto the view's. Example: view y 0 and height 40
            // with a label 16 high at y 0 give dy 12.
            dy = ( viewR.y + ( viewR.height / 2 ) ) - ( labelR_y + ( labelR_height / 2 ) );
        }
        else if( verticalAlignment == 3 ) {
            // Bottom: the label bottom moves onto the view bottom.
            dy = ( viewR.y + viewR.height ) - ( labelR_y + labelR_height );
        }
        else if( verticalAlignment == 5 ) {
            // Value 5: the larger of the top and centered shifts, so the label is centered but its
            // top is not above the view top.
            dy = Math.max( ( viewR.y - labelR_y ), ( viewR.y + ( viewR.height / 2 ) ) - ( labelR_y + ( labelR_height / 2 ) ) );
        }
        else {
            // Any other value: the smaller of the bottom and centered shifts, so the label is
            // centered but its bottom does not pass the view bottom.
            dy = Math.min( ( viewR.y + viewR.height ) - ( labelR_y + labelR_height ), ( viewR.y + ( viewR.height / 2 ) ) - ( labelR_y + ( labelR_height / 2 ) ) );
        }

        // Based on the horizontal alignment, shift the labelR x
        // position by dx pixels.
        int dx;
        if( horizontalAlignment == 2 ) {
            // Left edges meet. Example: view x 5 and label x 0 give dx 5.
            dx = viewR.x - labelR_x;
        }
        else if( horizontalAlignment == 4 ) {
            // Right edges meet.
            dx = ( viewR.x + viewR.width ) - ( labelR_x + labelR_width );
        }
        else if( horizontalAlignment == 0 ) {
            // Middles meet. Example: view 0 to 200 and label width 60 at x 0 give dx 70.
            dx = ( viewR.x + ( viewR.width / 2 ) ) - ( labelR_x + ( labelR_width / 2 ) );
        }
        else if( horizontalAlignment == 7 ) {
            // Value 7: centered, but the label's left edge is not left of the view's.
            dx = Math.max( viewR.x - labelR_x, ( viewR.x + ( viewR.width / 2 ) ) - ( labelR_x + ( labelR_width / 2 ) ) );
        }
        else {
            // Any other value, including 8: centered, but the label's right edge is not right of
            // the view's.
            dx = Math.min( ( viewR.x + ( viewR.width / 2 ) ) - ( labelR_x + ( labelR_width / 2 ) ), ( viewR.x + viewR.width ) - ( labelR_x + labelR_width ) );
        }

        // Translate textR and glypyR by dx,dy.
        if( orientationIsLeftToRight ) {
            // The leading offset moves content away from the leading edge: to the right in
            // left-to-right components and to the left in right-to-left ones.
            dx += leadingContentOffset;
        }
        else {
            dx -= leadingContentOffset;
        }

        // topContentOffset is added whatever the orientation; it was also taken off the available
        // height above, so the fitted text leaves room for it.
        dy += topContentOffset;

        textR.x += dx;
        textR.y += dy;

        // The icon moves by the same shift as the text, keeping their relative placement from
        // above.
        iconR.x += dx;
        iconR.y += dy;

        // Prepare to return the return text value.
        text = "";
        StringBuffer sb = new StringBuffer( );
        // The fitted lines, after wrapping and clipping, are joined by '\n' with no trailing
        // break, so callers get the text that matches the rectangles just computed.
        for( int i = 0; i < lines.length; i++ ) {
            sb.append( lines[i] );
            if( i + 1 != lines.length ) {
                sb.append( '\n' );
            }
        }

        return sb.toString( );
    }

    /**
     * Wraps the given lines so that each fits within the available size.
     * <p>
     *
     * @param availableSize 
     * @param lines         
     * @param fm            
     * @param wordWrap      
     * @param orientation   
     * @return 
     */
    protected static String[] getWrappedText( int availableSize, String[] lines, FontMetrics fm, boolean wordWrap, int orientation )
    {
        // Output pieces in order; each input line contributes one or more.
        Vector data = new Vector( 10 );
        int len = 0;
        // In vertical orientation each character counts as one font height, the same measure
        // layoutCompoundLabel uses.
        int fontHeight = fm.getHeight( );
        int numLines = lines.length;
        for( int i = 0; i < numLines; i++ ) {
            if( orientation == SwingConstants.HORIZONTAL ) {
                len = javax.swing.SwingUtilities.computeStringWidth( fm, lines[i] );
            }
            else {
                len = fontHeight * lines[i].length( );
            }

            // Lines that fit are copied as they are; only longer ones are split.
            if( len > availableSize ) {
                int lineSize = 0;
                // whiteLoc is the last whitespace seen; nonWhiteLoc is set at the start of each
                // whitespace run to the index before it, which marks the end of the last complete
                // word.
                int whiteLoc = -1;
                int nonWhiteLoc = -1;
                boolean prevWhite = false;
                int nChars;

                // Scans until the running size first exceeds availableSize; nChars is then the
                // index of the overflowing character, or the line length if none overflowed.
                for( nChars = 0; nChars < lines[i].length( ); nChars++ ) {
                    char ch = lines[i].charAt( nChars );
                    if( orientation == SwingConstants.HORIZONTAL ) {
                        lineSize += fm.charWidth( ch );
                    }
                    else {
                        lineSize += fontHeight;
                    }
                    // The whitespace test runs before the overflow test, so a space that itself
                    // overflows still counts as a break point.
                    if( Character.isWhitespace( ch ) ) {
                        whiteLoc = nChars;
                        if( !prevWhite ) {
                            nonWhiteLoc = nChars - 1;
                            prevWhite = true;
                        }
                    }
                    else {
                        prevWhite = false;
                    }
                    if( lineSize > availableSize ) {
                        break;
                    }
                }

                // When even the first character is too wide the whole line is emitted unchanged;
                // cutting zero characters and retrying would repeat the same line forever.
                if( nChars <= 0 ) {
                    data.addElement( lines[i] );
                }
                else if( !wordWrap || ( whiteLoc == -1 ) || ( nonWhiteLoc == -1 ) ) {
                    // Hard break, used without word wrap, with no whitespace, or with whitespace
                    // only at index 0: the fitting prefix is emitted, the rest replaces lines[i],
                    // and decrementing i measures that rest next. Example: "abcdefgh" with room
                    // for 5 characters gives "abcde" then "fgh".
                    data.addElement( lines[i].substring( 0, nChars ) );
                    lines[i] = lines[i].substring( nChars );
                    --i;
                }
                else if( whiteLoc != -1 && nonWhiteLoc != -1 ) {
                    // Word break: emits up to the end of the last complete word and resumes after
                    // the last whitespace seen, dropping the spaces between. Example: "hello world
                    // foo" with room for 9 characters gives "hello", then "world foo" fits whole.
                    data.addElement( lines[i].substring( 0, nonWhiteLoc + 1 ) );
                    lines[i] = lines[i].substring( whiteLoc + 1 );
                    // Like the hard break, this rewrites the caller's lines array in place before
                    // going round again.
                    --i;
                }
            }
            else {
                data.addElement( lines[i] );
            }
        }
        // Copies the collected pieces into a right-sized array in order.
        int wrappedCount = data.size( );
        String[] wrappedLines = new String[wrappedCount];
        data.copyInto( wrappedLines );
        return wrappedLines;
    }

    /**
     * Computes the size of a popup menu, estimating it from the font when the menu has no size yet.
     * <p>
     *
     * @param popMenu 
     * @param comp    
     * @return 
     */
    public static Dimension computePopupMenuSize( JPopupMenu popMenu, Component comp )
    {
        // If popMenu already has a size use it
        Dimension menuSize = popMenu.getSize( );
        // A menu that has been sized keeps its real size; only a zero width or height triggers the
        // estimate. Component.getSize returns a new Dimension, so the changes below do not resize
        // the menu.
        if( menuSize.width != 0 && menuSize.height != 0 ) {
            return menuSize;
        }

        Font font = popMenu.getFont( );
        // Falls back to the component's font when the menu has none.
        if( font == null ) {
            font = comp.getFont( );
        }

        FontMetrics fm = comp.getFontMetrics( font );
        if( null == fm ) {
            // Without font metrics the zero size is returned unchanged.
            return menuSize;
        }

        // Each sub-element adds one row of font height plus 5. Example: a 15-pixel font and 4
        // elements give a height of 80; a null array counts as no elements and gives 0.
        MenuElement[] subElements = popMenu.getSubElements( );
        int elementCount = 0;
        if( subElements != null ) {
            elementCount = subElements.length;
        }

        // Each item is the height of the font plus 5 pixels.
        menuSize.height = ( fm.getHeight( ) + 5 ) * elementCount;

        // Use the highest text width of any sub elements that
        // are JMenuItems
        int maxWidth = 0;
        for( int i = 0; i < elementCount; ++i ) {
            // Only JMenuItem text is measured; icons and accelerator text are not added to the
            // width.
            if( subElements[i] instanceof JMenuItem ) {
                String txt = ( (JMenuItem)subElements[i] ).getText( );
                if( txt != null ) {
                    int tmpWidth = fm.stringWidth( txt );
                    if( tmpWidth > maxWidth ) {
                        maxWidth = tmpWidth;
                    }
                }
            }
        }

        // Add an extra 5 pixels of padding.
        menuSize.width = maxWidth + 5;

        // Width is the widest text plus 5, so a 120-pixel widest label gives 125.
        return menuSize;
    }

    /**
     * Computes a popup menu location that keeps the menu on the screen.
     * <p>
     *
     * @param x      
     * @param y      
     * @param width  
     * @param height 
     * @param comp   
     * @return 
     */
    public static Point computePopupMenuLocation( int x, int y, int width, int height, Component comp )
    {
        // Get point of component
        Point p = new Point( 0, 0 );
        // Converting the screen origin into comp's coordinates gives the offset between the two
        // spaces, so the bounds below are in comp coordinates, and x and y must be given in comp's
        // space too.
        SwingUtilities.convertPointFromScreen( p, comp );

        //  Get screen size and insets
        Dimension scrSize = java.awt.Toolkit.getDefaultToolkit( ).getScreenSize( );
        // Insets come from comp's own screen, while the size comes from the default toolkit screen
        // size.
        Insets screenInsets = Toolkit.getDefaultToolkit( ).getScreenInsets( comp.getGraphicsConfiguration( ) );

        // Compute usable screen bounds
        Rectangle scrBounds = new Rectangle( );
        scrBounds.x = p.x + screenInsets.left;
        scrBounds.y = p.y + screenInsets.top;
        scrBounds.width = scrSize.width - screenInsets.left - screenInsets.right;
        scrBounds.height = scrSize.height - screenInsets.top - screenInsets.bottom;
        // Right and bottom edges of the usable area, in comp coordinates.
        int scrMaxX = (int)scrBounds.getMaxX( );
        int scrMaxY = (int)scrBounds.getMaxY( );

        // Compute pop rect
        Rectangle popRect = new Rectangle( x, y, width, height );
        int popMaxX = (int)popRect.getMaxX( );
        int popMaxY = (int)popRect.getMaxY( );

        // See if pop rect is offscreen
        int xDiff = popMaxX - scrMaxX;
        int yDiff = popMaxY - scrMaxY;
        // Only the right edge overflows: the menu opens to the left of x instead. Example: usable
        // right edge 1000, x 900 and width 200 give x 700.
        if( xDiff > 0 && yDiff <= 0 ) {
            return new Point( x - width, y );
        }
        else if( yDiff > 0 && xDiff <= 0 ) {
            // Only the bottom overflows: the menu opens above y.
            return new Point( x, y - height );
        }
        else if( xDiff > 0 && yDiff > 0 ) {
            // Both overflow: the menu flips both ways, ending up above and to the left of the
            // point.
            return new Point( x - width, y - height );
        }

        // If we get here then don't do anything special
        return new Point( x, y );
    }

    /**
     * Gives the name of the KeyEvent constant for a virtual key code, such as "VK_ENTER" for
     * KeyEvent.VK_ENTER, and null for a code with no case.
     */
    public static String getStringMapping( int key )
    {
        String returnStr = null;
        // getKeyMapping reads these names back, but the two lists are kept separately, so a key
        // added here is unknown to getKeyMapping until a branch is added there too.
        switch( key ) {

            case KeyEvent.VK_CANCEL :
                returnStr = "VK_CANCEL";
                break;
            case KeyEvent.VK_BACK_SPACE :
                returnStr = "VK_BACK_SPACE";
                break;
            case KeyEvent.VK_TAB :
                returnStr = "VK_TAB";
                break;
            case KeyEvent.VK_ENTER :
                returnStr = "VK_ENTER";
                break;
            case KeyEvent.VK_CLEAR :
                returnStr = "VK_CLEAR";
                break;
            case KeyEvent.VK_SHIFT :
                returnStr = "VK_SHIFT";
                break;
            case KeyEvent.VK_CONTROL :
                returnStr = "VK_CONTROL";
                break;
            case KeyEvent.VK_ALT :
                returnStr = "VK_ALT";
                break;
            case KeyEvent.VK_PAUSE :
                returnStr = "VK_PAUSE";
                break;
            case KeyEvent.VK_CAPS_LOCK :
                returnStr = "VK_CAPS_LOCK";
                break;
            case KeyEvent.VK_ESCAPE :
                returnStr = "VK_ESCAPE";
                break;
            case KeyEvent.VK_SPACE :
                returnStr = "VK_SPACE";
                break;
            case KeyEvent.VK_PAGE_UP :
                returnStr = "VK_PAGE_UP";
                break;
            case KeyEvent.VK_PAGE_DOWN :
                returnStr = "VK_PAGE_DOWN";
                break;
            case KeyEvent.VK_END :
                returnStr = "VK_END";
                break;
            case KeyEvent.VK_HOME :
                returnStr = "VK_HOME";
                break;
            case KeyEvent.VK_LEFT :
                returnStr = "VK_LEFT";
                break;
            case KeyEvent.VK_UP :
                returnStr = "VK_UP";
                break;
            case KeyEvent.VK_RIGHT :
                returnStr = "VK_RIGHT";
                break;
            case KeyEvent.VK_DOWN :
                returnStr = "VK_DOWN";
                break;

            case KeyEvent.VK_0 :
                returnStr = "VK_0";
                break;
            case KeyEvent.VK_1 :
                returnStr = "VK_1";
                break;
            case KeyEvent.VK_2 :
                returnStr = "VK_2";
                break;
            case KeyEvent.VK_3 :
                returnStr = "VK_3";
                break;
            case KeyEvent.VK_4 :
                returnStr = "VK_4";
                break;
            case KeyEvent.VK_5 :
                returnStr = "VK_5";
                break;
            case KeyEvent.VK_6 :
                returnStr = "VK_6";
                break;
            case KeyEvent.VK_7 :
                returnStr = "VK_7";
                break;
            case KeyEvent.VK_8 :
                returnStr = "VK_8";
                break;
            case KeyEvent.VK_9 :
                returnStr = "VK_9";
                break;
            case KeyEvent.VK_COMMA :
                returnStr = "VK_COMMA";
                break;

            case KeyEvent.VK_MINUS :
                returnStr = "VK_MINUS";
                break;
            case KeyEvent.VK_PERIOD :
                returnStr = "VK_PERIOD";
                break;
            case KeyEvent.VK_SLASH :
                returnStr = "VK_SLASH";
                break;
            case KeyEvent.VK_SEMICOLON :
                returnStr = "VK_SEMICOLON";
                break;
            case KeyEvent.VK_EQUALS :
                returnStr = "VK_EQUALS";
                break;
            case KeyEvent.VK_OPEN_BRACKET :
                returnStr = "VK_OPEN_BRACKET";
                break;
            case KeyEvent.VK_BACK_SLASH :
                returnStr = "VK_BACK_SLASH";
                break;
            case KeyEvent.VK_CLOSE_BRACKET :
                returnStr = "VK_CLOSE_BRACKET";
                break;

            // Letter names here match what parseForMnemonic builds, "VK_" plus the uppercased
            // marked character.
            case KeyEvent.VK_A :
                returnStr = "VK_A";
                break;
            case KeyEvent.VK_B :
                returnStr = "VK_B";
                break;
            case KeyEvent.VK_C :
                returnStr = "VK_C";
                break;
            case KeyEvent.VK_D :
                returnStr = "VK_D";
                break;
            case KeyEvent.VK_E :
                returnStr = "VK_E";
                break;
            case KeyEvent.VK_F :
                returnStr = "VK_F";
                break;
            case KeyEvent.VK_G :
                returnStr = "VK_G";
                break;
            case KeyEvent.VK_H :
                returnStr = "VK_H";
                break;
            case KeyEvent.VK_I :
                returnStr = "VK_I";
                break;
            case KeyEvent.VK_J :
                returnStr = "VK_J";
                break;
            case KeyEvent.VK_K :
                returnStr = "VK_K";
                break;
            case KeyEvent.VK_L :
                returnStr = "VK_L";
                break;
            case KeyEvent.VK_M :
                returnStr = "VK_M";
                break;
            case KeyEvent.VK_N :
                returnStr = "VK_N";
                break;
            case KeyEvent.VK_O :
                returnStr = "VK_O";
                break;
            case KeyEvent.VK_P :
                returnStr = "VK_P";
                break;
            case KeyEvent.VK_Q :
                returnStr = "VK_Q";
                break;
            case KeyEvent.VK_R :
                returnStr = "VK_R";
                break;
            case KeyEvent.VK_S :
                returnStr = "VK_S";
                break;
            case KeyEvent.VK_T :
                returnStr = "VK_T";
                break;
            case KeyEvent.VK_U :
                returnStr = "VK_U";
                break;
            case KeyEvent.VK_V :
                returnStr = "VK_V";
                break;
            case KeyEvent.VK_W :
                returnStr = "VK_W";
                break;
            case KeyEvent.VK_X :
                returnStr = "VK_X";
                break;
            case KeyEvent.VK_Y :
                returnStr = "VK_Y";
                break;
            case KeyEvent.VK_Z :
                returnStr = "VK_Z";
                break;

            case KeyEvent.VK_NUMPAD0 :
                returnStr = "VK_NUMPAD0";
                break;
            case KeyEvent.VK_NUMPAD1 :
                returnStr = "VK_NUMPAD1";
                break;
            case KeyEvent.VK_NUMPAD2 :
                returnStr = "VK_NUMPAD2";
                break;
            case KeyEvent.VK_NUMPAD3 :
                returnStr = "VK_NUMPAD3";
                break;
            case KeyEvent.VK_NUMPAD4 :
                returnStr = "VK_NUMPAD4";
                break;
            case KeyEvent.VK_NUMPAD5 :
                returnStr = "VK_NUMPAD5";
                break;
            case KeyEvent.VK_NUMPAD6 :
                returnStr = "VK_NUMPAD6";
                break;
            case KeyEvent.VK_NUMPAD7 :
                returnStr = "VK_NUMPAD7";
                break;
            case KeyEvent.VK_NUMPAD8 :
                returnStr = "VK_NUMPAD8";
                break;
            case KeyEvent.VK_NUMPAD9 :
                returnStr = "VK_NUMPAD9";
                break;
            case KeyEvent.VK_MULTIPLY :
                returnStr = "VK_MULTIPLY";
                break;
            case KeyEvent.VK_ADD :
                returnStr = "VK_ADD";
                break;
            case KeyEvent.VK_SEPARATER :
                returnStr = "VK_SEPARATER";
                break;
            case KeyEvent.VK_SUBTRACT :
                returnStr = "VK_SUBTRACT";
                break;
            case KeyEvent.VK_DECIMAL :
                returnStr = "VK_DECIMAL";
                break;
            case KeyEvent.VK_DIVIDE :
                returnStr = "VK_DIVIDE";
                break;
            case KeyEvent.VK_DELETE :
                returnStr = "VK_DELETE";
                break;
            case KeyEvent.VK_NUM_LOCK :
                returnStr = "VK_NUM_LOCK";
                break;
            case KeyEvent.VK_SCROLL_LOCK :
                returnStr = "VK_SCROLL_LOCK";
                break;

            case KeyEvent.VK_F1 :
                returnStr = "VK_F1";
                break;
            case KeyEvent.VK_F2 :
                returnStr = "VK_F2";
                break;
            case KeyEvent.VK_F3 :
                returnStr = "VK_F3";
                break;
            case KeyEvent.VK_F4 :
                returnStr = "VK_F4";
                break;
            case KeyEvent.VK_F5 :
                returnStr = "VK_F5";
                break;
            case KeyEvent.VK_F6 :
                returnStr = "VK_F6";
                break;
            case KeyEvent.VK_F7 :
                returnStr = "VK_F7";
                break;
            case KeyEvent.VK_F8 :
                returnStr = "VK_F8";
                break;
            case KeyEvent.VK_F9 :
                returnStr = "VK_F9";
                break;
            case KeyEvent.VK_F10 :
                returnStr = "VK_F10";
                break;
            case KeyEvent.VK_F11 :
                returnStr = "VK_F11";
                break;
            case KeyEvent.VK_F12 :
                returnStr = "VK_F12";
                break;
            case KeyEvent.VK_F13 :
                returnStr = "VK_F13";
                break;
            case KeyEvent.VK_F14 :
                returnStr = "VK_F14";
                break;
            case KeyEvent.VK_F15 :
                returnStr = "VK_F15";
                break;
            case KeyEvent.VK_F16 :
                returnStr = "VK_F16";
                break;
            case KeyEvent.VK_F17 :
                returnStr = "VK_F17";
                break;
            case KeyEvent.VK_F18 :
                returnStr = "VK_F18";
                break;
            case KeyEvent.VK_F19 :
                returnStr = "VK_F19";
                break;
            case KeyEvent.VK_F20 :
                returnStr = "VK_F20";
                break;
            case KeyEvent.VK_F21 :
                returnStr = "VK_F21";
                break;
            case KeyEvent.VK_F22 :
                returnStr = "VK_F22";
                break;
            case KeyEvent.VK_F23 :
                returnStr = "VK_F23";
                break;
            case KeyEvent.VK_F24 :
                returnStr = "VK_F24";
                break;

            case KeyEvent.VK_PRINTSCREEN :
                returnStr = "VK_PRINTSCREEN";
                break;
            case KeyEvent.VK_INSERT :
                returnStr = "VK_INSERT";
                break;
            case KeyEvent.VK_HELP :
                returnStr = "VK_HELP";
                break;
            case KeyEvent.VK_META :
                returnStr = "VK_META";
                break;
            case KeyEvent.VK_BACK_QUOTE :
                returnStr = "VK_BACK_QUOTE";
                break;
            case KeyEvent.VK_QUOTE :
                returnStr = "VK_QUOTE";
                break;

            case KeyEvent.VK_KP_UP :
                returnStr = "VK_KP_UP";
                break;
            case KeyEvent.VK_KP_DOWN :
                returnStr = "VK_KP_DOWN";
                break;
            case KeyEvent.VK_KP_LEFT :
                returnStr = "VK_KP_LEFT";
                break;
            case KeyEvent.VK_KP_RIGHT :
                returnStr = "VK_KP_RIGHT";
                break;

            case KeyEvent.VK_DEAD_GRAVE :
                returnStr = "VK_DEAD_GRAVE";
                break;
            case KeyEvent.VK_DEAD_ACUTE :
                returnStr = "VK_DEAD_ACUTE";
                break;
            case KeyEvent.VK_DEAD_CIRCUMFLEX :
                returnStr = "VK_DEAD_CIRCUMFLEX";
                break;
            case KeyEvent.VK_DEAD_TILDE :
                returnStr = "VK_DEAD_TILDE";
                break;
            case KeyEvent.VK_DEAD_MACRON :
                returnStr = "VK_DEAD_MACRON";
                break;
            case KeyEvent.VK_DEAD_BREVE :
                returnStr = "VK_DEAD_BREVE";
                break;
            case KeyEvent.VK_DEAD_ABOVEDOT :
                returnStr = "VK_DEAD_ABOVEDOT";
                break;
            case KeyEvent.VK_DEAD_DIAERESIS :
                returnStr = "VK_DEAD_DIAERESIS";
                break;
            case KeyEvent.VK_DEAD_ABOVERING :
                returnStr = "VK_DEAD_ABOVERING";
                break;
            case KeyEvent.VK_DEAD_DOUBLEACUTE :
                returnStr = "VK_DEAD_DOUBLEACUTE";
                break;
            case KeyEvent.VK_DEAD_CARON :
                returnStr = "VK_DEAD_CARON";
                break;
            case KeyEvent.VK_DEAD_CEDILLA :
                returnStr = "VK_DEAD_CEDILLA";
                break;
            case KeyEvent.VK_DEAD_OGONEK :
                returnStr = "VK_DEAD_OGONEK";
                break;
            case KeyEvent.VK_DEAD_IOTA :
                returnStr = "VK_DEAD_IOTA";
                break;
            case KeyEvent.VK_DEAD_VOICED_SOUND :
                returnStr = "VK_DEAD_VOICED_SOUND";
                break;
            case KeyEvent.VK_DEAD_SEMIVOICED_SOUND :
                returnStr = "VK_DEAD_SEMIVOICED_SOUND";
                break;

            case KeyEvent.VK_AMPERSAND :
                returnStr = "VK_AMPERSAND";
                break;
            case KeyEvent.VK_ASTERISK :
                returnStr = "VK_ASTERISK";
                break;
            case KeyEvent.VK_QUOTEDBL :
                returnStr = "VK_QUOTEDBL";
                break;
            case KeyEvent.VK_LESS :
                returnStr = "VK_LESS";
                break;
            case KeyEvent.VK_GREATER :
                returnStr = "VK_GREATER";
                break;
            case KeyEvent.VK_BRACELEFT :
                returnStr = "VK_BRACELEFT";
                break;
            case KeyEvent.VK_BRACERIGHT :
                returnStr = "VK_BRACERIGHT";
                break;

            case KeyEvent.VK_AT :
                returnStr = "VK_AT";
                break;
            case KeyEvent.VK_COLON :
                returnStr = "VK_COLON";
                break;
            case KeyEvent.VK_CIRCUMFLEX :
                returnStr = "VK_CIRCUMFLEX";
                break;
            case KeyEvent.VK_DOLLAR :
                returnStr = "VK_DOLLAR";
                break;
            case KeyEvent.VK_EURO_SIGN :
                returnStr = "VK_EURO_SIGN";
                break;
            case KeyEvent.VK_EXCLAMATION_MARK :
                returnStr = "VK_EXCLAMATION_MARK";
                break;
            case KeyEvent.VK_INVERTED_EXCLAMATION_MARK :
                returnStr = "VK_INVERTED_EXCLAMATION_MARK";
                break;
            case KeyEvent.VK_LEFT_PARENTHESIS :
                returnStr = "VK_LEFT_PARENTHESIS";
                break;
            case KeyEvent.VK_NUMBER_SIGN :
                returnStr = "VK_NUMBER_SIGN";
                break;
            case KeyEvent.VK_PLUS :
                returnStr = "VK_PLUS";
                break;
            case KeyEvent.VK_RIGHT_PARENTHESIS :
                returnStr = "VK_RIGHT_PARENTHESIS";
                break;
            case KeyEvent.VK_UNDERSCORE :
                returnStr = "VK_UNDERSCORE";
                break;

            case KeyEvent.VK_FINAL :
                returnStr = "VK_FINAL";
                break;
            case KeyEvent.VK_CONVERT :
                returnStr = "VK_CONVERT";
                break;
            case KeyEvent.VK_NONCONVERT :
                returnStr = "VK_NONCONVERT";
                break;
            case KeyEvent.VK_ACCEPT :
                returnStr = "VK_ACCEPT";
                break;
            case KeyEvent.VK_MODECHANGE :
                returnStr = "VK_MODECHANGE";
                break;
            case KeyEvent.VK_KANA :
                returnStr = "VK_KANA";
                break;
            case KeyEvent.VK_KANJI :
                returnStr = "VK_KANJI";
                break;

            case KeyEvent.VK_ALPHANUMERIC :
                returnStr = "VK_ALPHANUMERIC";
                break;
            case KeyEvent.VK_KATAKANA :
                returnStr = "VK_KATAKANA";
                break;
            case KeyEvent.VK_HIRAGANA :
                returnStr = "VK_HIRAGANA";
                break;
            case KeyEvent.VK_FULL_WIDTH :
                returnStr = "VK_FULL_WIDTH";
                break;
            case KeyEvent.VK_HALF_WIDTH :
                returnStr = "VK_HALF_WIDTH";
                break;
            case KeyEvent.VK_ROMAN_CHARACTERS :
                returnStr = "VK_ROMAN_CHARACTERS";
                break;

            case KeyEvent.VK_ALL_CANDIDATES :
                returnStr = "VK_ALL_CANDIDATES";
                break;
            case KeyEvent.VK_PREVIOUS_CANDIDATE :
                returnStr = "VK_PREVIOUS_CANDIDATE";
                break;
            case KeyEvent.VK_CODE_INPUT :
                returnStr = "VK_CODE_INPUT";
                break;
            case KeyEvent.VK_JAPANESE_KATAKANA :
                returnStr = "VK_JAPANESE_KATAKANA";
                break;
            case KeyEvent.VK_JAPANESE_HIRAGANA :
                returnStr = "VK_JAPANESE_HIRAGANA";
                break;
            case KeyEvent.VK_JAPANESE_ROMAN :
                returnStr = "VK_JAPANESE_ROMAN";
                break;
            case KeyEvent.VK_KANA_LOCK :
                returnStr = "VK_KANA_LOCK";
                break;
            case KeyEvent.VK_INPUT_METHOD_ON_OFF :
                returnStr = "VK_INPUT_METHOD_ON_OFF";
                break;

            case KeyEvent.VK_AGAIN :
                returnStr = "VK_AGAIN";
                break;
            case KeyEvent.VK_UNDO :
                returnStr = "VK_UNDO";
                break;
            case KeyEvent.VK_COPY :
                returnStr = "VK_COPY";
                break;
            case KeyEvent.VK_PASTE :
                returnStr = "VK_PASTE";
                break;
            case KeyEvent.VK_CUT :
                returnStr = "VK_CUT";
                break;
            case KeyEvent.VK_FIND :
                returnStr = "VK_FIND";
                break;
            case KeyEvent.VK_PROPS :
                returnStr = "VK_PROPS";
                break;
            case KeyEvent.VK_STOP :
                returnStr = "VK_STOP";
                break;

            case KeyEvent.VK_COMPOSE :
                returnStr = "VK_COMPOSE";
                break;
            case KeyEvent.VK_ALT_GRAPH :
                returnStr = "VK_ALT_GRAPH";
                break;

        }

        // Still null for any code not listed above.
        return returnStr;
    }

    /**
     * Reverse lookup from a constant name to its KeyEvent code by exact, case-sensitive
     * comparison; a null key throws NullPointerException on the first equals call.
     */
    public static int getKeyMapping( String key )
    {
        // Branches are tried in order until one matches; digits and letters come first, which are
        // the names parseForMnemonic builds.
        if( key.equals( "VK_0" ) ) {
            return KeyEvent.VK_0;
        }
        else if( key.equals( "VK_1" ) ) {
            return KeyEvent.VK_1;
        }
        else if( key.equals( "VK_2" ) ) {
            return KeyEvent.VK_2;
        }
        else if( key.equals( "VK_3" ) ) {
            return KeyEvent.VK_3;
        }
        else if( key.equals( "VK_4" ) ) {
            return KeyEvent.VK_4;
        }
        else if( key.equals( "VK_5" ) ) {
            return KeyEvent.VK_5;
        }
        else if( key.equals( "VK_6" ) ) {
            return KeyEvent.VK_6;
        }
        else if( key.equals( "VK_7" ) ) {
            return KeyEvent.VK_7;
        }
        else if( key.equals( "VK_8" ) ) {
            return KeyEvent.VK_8;
        }
        else if( key.equals( "VK_9" ) ) {
            return KeyEvent.VK_9;
        }
        else if( key.equals( "VK_SEMICOLON" ) ) {
            return KeyEvent.VK_SEMICOLON;
        }
        else if( key.equals( "VK_EQUALS" ) ) {
            return KeyEvent.VK_EQUALS;
        }
        else if( key.equals( "VK_A" ) ) {
            // Letters: a label marked "&s" reaches here as "VK_S" because parseForMnemonic
            // uppercases the character.
            return KeyEvent.VK_A;
        }
        else if( key.equals( "VK_B" ) ) {
            return KeyEvent.VK_B;
        }
        else if( key.equals( "VK_C" ) ) {
            return KeyEvent.VK_C;
        }
        else if( key.equals( "VK_D" ) ) {
            return KeyEvent.VK_D;
        }
        else if( key.equals( "VK_E" ) ) {
            return KeyEvent.VK_E;
        }
        else if( key.equals( "VK_F" ) ) {
            return KeyEvent.VK_F;
        }
        else if( key.equals( "VK_G" ) ) {
            return KeyEvent.VK_G;
        }
        else if( key.equals( "VK_H" ) ) {
            return KeyEvent.VK_H;
        }
        else if( key.equals( "VK_I" ) ) {
            return KeyEvent.VK_I;
        }
        else if( key.equals( "VK_J" ) ) {
            return KeyEvent.VK_J;
        }
        else if( key.equals( "VK_K" ) ) {
            return KeyEvent.VK_K;
        }
        else if( key.equals( "VK_L" ) ) {
            return KeyEvent.VK_L;
        }
        else if( key.equals( "VK_M" ) ) {
            return KeyEvent.VK_M;
        }
        else if( key.equals( "VK_N" ) ) {
            return KeyEvent.VK_N;
        }
        else if( key.equals( "VK_O" ) ) {
            return KeyEvent.VK_O;
        }
        else if( key.equals( "VK_P" ) ) {
            return KeyEvent.VK_P;
        }
        else if( key.equals( "VK_Q" ) ) {
            return KeyEvent.VK_Q;
        }
        else if( key.equals( "VK_R" ) ) {
            return KeyEvent.VK_R;
        }
        else if( key.equals( "VK_S" ) ) {
            return KeyEvent.VK_S;
        }
        else if( key.equals( "VK_T" ) ) {
            return KeyEvent.VK_T;
        }
        else if( key.equals( "VK_U" ) ) {
            return KeyEvent.VK_U;
        }
        else if( key.equals( "VK_V" ) ) {
            return KeyEvent.VK_V;
        }
        else if( key.equals( "VK_W" ) ) {
            return KeyEvent.VK_W;
        }
        else if( key.equals( "VK_X" ) ) {
            return KeyEvent.VK_X;
        }
        else if( key.equals( "VK_Y" ) ) {
            return KeyEvent.VK_Y;
        }
        else if( key.equals( "VK_Z" ) ) {
            return KeyEvent.VK_Z;
        }
        else if( key.equals( "VK_OPEN_BRACKET" ) ) {
            return KeyEvent.VK_OPEN_BRACKET;
        }
        else if( key.equals( "VK_BACK_SLASH" ) ) {
            return KeyEvent.VK_BACK_SLASH;
        }
        else if( key.equals( "VK_CLOSE_BRACKET" ) ) {
            return KeyEvent.VK_CLOSE_BRACKET;
        }
        else if( key.equals( "VK_NUMPAD0" ) ) {
            return KeyEvent.VK_NUMPAD0;
        }
        else if( key.equals( "VK_NUMPAD1" ) ) {
            return KeyEvent.VK_NUMPAD1;
        }
        else if( key.equals( "VK_NUMPAD2" ) ) {
            return KeyEvent.VK_NUMPAD2;
        }
        else if( key.equals( "VK_NUMPAD3" ) ) {
            return KeyEvent.VK_NUMPAD3;
        }
        else if( key.equals( "VK_NUMPAD4" ) ) {
            return KeyEvent.VK_NUMPAD4;
        }
        else if( key.equals( "VK_NUMPAD5" ) ) {
            return KeyEvent.VK_NUMPAD5;
        }
        else if( key.equals( "VK_NUMPAD6" ) ) {
            return KeyEvent.VK_NUMPAD6;
        }
        else if( key.equals( "VK_NUMPAD7" ) ) {
            return KeyEvent.VK_NUMPAD7;
        }
        else if( key.equals( "VK_NUMPAD8" ) ) {
            return KeyEvent.VK_NUMPAD8;
        }
        else if( key.equals( "VK_NUMPAD9" ) ) {
            return KeyEvent.VK_NUMPAD9;
        }
        else if( key.equals( "VK_COMMA" ) ) {
            return KeyEvent.VK_COMMA;
        }
        else if( key.equals( "VK_PERIOD" ) ) {
            return KeyEvent.VK_PERIOD;
        }
        else if( key.equals( "VK_SLASH" ) ) {
            return KeyEvent.VK_SLASH;
        }
        else if( key.equals( "VK_ENTER" ) ) {
            return KeyEvent.VK_ENTER;
        }
        else if( key.equals( "VK_BACK_SPACE" ) ) {
            return KeyEvent.VK_BACK_SPACE;
        }
        else if( key.equals( "VK_TAB" ) ) {
            return KeyEvent.VK_TAB;
        }
        else if( key.equals( "VK_CANCEL" ) ) {
            return KeyEvent.VK_CANCEL;
        }
        else if( key.equals( "VK_CLEAR" ) ) {
            return KeyEvent.VK_CLEAR;
        }
        else if( key.equals( "VK_SHIFT" ) ) {
            return KeyEvent.VK_SHIFT;
        }
        else if( key.equals( "VK_CONTROL" ) ) {
            return KeyEvent.VK_CONTROL;
        }
        else if( key.equals( "VK_ALT" ) ) {
            return KeyEvent.VK_ALT;
        }
        else if( key.equals( "VK_PAUSE" ) ) {
            return KeyEvent.VK_PAUSE;
        }
        else if( key.equals( "VK_CAPS_LOCK" ) ) {
            return KeyEvent.VK_CAPS_LOCK;
        }
        else if( key.equals( "VK_ESCAPE" ) ) {
            return KeyEvent.VK_ESCAPE;
        }
        else if( key.equals( "VK_SPACE" ) ) {
            return KeyEvent.VK_SPACE;
        }
        else if( key.equals( "VK_PAGE_UP" ) ) {
            return KeyEvent.VK_PAGE_UP;
        }
        else if( key.equals( "VK_PAGE_DOWN" ) ) {
            return KeyEvent.VK_PAGE_DOWN;
        }
        else if( key.equals( "VK_END" ) ) {
            return KeyEvent.VK_END;
        }
        else if( key.equals( "VK_HOME" ) ) {
            return KeyEvent.VK_HOME;
        }
        else if( key.equals( "VK_LEFT" ) ) {
            return KeyEvent.VK_LEFT;
        }
        else if( key.equals( "VK_UP" ) ) {
            return KeyEvent.VK_UP;
        }
        else if( key.equals( "VK_RIGHT" ) ) {
            return KeyEvent.VK_RIGHT;
        }
        else if( key.equals( "VK_DOWN" ) ) {
            return KeyEvent.VK_DOWN;
        }
        else if( key.equals( "VK_MULTIPLY" ) ) {
            return KeyEvent.VK_MULTIPLY;
        }
        else if( key.equals( "VK_ADD" ) ) {
            return KeyEvent.VK_ADD;
        }
        else if( key.equals( "VK_SEPARATER" ) ) {
            return KeyEvent.VK_SEPARATER;
        }
        else if( key.equals( "VK_SUBTRACT" ) ) {
            return KeyEvent.VK_SUBTRACT;
        }
        else if( key.equals( "VK_DECIMAL" ) ) {
            return KeyEvent.VK_DECIMAL;
        }
        else if( key.equals( "VK_DIVIDE" ) ) {
            return KeyEvent.VK_DIVIDE;
        }
        else if( key.equals( "VK_DELETE" ) ) {
            return KeyEvent.VK_DELETE;
        }
        else if( key.equals( "VK_NUM_LOCK" ) ) {
            return KeyEvent.VK_NUM_LOCK;
        }
        else if( key.equals( "VK_SCROLL_LOCK" ) ) {
            return KeyEvent.VK_SCROLL_LOCK;
        }
        else if( key.equals( "VK_F1" ) ) {
            return KeyEvent.VK_F1;
        }
        else if( key.equals( "VK_F2" ) ) {
            return KeyEvent.VK_F2;
        }
        else if( key.equals( "VK_F3" ) ) {
            return KeyEvent.VK_F3;
        }
        else if( key.equals( "VK_F4" ) ) {
            return KeyEvent.VK_F4;
        }
        else if( key.equals( "VK_F5" ) ) {
            return KeyEvent.VK_F5;
        }
        else if( key.equals( "VK_F6" ) ) {
            return KeyEvent.VK_F6;
        }
        else if( key.equals( "VK_F7" ) ) {
            return KeyEvent.VK_F7;
        }
        else if( key.equals( "VK_F8" ) ) {
            return KeyEvent.VK_F8;
        }
        else if( key.equals( "VK_F9" ) ) {
            return KeyEvent.VK_F9;
        }
        else if( key.equals( "VK_F10" ) ) {
            return KeyEvent.VK_F10;
        }
        else if( key.equals( "VK_F11" ) ) {
            return KeyEvent.VK_F11;
        }
        else if( key.equals( "VK_F12" ) ) {
            return KeyEvent.VK_F12;
        }
        else if( key.equals( "VK_F13" ) ) {
            return KeyEvent.VK_F13;
        }
        else if( key.equals( "VK_F14" ) ) {
            return KeyEvent.VK_F14;
        }
        else if( key.equals( "VK_F15" ) ) {
            return KeyEvent.VK_F15;
        }
        else if( key.equals( "VK_F16" ) ) {
            return KeyEvent.VK_F16;
        }
        else if( key.equals( "VK_F17" ) ) {
            return KeyEvent.VK_F17;
        }
        else if( key.equals( "VK_F18" ) ) {
            return KeyEvent.VK_F18;
        }
        else if( key.equals( "VK_F19" ) ) {
            return KeyEvent.VK_F19;
        }
        else if( key.equals( "VK_F20" ) ) {
            return KeyEvent.VK_F20;
        }
        else if( key.equals( "VK_F21" ) ) {
            return KeyEvent.VK_F21;
        }
        else if( key.equals( "VK_F22" ) ) {
            return KeyEvent.VK_F22;
        }
        else if( key.equals( "VK_F23" ) ) {
            return KeyEvent.VK_F23;
        }
        else if( key.equals( "VK_F24" ) ) {
            return KeyEvent.VK_F24;
        }
        else if( key.equals( "VK_PRINTSCREEN" ) ) {
            return KeyEvent.VK_PRINTSCREEN;
        }
        else if( key.equals( "VK_INSERT" ) ) {
            return KeyEvent.VK_INSERT;
        }
        else if( key.equals( "VK_HELP" ) ) {
            return KeyEvent.VK_HELP;
        }
        else if( key.equals( "VK_META" ) ) {
            return KeyEvent.VK_META;
        }
        else if( key.equals( "VK_BACK_QUOTE" ) ) {
            return KeyEvent.VK_BACK_QUOTE;
        }
        else if( key.equals( "VK_QUOTE" ) ) {
            return KeyEvent.VK_QUOTE;
        }
        else if( key.equals( "VK_KP_UP" ) ) {
            return KeyEvent.VK_KP_UP;
        }
        else if( key.equals( "VK_KP_DOWN" ) ) {
            return KeyEvent.VK_KP_DOWN;
        }
        else if( key.equals( "VK_KP_LEFT" ) ) {
            return KeyEvent.VK_KP_LEFT;
        }
        else if( key.equals( "VK_KP_RIGHT" ) ) {
            return KeyEvent.VK_KP_RIGHT;
        }
        else if( key.equals( "VK_DEAD_GRAVE" ) ) {
            return KeyEvent.VK_DEAD_GRAVE;
        }
        else if( key.equals( "VK_DEAD_ACUTE" ) ) {
            return KeyEvent.VK_DEAD_ACUTE;
        }
        else if( key.equals( "VK_DEAD_CIRCUMFLEX" ) ) {
            return KeyEvent.VK_DEAD_CIRCUMFLEX;
        }
        else if( key.equals( "VK_DEAD_TILDE" ) ) {
            return KeyEvent.VK_DEAD_TILDE;
        }
        else if( key.equals( "VK_DEAD_MACRON" ) ) {
            return KeyEvent.VK_DEAD_MACRON;
        }
        else if( key.equals( "VK_DEAD_BREVE" ) ) {
            return KeyEvent.VK_DEAD_BREVE;
        }
        else if( key.equals( "VK_DEAD_ABOVEDOT" ) ) {
            return KeyEvent.VK_DEAD_ABOVEDOT;
        }
        else if( key.equals( "VK_DEAD_DIAERESIS" ) ) {
            return KeyEvent.VK_DEAD_DIAERESIS;
        }
        else if( key.equals( "VK_DEAD_ABOVERING" ) ) {
            return KeyEvent.VK_DEAD_ABOVERING;
        }
        else if( key.equals( "VK_DEAD_DOUBLEACUTE" ) ) {
            return KeyEvent.VK_DEAD_DOUBLEACUTE;
        }
        else if( key.equals( "VK_DEAD_CARON" ) ) {
            return KeyEvent.VK_DEAD_CARON;
        }
        else if( key.equals( "VK_DEAD_CEDILLA" ) ) {
            return KeyEvent.VK_DEAD_CEDILLA;
        }
        else if( key.equals( "VK_DEAD_OGONEK" ) ) {
            return KeyEvent.VK_DEAD_OGONEK;
        }
        else if( key.equals( "VK_DEAD_IOTA" ) ) {
            return KeyEvent.VK_DEAD_IOTA;
        }
        else if( key.equals( "VK_DEAD_VOICED_SOUND" ) ) {
            return KeyEvent.VK_DEAD_VOICED_SOUND;
        }
        else if( key.equals( "VK_DEAD_SEMIVOICED_SOUND" ) ) {
            return KeyEvent.VK_DEAD_SEMIVOICED_SOUND;
        }
        else if( key.equals( "VK_AMPERSAND" ) ) {
            return KeyEvent.VK_AMPERSAND;
        }
        else if( key.equals( "VK_ASTERISK" ) ) {
            return KeyEvent.VK_ASTERISK;
        }
        else if( key.equals( "VK_QUOTEDBL" ) ) {
            return KeyEvent.VK_QUOTEDBL;
        }
        else if( key.equals( "VK_LESS" ) ) {
            return KeyEvent.VK_LESS;
        }
        else if( key.equals( "VK_GREATER" ) ) {
            return KeyEvent.VK_GREATER;
        }
        else if( key.equals( "VK_BRACELEFT" ) ) {
            return KeyEvent.VK_BRACELEFT;
        }
        else if( key.equals( "VK_BRACERIGHT" ) ) {
            return KeyEvent.VK_BRACERIGHT;
        }
        else if( key.equals( "VK_AT" ) ) {
            return KeyEvent.VK_AT;
        }
        else if( key.equals( "VK_COLON" ) ) {
            return KeyEvent.VK_COLON;
        }
        else if( key.equals( "VK_CIRCUMFLEX" ) ) {
            return KeyEvent.VK_CIRCUMFLEX;
        }
        else if( key.equals( "VK_DOLLAR" ) ) {
            return KeyEvent.VK_DOLLAR;
        }
        else if( key.equals( "VK_EURO_SIGN" ) ) {
            return KeyEvent.VK_EURO_SIGN;
        }
        else if( key.equals( "VK_EXCLAMATION_MARK" ) ) {
            return KeyEvent.VK_EXCLAMATION_MARK;
        }
        else if( key.equals( "VK_INVERTED_EXCLAMATION_MARK" ) ) {
            return KeyEvent.VK_INVERTED_EXCLAMATION_MARK;
        }
        else if( key.equals( "VK_LEFT_PARENTHESIS" ) ) {
            return KeyEvent.VK_LEFT_PARENTHESIS;
        }
        else if( key.equals( "VK_NUMBER_SIGN" ) ) {
            return KeyEvent.VK_NUMBER_SIGN;
        }
        else if( key.equals( "VK_MINUS" ) ) {
            return KeyEvent.VK_MINUS;
        }
        else if( key.equals( "VK_PLUS" ) ) {
            return KeyEvent.VK_PLUS;
        }
        else if( key.equals( "VK_RIGHT_PARENTHESIS" ) ) {
            return KeyEvent.VK_RIGHT_PARENTHESIS;
        }
        else if( key.equals( "VK_UNDERSCORE" ) ) {
            return KeyEvent.VK_UNDERSCORE;
        }
        else if( key.equals( "VK_FINAL" ) ) {
            return KeyEvent.VK_FINAL;
        }
        else if( key.equals( "VK_CONVERT" ) ) {
            return KeyEvent.VK_CONVERT;
        }
        else if( key.equals( "VK_NONCONVERT" ) ) {
            return KeyEvent.VK_NONCONVERT;
        }
        else if( key.equals( "VK_ACCEPT" ) ) {
            return KeyEvent.VK_ACCEPT;
        }
        else if( key.equals( "VK_MODECHANGE" ) ) {
            return KeyEvent.VK_MODECHANGE;
        }
        else if( key.equals( "VK_KANA" ) ) {
            return KeyEvent.VK_KANA;
        }
        else if( key.equals( "VK_KANJI" ) ) {
            return KeyEvent.VK_KANJI;
        }
        else if( key.equals( "VK_ALPHANUMERIC" ) ) {
            return KeyEvent.VK_ALPHANUMERIC;
        }
        else if( key.equals( "VK_KATAKANA" ) ) {
            return KeyEvent.VK_KATAKANA;
        }
        else if( key.equals( "VK_HIRAGANA" ) ) {
            return KeyEvent.VK_HIRAGANA;
        }
        else if( key.equals( "VK_FULL_WIDTH" ) ) {
            return KeyEvent.VK_FULL_WIDTH;
        }
        else if( key.equals( "VK_HALF_WIDTH" ) ) {
            return KeyEvent.VK_HALF_WIDTH;
        }
        else if( key.equals( "VK_ROMAN_CHARACTERS" ) ) {
            return KeyEvent.VK_ROMAN_CHARACTERS;
        }
        else if( key.equals( "VK_ALL_CANDIDATES" ) ) {
            return KeyEvent.VK_ALL_CANDIDATES;
        }
        else if( key.equals( "VK_PREVIOUS_CANDIDATE" ) ) {
            return KeyEvent.VK_PREVIOUS_CANDIDATE;
        }
        else if( key.equals( "VK_CODE_INPUT" ) ) {
            return KeyEvent.VK_CODE_INPUT;
        }
        else if( key.equals( "VK_JAPANESE_KATAKANA" ) ) {
            return KeyEvent.VK_JAPANESE_KATAKANA;
        }
        else if( key.equals( "VK_JAPANESE_HIRAGANA" ) ) {
            return KeyEvent.VK_JAPANESE_HIRAGANA;
        }
        else if( key.equals( "VK_JAPANESE_ROMAN" ) ) {
            return KeyEvent.VK_JAPANESE_ROMAN;
        }
        else if( key.equals( "VK_KANA_LOCK" ) ) {
            return KeyEvent.VK_KANA_LOCK;
        }
        else if( key.equals( "VK_INPUT_METHOD_ON_OFF" ) ) {
            return KeyEvent.VK_INPUT_METHOD_ON_OFF;
        }
        else if( key.equals( "VK_AGAIN" ) ) {
            return KeyEvent.VK_AGAIN;
        }
        else if( key.equals( "VK_UNDO" ) ) {
            return KeyEvent.VK_UNDO;
        }
        else if( key.equals( "VK_COPY" ) ) {
            return KeyEvent.VK_COPY;
        }
        else if( key.equals( "VK_PASTE" ) ) {
            return KeyEvent.VK_PASTE;
        }
        else if( key.equals( "VK_CUT" ) ) {
            return KeyEvent.VK_CUT;
        }
        else if( key.equals( "VK_FIND" ) ) {
            return KeyEvent.VK_FIND;
        }
        else if( key.equals( "VK_PROPS" ) ) {
            return KeyEvent.VK_PROPS;
        }
        else if( key.equals( "VK_STOP" ) ) {
            return KeyEvent.VK_STOP;
        }
        else if( key.equals( "VK_COMPOSE" ) ) {
            return KeyEvent.VK_COMPOSE;
        }
        else if( key.equals( "VK_ALT_GRAPH" ) ) {
            return KeyEvent.VK_ALT_GRAPH;
        }

        // -1 means an unknown name; parseForMnemonic stores that value, so a marked character such
        // as '-' gives the name "VK_-" and leaves the mnemonic at -1.
        return -1;
    }

    /**
     * Single-entry cache: the label last parsed, compared with equals; the four fields below hold
     * its results and are replaced together on each new label.
     */
    private static String mnemonicCache = null;
    private static String stringWithoutMnemonic = null;
    /**
     * KeyEvent code of the first marked character, or -1.
     */
    private static int mnemonic = -1;
    /**
     * Index of the marked character within the text without markers, or -1 when there is none.
     */
    private static int mnemonicPosition = -1;
    /**
     * Text without markers and, when the marked character sat in parentheses, without that
     * bracketed part.
     */
    private static String displayLabel = null;

    /**
     * Each getter is synchronized on the class and checks and reads the cache in one step, so it
     * returns results for its own label even if other threads parse other labels between calls.
     */
    public static synchronized int getDisplayedMnemonic( String label )
    {
        // A null label never matches, because mnemonicCache is then set to null, so it is parsed
        // again on every call.
        if( mnemonicCache == null || !mnemonicCache.equals( label ) ) {
            parseForMnemonic( label );
            mnemonicCache = label;
        }
        return mnemonic;
    }

    /**
     * Same cache check, returning the position in the stripped text.
     */
    public static synchronized int getDisplayedMnemonicIndex( String label )
    {
        if( mnemonicCache == null || !mnemonicCache.equals( label ) ) {
            parseForMnemonic( label );
            mnemonicCache = label;
        }
        return mnemonicPosition;
    }

    /**
     * Same cache check, returning the text with markers removed.
     */
    public static synchronized String getLabelWithoutMnemonic( String label )
    {
        if( mnemonicCache == null || !mnemonicCache.equals( label ) ) {
            parseForMnemonic( label );
            mnemonicCache = label;
        }
        return stringWithoutMnemonic;
    }

    /**
     * Returns the label without mnemonic and without surrounding parentheses, if it is in parentheses.
     * <p>
     *
     * @param label 
     * @return 
     */
    @SASScope
    public static synchronized String getDisplayLabel( String label )
    {
        // Same cache check, returning the text with any parenthesised marked character also
        // removed.
        if( mnemonicCache == null || !mnemonicCache.equals( label ) ) {
            parseForMnemonic( label );
            mnemonicCache = label;
        }
        return displayLabel;
    }

    /**
     * Clears all results first so nothing from the previous label survives.
     */
    private static synchronized void parseForMnemonic( String label )
    {
        StringBuffer parsedLabel = new StringBuffer( );
        mnemonic = -1;
        mnemonicPosition = -1;
        stringWithoutMnemonic = null;
        displayLabel = null;
        if( label != null ) {
            // foundAmpersand is true just after a single '&' that may mark the next character.
            boolean foundAmpersand = false;
            int len = label.length( );
            for( int i = 0; i < len; i++ ) {
                if( '&' == label.charAt( i ) ) {
                    // An '&' is kept as text when it follows another '&', so "&&" gives one '&',
                    // or when it starts one of the listed HTML entities or a "&#" reference; the
                    // length checks keep each substring inside the label.
                    if( foundAmpersand || ( i + 3 < len && "&gt;".equals( label.substring( i, i + 4 ) ) ) || ( i + 3 < len && "&lt;".equals( label.substring( i, i + 4 ) ) ) || ( i + 4 < len && "&amp;".equals( label.substring( i, i + 5 ) ) ) || ( i + 5 < len && "&copy;".equals( label.substring( i, i + 6 ) ) ) || ( i + 2 < len && "&#".equals( label.substring( i, i + 2 ) ) ) ) {
                        parsedLabel.append( label.substring( i, i + 1 ) );
                        foundAmpersand = false;
                    }
                    else {
                        // A lone '&' is dropped and marks the next character.
                        foundAmpersand = true;
                    }
                }
                else {
                    if( foundAmpersand ) {
                        // The character after '&' stays in the text; only the first marked
                        // character sets the mnemonic and position, and later markers are removed
                        // without effect.
                        String mnemonicString = label.substring( i, i + 1 );
                        parsedLabel.append( mnemonicString );
                        if( mnemonic == -1 ) {
                            // Example: "&File" gives the name "VK_F" and so KeyEvent.VK_F.
                            mnemonic = Util.getKeyMapping( "VK_" + mnemonicString.toUpperCase( ) );
                        }
                        if( mnemonicPosition == -1 ) {
                            // Position in the stripped text, taken after appending, so "Save &As"
                            // yields 5.
                            mnemonicPosition = parsedLabel.length( ) - 1;
                        }
                    }
                    else {
                        parsedLabel.append( label.substring( i, i + 1 ) );
                    }
                    // Every non-'&' character resets the flag, so a marker affects only the next
                    // character; a trailing '&' is dropped.
                    foundAmpersand = false;
                }
            }
        }
        // For a null label this is the empty string.
        stringWithoutMnemonic = parsedLabel.toString( );
        displayLabel = stringWithoutMnemonic;
        // Indices of the characters on either side of the marked one in the stripped text.
        int leftIndex = mnemonicPosition - 1;
        int rightIndex = mnemonicPosition + 1;
        // When the marked character is wrapped as "(X)", all three characters are removed for
        // displayLabel. Example: "Open (&O)" gives stringWithoutMnemonic "Open (O)" and
        // displayLabel "Open " with its trailing space; leftIndex is -2 when there is no mnemonic.
        if( leftIndex >= 0 && '(' == parsedLabel.charAt( leftIndex ) && ')' == parsedLabel.charAt( rightIndex ) ) {
            parsedLabel.delete( leftIndex, rightIndex + 1 );
            displayLabel = parsedLabel.toString( );
        }
    }

    public static void configureMnemonicForLabel( JLabel label, String text )
    {
        // The label text is replaced with the stripped text in every case.
        String s = getLabelWithoutMnemonic( text );
        label.setText( s );
        int index = getDisplayedMnemonicIndex( text );
        // Mnemonic and index are set only when a marker was found, so a label without one keeps
        // any mnemonic it already had.
        if( index > -1 ) {
            int mnemonic = getDisplayedMnemonic( text );
            // The index can be set even when the key code is -1, for a marked character that
            // getKeyMapping does not know.
            label.setDisplayedMnemonic( mnemonic );
            label.setDisplayedMnemonicIndex( index );
        }
    }

    public static void configureMnemonicForButton( AbstractButton button, String text )
    {
        // Same steps for buttons; setMnemonic takes the KeyEvent code.
        String s = getLabelWithoutMnemonic( text );
        button.setText( s );
        int index = getDisplayedMnemonicIndex( text );
        if( index > -1 ) {
            int mnemonic = getDisplayedMnemonic( text );
            button.setMnemonic( mnemonic );
            button.setDisplayedMnemonicIndex( index );
        }
    }

    public static void setLabelAndMnemonicOnAction( Action action, String text )
    {
        String label = getLabelWithoutMnemonic( text );
        int index = getDisplayedMnemonicIndex( text );
        // Action.NAME gets the stripped text whether or not a marker was found.
        action.putValue( Action.NAME, label );
        if( index > -1 ) {
            int mnemonic = getDisplayedMnemonic( text );
            action.putValue( Action.MNEMONIC_KEY, new Integer( mnemonic ) );
            // The index is stored under the plain key "MnemonicIndex" for code that reads it by
            // that name.
            action.putValue( "MnemonicIndex", new Integer( index ) );
        }
    }

    public static JLabel createLabelForComponent( Component component, String text )
    {
        JLabel label = new JLabel( );
        Util.configureMnemonicForLabel( label, text );
        // setLabelFor makes pressing the label's mnemonic move focus to the component.
        label.setLabelFor( component );
        return label;
    }

    public static Image convertIconToImage( Component component, Icon icon )
    {
        if( icon instanceof ImageIcon ) {
            // An ImageIcon hands back its own Image object, not a copy.
            return ( (ImageIcon)icon ).getImage( );
        }
        else if( icon != null ) {
            // Other icons are painted into a new image of the icon's size; Component.createImage
            // returns null for a component that is not displayable, so the component should be
            // part of a displayed hierarchy.
            Image image = component.createImage( icon.getIconWidth( ), icon.getIconHeight( ) );
            Graphics g = image.getGraphics( );
            // Painted at 0,0 with the component as the observer, matching the image origin.
            icon.paintIcon( component, g, 0, 0 );
            return image;
        }
        else {
            // A null icon gives null.
            return null;
        }
    }

    public static void apply( Component rootComponent, ApplyInterface operation )
    {
        // The stop code from applyImpl is dropped; callers see only the effects of the operation.
        applyImpl( rootComponent, operation );
    }

    // A return code of 0 continues the traversal; any other value stops it
    private static int applyImpl( Component rootComponent, ApplyInterface operation )
    {
        // The operation sees each component before its children, depth first.
        int rc = operation.apply( rootComponent );
        // Children are visited only when the operation returned 0 for their parent; a nonzero code
        // on a container skips its subtree and is returned.
        if( rootComponent instanceof Container && rc == 0 ) {
            Container container = (Container)rootComponent;
            Component[] components = container.getComponents( );
            int iCount = components.length;
            for( int i = 0; i < iCount; ++i ) {
                rc = applyImpl( components[i], operation );
                // A nonzero code from any descendant skips the remaining siblings and travels up,
                // ending the whole walk.
                if( rc != 0 ) {
                    return rc;
                }
            }
        }
        else {
            return rc;
        }
        // Reached with 0 after every child returned 0.
        return rc;
    }

    /**
     * Inverts the colors in a rectangular region on the Graphics g. void Useful when painting the selection rectangle.
     * <p>
     *
     * @param g        
     * @param x        
     * @param y        
     * @param width    
     * @param height   
     */
    public static void invertRect( Graphics g, int x, int y, int width, int height )
    {
        // In XOR mode a pixel painted with white becomes its colour XOR white XOR black, which
        // inverts it; painting the same rectangle again restores the pixels, so a selection is
        // erased by drawing it twice.
        g.setColor( Color.white );
        g.setXORMode( Color.black );
        g.fillRect( x, y, width, height );
        // Back to normal painting so later drawing on this Graphics is not XORed; the colour stays
        // white.
        g.setPaintMode( );
    }

    /**
     * Inverts the colors in a rectangular region on the Graphics g. void Useful when painting the selection rectangle.
     * <p>
     *
     * @param g    
     * @param rect 
     */
    public static void invertRect( Graphics g, Rectangle rect )
    {
        // Unpacks the rectangle into the four-value form.
        invertRect( g, rect.x, rect.y, rect.width, rect.height );
    }

    /**
     * Draws a dotted focus rectangle on the Graphics g in XOR mode.
     * <p>
     *
     * @param g       
     * @param x       
     * @param y       
     * @param width   
     * @param height  
     */
    public static final void drawFocusRect( Graphics g, int x, int y, int width, int height )
    {
        // Defaults to XOR, so a second call with the same arguments erases the dots.
        drawFocusRect( g, x, y, width, height, true );
    }

    /**
     * Draws a dotted focus rectangle on the Graphics g, optionally in XOR mode.
     * <p>
     *
     * @param g       
     * @param x       
     * @param y       
     * @param width    
     * @param height   
     * @param useXOR   
     */
    public static final void drawFocusRect( Graphics g, int x, int y, int width, int height, boolean useXOR )
    {
        g.setColor( Color.black );
        if( useXOR ) {
            g.setXORMode( Color.white );
        }
        // Every second pixel along the top and bottom edges: width 5 gives dots at x, x+2 and x+4.
        for( int i = 0; i < width; i += 2 ) {
            g.drawLine( x + i, y, x + i, y );
            g.drawLine( x + i, y + height - 1, x + i, y + height - 1 );
        }
        // Left and right edges use the same spacing down from y.
        for( int i = 0; i < height; i += 2 ) {
            g.drawLine( x, y + i, x, y + i );
            g.drawLine( x + width - 1, y + i, x + width - 1, y + i );
        }
        if( useXOR ) {
            // Paint mode is restored only when XOR was set; either way the colour left on g is
            // black.
            g.setPaintMode( );
        }
    }

    /**
     * Returns a compound icon that has the New flag attached to it.
     * <p>
     *
     * @param icon 
     * @return 
     */
    @SASScope
    public static Icon getNewIcon( Icon icon )
    {
        Icon newIcon = null;

        // A null icon gives null.
        if( icon != null ) {
            int width = icon.getIconWidth( );

            // The overlay image "New_overlay.gif" is fetched through Resources on every call.
            CompoundIcon compoundIcon = new CompoundIcon( new Icon[]{ icon, Resources.getImageIcon( "New_overlay.gif", 16 ) } );

            // The gap is minus the base icon's width, which places the overlay over the base
            // rather than after it.
            compoundIcon.setIconGap( -width );

            newIcon = compoundIcon;
        }

        return newIcon;
    }

    /**
     * Returns a compound icon that has the New flag attached to it.
     * <p>
     *
     * @param link  
     * @param width 
     * @return 
     */
    @SASScope
    public static Icon getNewIcon( String link, int width )
    {
        Icon newIcon = null;

        // A null link gives null.
        if( link != null ) {
            // width goes both to Resources for the base and into the negative gap, so it must
            // equal the loaded base icon's width for the overlay to line up.
            CompoundIcon compoundIcon = new CompoundIcon( new Icon[]{ Resources.getImageIcon( link, width ), Resources.getImageIcon( "New_overlay.gif", 16 ) } );

            compoundIcon.setIconGap( -width );

            newIcon = compoundIcon;
        }

        return newIcon;
    }

    /**
     * Returns a compound icon with base icon and overlay icon
     * <p>
     *
     * @param baseIcon 
     * @param overlay 
     * @return 
     */
    @SASScope
    public static Icon getCompoundIcon( Icon baseIcon, Icon overlay )
    {
        Icon newIcon = null;

        // Only baseIcon is checked for null; the overlay is used as given.
        if( baseIcon != null ) {
            int width = baseIcon.getIconWidth( );

            CompoundIcon compoundIcon = new CompoundIcon( new Icon[]{ baseIcon, overlay } );

            // Same negative gap as getNewIcon, taken from the base icon's own width.
            compoundIcon.setIconGap( -width );

            newIcon = compoundIcon;
        }

        return newIcon;
    }

}

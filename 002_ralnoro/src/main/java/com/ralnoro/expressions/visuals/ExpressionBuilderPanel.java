/*
 * Puts the two source trees on the left of a split pane and the expression editor on the right.
 * Every way of inserting ends in insertText, which writes at the caret and refocuses the text
 * area: the Insert button, a double click on a tree and the operation buttons. Tree insertion goes
 * through getSelectedSourceText, which reads the tree of the visible tab and gives null for
 * folders, and the same test decides whether Insert is enabled. Two flags decide where the Insert
 * button sits, and layoutInsertButton places it again whenever they or the tool bar change.
 */
package com.ralnoro.expressions.visuals;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Builds the text of an expression: the data sources and functions it can use are
 * offered in two trees, the operators in a tool bar, and the expression is edited in a
 * text area. Inserting a tree node or an operator puts its text at the caret.
 * <p/>
 * The Validate button (when visible) fires an ActionEvent with the command
 * {@link #VALIDATE_COMMAND} to the validate listeners. The panel's focus listeners hear
 * focusLost when the expression text area loses the focus.
 */
public class ExpressionBuilderPanel extends JPanel
{
    private static final long serialVersionUID = 1L;

    /**
     * Prefix that text() joins to each key, so "insert.txt" is looked up as
     * "ExpressionBuilderPanel.insert.txt".
     */
    public static final String RB_KEY = "ExpressionBuilderPanel.";
    public static final String VALIDATE_COMMAND = "validate";
    /**
     * Returned unchanged by getDefaultHelpProduct and getDefaultHelpMapID.
     */
    public static final String DEFAULT_HELP_PRODUCT = "expressions";
    public static final String DEFAULT_HELP_MAP_ID = "expressions.builder";

    /**
     * Both trees start with a model whose root is null, so they show nothing until a model is set;
     * setting a null model later puts such an empty model back.
     */
    protected JTree dataSourceTree = new JTree(new DefaultTreeModel(null));
    protected JTree functionTree = new JTree(new DefaultTreeModel(null));
    protected JTabbedPane sourceTabs = new JTabbedPane();
    /**
     * A single space stands for "no text" here and in updateSourceDescription, so the label keeps
     * a line's height instead of collapsing.
     */
    protected JLabel sourceDescription = new JLabel(" ");
    protected JToolBar operationToolBar = new JToolBar();
    protected JButton insertButton;
    protected JButton validateButton;
    protected JLabel expressionLabel;
    /**
     * Five rows and forty columns set the preferred size of the editor.
     */
    protected JTextArea expressionArea = new JTextArea(5, 40);
    /**
     * Holds only the Insert button, and only when that button sits beside the trees; the zero gaps
     * keep it flush.
     */
    protected JPanel insertPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));

    private List operationList;
    /**
     * Raw list of ActionListeners; addValidateActionListener keeps out null and duplicates.
     */
    private final List validateListeners = new ArrayList();
    /**
     * Together with singleButtonInsertInToolBar this decides where Insert goes; both start true,
     * so the button starts in the tool bar.
     */
    private boolean singleButtonInsertMode = true;
    private boolean singleButtonInsertInToolBar = true;
    /**
     * Starts false to match the hidden description label; the flag and the label's visibility
     * change together.
     */
    private boolean sourceDescriptionEnabled;

    public ExpressionBuilderPanel()
    {
        super(new BorderLayout(5, 5));
        dataSourceTree.setName("dataSourceTree");
        dataSourceTree.setRootVisible(false);
        dataSourceTree.setShowsRootHandles(true);
        functionTree.setName("functionTree");
        functionTree.setRootVisible(false);
        functionTree.setShowsRootHandles(true);
        // The tab order makes index 0 the data sources and index 1 the functions, which
        // getSelectedSourceText relies on.
        sourceTabs.addTab(text("dataSources.txt", "Data Sources"), new JScrollPane(dataSourceTree));
        sourceTabs.addTab(text("functions.txt", "Functions"), new JScrollPane(functionTree));
        sourceDescription.setVisible(false);

        insertButton = new JButton(text("insert.txt", "Insert"));
        insertButton.setName("insertButton");
        // A folder or an empty selection inserts nothing, because getSelectedSourceText returns
        // null and insertText ignores null.
        insertButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                insertSelectedSource();
            }
        });
        validateButton = new JButton(text("validate.txt", "Validate"));
        validateButton.setName("validateButton");
        // Hidden until setValidationButtonVisible(true); its clicks reach the listeners through
        // fireValidate.
        validateButton.setVisible(false);
        validateButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                fireValidate();
            }
        });

        operationToolBar.setFloatable(false);
        operationToolBar.setName("operationToolBar");

        expressionLabel = new JLabel(text("expression.txt", "Expression:"));
        expressionLabel.setLabelFor(expressionArea);
        expressionArea.setName("expressionText");
        expressionArea.setLineWrap(true);
        expressionArea.setWrapStyleWord(true);
        // Passes the text area's focus loss on to the panel's own focus listeners as a new event
        // whose source is the panel. The temporary flag and the opposite component are copied from
        // the original event.
        expressionArea.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e)
            {
                FocusEvent relayed = new FocusEvent(ExpressionBuilderPanel.this, FocusEvent.FOCUS_LOST, e.isTemporary(),
                                                    e.getOppositeComponent());
                FocusListener[] ls = getFocusListeners();
                for (int i = 0; i < ls.length; i++)
                    ls[i].focusLost(relayed);
            }
        });

        // One listener serves both trees. It enables Insert from the tree on the visible tab, not
        // necessarily the tree that fired.
        TreeSelectionListener describe = new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e)
            {
                updateSourceDescription((JTree) e.getSource());
                insertButton.setEnabled(getSelectedSourceText() != null);
            }
        };
        dataSourceTree.addTreeSelectionListener(describe);
        functionTree.addTreeSelectionListener(describe);
        // A double click on either tree inserts the selected leaf of the visible tab; on a folder
        // it inserts nothing.
        MouseAdapter doubleClickInserts = new MouseAdapter() {
            public void mouseClicked(MouseEvent e)
            {
                if (e.getClickCount() == 2)
                    insertSelectedSource();
            }
        };
        dataSourceTree.addMouseListener(doubleClickInserts);
        functionTree.addMouseListener(doubleClickInserts);

        JPanel sources = new JPanel(new BorderLayout(0, 3));
        sources.add(sourceTabs, BorderLayout.CENTER);
        sources.add(sourceDescription, BorderLayout.SOUTH);

        JPanel expression = new JPanel(new BorderLayout(0, 3));
        JPanel top = new JPanel(new BorderLayout());
        top.add(expressionLabel, BorderLayout.WEST);
        top.add(operationToolBar, BorderLayout.EAST);
        expression.add(top, BorderLayout.NORTH);
        expression.add(new JScrollPane(expressionArea), BorderLayout.CENTER);
        JPanel validatePanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        validatePanel.add(validateButton);
        expression.add(validatePanel, BorderLayout.SOUTH);

        // The Insert panel sits east of the sources and shows only when the button is placed
        // beside the trees.
        JPanel left = new JPanel(new BorderLayout(3, 0));
        left.add(sources, BorderLayout.CENTER);
        insertPanel.add(insertButton);
        left.add(insertPanel, BorderLayout.EAST);

        // The resize weight of 0.4 gives the source side 40% of any extra width when the split
        // pane grows.
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left, expression);
        split.setBorder(BorderFactory.createEmptyBorder());
        split.setResizeWeight(0.4);
        add(split, BorderLayout.CENTER);
        // Runs the placement once with the starting flags, so the button begins in the tool bar
        // and insertPanel begins hidden.
        layoutInsertButton();
        // Nothing is selected yet, so Insert starts disabled, as the selection listener would set
        // it.
        insertButton.setEnabled(false);
    }

    //
    // expression text
    //

    public String getExpressionText()
    {
        return expressionArea.getText();
    }

    public void setExpressionText(String text)
    {
        // Null clears the area instead of reaching the text component.
        expressionArea.setText(text == null ? "" : text);
    }

    public void setExpressionTextLabel(String label)
    {
        // Null clears the label text.
        expressionLabel.setText(label == null ? "" : label);
    }

    /** Puts text at the caret, replacing the selection, and gives the text area the focus. */
    public void insertText(String text)
    {
        // Null, as getSelectedSourceText gives for a folder or no selection, is ignored and the
        // focus is left where it is.
        if (text == null)
            return;
        expressionArea.replaceSelection(text);
        expressionArea.requestFocusInWindow();
    }

    //
    // sources and operations
    //

    public void setDataSourceTreeModel(TreeModel model)
    {
        // Null is swapped for an empty model, so the tree never holds a null model.
        dataSourceTree.setModel(model != null ? model : new DefaultTreeModel(null));
    }

    public void setFunctionListTreeModel(TreeModel model)
    {
        functionTree.setModel(model != null ? model : new DefaultTreeModel(null));
    }

    /** The operations (their toString is the text inserted) get a button each in the tool bar. */
    public void setOperationList(List operations)
    {
        // Only the reference is stored. Later changes to the list show up in the buttons only when
        // this method is called again.
        operationList = operations;
        // removeAll also takes out the Insert button when it sits in the tool bar;
        // layoutInsertButton at the end puts it back after the operation buttons.
        operationToolBar.removeAll();
        if (operations != null)
        {
            for (int i = 0; i < operations.size(); i++)
            {
                final Object op = operations.get(i);
                // Null entries get no button but still use up an index, so ["+", null, "AND"]
                // gives buttons named operation0 and operation2.
                if (op == null)
                    continue;
                JButton b = new JButton(op.toString().trim());
                b.setName("operation" + i);
                // Not focusable, so a click leaves the focus and caret in the expression area
                // where the text goes.
                b.setFocusable(false);
                b.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e)
                    {
                        String s = op.toString().trim();
                        // Single characters and texts that don't start with a letter are padded
                        // with spaces: "+" inserts " + " and ">=" inserts " >= ". Word operators
                        // such as "AND" are inserted bare.
                        insertText(s.length() == 1 || !Character.isLetter(s.charAt(0)) ? " " + s + " " : s);
                    }
                });
                operationToolBar.add(b);
            }
        }
        layoutInsertButton();
    }

    /** @return the text of the node selected in the visible source tree, or null */
    public String getSelectedSourceText()
    {
        // Index 1 is the Functions tab; any other index, including -1 with no tab selected, reads
        // the data source tree.
        JTree tree = sourceTabs.getSelectedIndex() == 1 ? functionTree : dataSourceTree;
        TreePath p = tree.getSelectionPath();
        if (p == null)
            return null;
        Object node = p.getLastPathComponent();
        // A node is a folder only if it has children and the model says it is not a leaf. A
        // childless node is therefore inserted even when the model does not call it a leaf.
        if (tree.getModel().getChildCount(node) > 0 && !tree.getModel().isLeaf(node))
            return null; // folders are not inserted
        return nodeText(node);
    }

    public void insertSelectedSource()
    {
        insertText(getSelectedSourceText());
    }

    private static String nodeText(Object node)
    {
        // For a DefaultMutableTreeNode the user object's text is used. A null user object, or any
        // other node type, falls back to the node's own toString.
        if (node instanceof DefaultMutableTreeNode && ((DefaultMutableTreeNode) node).getUserObject() != null)
            return ((DefaultMutableTreeNode) node).getUserObject().toString();
        return node == null ? null : node.toString();
    }

    private void updateSourceDescription(JTree tree)
    {
        // While descriptions are off the label is not updated, so after enabling it shows the old
        // text until the selection changes.
        if (!sourceDescriptionEnabled)
            return;
        TreePath p = tree.getSelectionPath();
        String d = null;
        if (p != null)
        {
            Object node = p.getLastPathComponent();
            // A node that is itself a JComponent gives its tool tip. Only a null tip falls back to
            // the node text; an empty tip shows as blank.
            if (node instanceof javax.swing.JComponent)
                d = ((javax.swing.JComponent) node).getToolTipText();
            if (d == null)
                d = nodeText(node);
        }
        sourceDescription.setText(d == null || d.length() == 0 ? " " : d);
    }

    //
    // options
    //

    /** One Insert button for both trees (true), or inserting by double click only (false). */
    public void setSingleButtonInsertMode(boolean single)
    {
        singleButtonInsertMode = single;
        layoutInsertButton();
    }

    /** Whether the Insert button sits in the operation tool bar or beside the source trees. */
    public void setSingleButtonInsertInToolBar(boolean inToolBar)
    {
        singleButtonInsertInToolBar = inToolBar;
        layoutInsertButton();
    }

    /**
     * The button is first removed from both possible parents, which does nothing where it is
     * absent, so it ends up in at most one place. With single mode off it sits in neither, and
     * only double clicks insert from the trees.
     */
    private void layoutInsertButton()
    {
        insertPanel.remove(insertButton);
        operationToolBar.remove(insertButton);
        if (singleButtonInsertMode)
        {
            if (singleButtonInsertInToolBar)
                operationToolBar.add(insertButton);
            else
                insertPanel.add(insertButton);
        }
        // insertPanel holds nothing but the button, so it is shown only when the button is in it.
        insertPanel.setVisible(singleButtonInsertMode && !singleButtonInsertInToolBar);
        // Components may move after the panel is shown, so the layout is redone and repainted.
        revalidate();
        repaint();
    }

    /** Shows a line under the source trees describing the selected node. */
    public void setSourceDescriptionEnabled(boolean enabled)
    {
        sourceDescriptionEnabled = enabled;
        sourceDescription.setVisible(enabled);
    }

    public boolean isValidationButtonVisible()
    {
        return validateButton.isVisible();
    }

    public void setValidationButtonVisible(boolean visible)
    {
        validateButton.setVisible(visible);
    }

    public void addValidateActionListener(ActionListener l)
    {
        // Null is dropped and an equal listener is not added twice, so each registered listener
        // hears a validation at most once.
        if (l != null && !validateListeners.contains(l))
            validateListeners.add(l);
    }

    public void removeValidateActionListener(ActionListener l)
    {
        validateListeners.remove(l);
    }

    protected void fireValidate()
    {
        ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, VALIDATE_COMMAND);
        // The listeners are copied to an array first, so a listener that adds or removes listeners
        // during the event does not disturb this loop; the change counts from the next firing.
        Object[] ls = validateListeners.toArray();
        for (int i = 0; i < ls.length; i++)
            ((ActionListener) ls[i]).actionPerformed(e);
    }

    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        expressionArea.setEnabled(enabled);
        dataSourceTree.setEnabled(enabled);
        functionTree.setEnabled(enabled);
        // Insert stays disabled without a selected leaf even when the panel is enabled, the same
        // rule the selection listener applies.
        insertButton.setEnabled(enabled && getSelectedSourceText() != null);
        validateButton.setEnabled(enabled);
        // Covers each operation button and anything else that sits in the tool bar.
        for (int i = 0; i < operationToolBar.getComponentCount(); i++)
            operationToolBar.getComponent(i).setEnabled(enabled);
    }

    //
    // help
    //

    public String getDefaultHelpProduct()
    {
        return DEFAULT_HELP_PRODUCT;
    }

    public String getDefaultHelpMapID()
    {
        return DEFAULT_HELP_MAP_ID;
    }

    static String text(String key, String fallback)
    {
        // A null result, or one equal to the full prefixed key, counts as no entry, and the
        // built-in English fallback is returned.
        String s = RB.getStringResource(RB_KEY, key);
        return (s == null || s.equals(RB_KEY + key)) ? fallback : s;
    }
}

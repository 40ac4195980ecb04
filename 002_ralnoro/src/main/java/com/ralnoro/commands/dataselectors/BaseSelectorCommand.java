package com.ralnoro.commands.dataselectors;

import com.ralnoro.commands.BaseContentsChangedCommand;
import com.ralnoro.dataselectors.DataSelectorInterface;

import java.awt.Window;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Base class of the commands behind the selector dialogs. The command runs
 * in one of four modes: {@link #SHOW} hands the model to the selector and
 * shows it; while it is open the selector runs the command in
 * {@link #PROCESS} mode when the user applies the changes, then in
 * {@link #COMMIT} or {@link #CANCEL} mode when it closes. After a commit or a
 * cancel the command is back in SHOW mode.
 */
public abstract class BaseSelectorCommand extends BaseContentsChangedCommand {

    public static final String SHOW = "SHOW";
    public static final String PROCESS = "PROCESS";
    public static final String COMMIT = "COMMIT";
    public static final String CANCEL = "CANCEL";

    /** The model the selector edits. */
    protected Object model;
    /** The selector (dialog or panel) that edits the model. */
    protected Object selector;
    /** The action class the command was made for. */
    protected String actionClass;

    private String mode = SHOW;
    /** Whether changes applied in PROCESS mode wait for the commit. */
    private boolean pendingChanges;

    public BaseSelectorCommand() {
        this(null);
    }

    public BaseSelectorCommand(String name) {
        super(name);
    }

    public BaseSelectorCommand(String name, String actionClass) {
        super(name);
        this.actionClass = actionClass;
    }

    /**
     * @param transactionCommand true when the changes applied while the
     * selector is open are reported only when it is committed
     */
    public BaseSelectorCommand(String name, boolean transactionCommand) {
        super(name, transactionCommand);
    }

    /**
     * Runs the step of the current mode.
     */
    public void execute(Object arg) {
        String current = getMode();
        try {
            if (PROCESS.equals(current)) {
                process(arg);
            } else if (COMMIT.equals(current)) {
                commit(arg);
                setMode(SHOW);
            } else if (CANCEL.equals(current)) {
                cancel(arg);
                setMode(SHOW);
            } else {
                contentsChanged = false;
                show(arg);
            }
        } catch (IOException ioe) {
            throw new UncheckedIOException(ioe);
        }
    }

    /**
     * Hands the model to the selector and makes it visible; a selector dialog
     * is packed again, to the size of what the model put into it.
     */
    protected void show(Object arg) {
        Object s = getSelector();
        if (s instanceof DataSelectorInterface) {
            DataSelectorInterface dsi = (DataSelectorInterface)s;
            if (getModel() != null) {
                dsi.setSelectorModel(getModel());
                if (s instanceof Window) {
                    ((Window)s).pack();
                }
            }
            if (!dsi.isVisible()) {
                dsi.setVisible(true);
            }
        }
    }

    /**
     * The user applied the selector's changes to the model. They are reported
     * now, or at the commit for a transaction command.
     */
    protected void process(Object arg) {
        eventInfo.put("MODE", PROCESS);
        if (isTransactionCommand()) {
            pendingChanges = true;
        } else {
            contentsChanged = true;
            eventSource = getModel();
        }
    }

    /**
     * The selector closed with its changes kept.
     */
    protected void commit(Object arg) throws IOException {
        eventInfo.put("MODE", COMMIT);
        if (pendingChanges || !isTransactionCommand()) {
            contentsChanged = true;
            eventSource = getModel();
        }
        pendingChanges = false;
    }

    /**
     * The selector closed with its changes dropped.
     */
    protected void cancel(Object arg) {
        pendingChanges = false;
        contentsChanged = false;
        eventInfo.clear();
    }

    public String getMode() {
        return mode;
    }

    /**
     * @param mode SHOW, PROCESS, COMMIT or CANCEL; null means SHOW
     */
    public void setMode(String mode) {
        this.mode = (mode == null) ? SHOW : mode.toUpperCase();
    }

    public Object getModel() {
        return model;
    }

    public void setModel(Object model) {
        this.model = model;
    }

    public Object getSelector() {
        return selector;
    }

    public void setSelector(Object selector) {
        this.selector = selector;
    }

    public String getActionClass() {
        return actionClass;
    }
}

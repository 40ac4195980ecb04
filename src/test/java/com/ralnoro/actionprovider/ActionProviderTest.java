/*
 * Exercises actions and providers through small fixtures. CountCommand records runs and undos and
 * exposes its count and label as settable inputs. FailingCommand always throws.
 * FixedStatusStrategy hands every action one fixed status and a dynamic "count" value. MenuSupport
 * registers actions in its single area. The tests build providers from these, query them with
 * ActionSupportFilters, and use find to check which actions a list holds. The last test drives the
 * web provider from a fake request.
 */
package com.ralnoro.actionprovider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.actionprovider.strategies.BaseActionStrategy;
import com.ralnoro.actionprovider.support.BaseActionProviderSupport;
import com.ralnoro.collection.ContentsChangedEvent;
import com.ralnoro.collection.ContentsChangedListener;
import com.ralnoro.commands.BaseCommand;
import com.ralnoro.commands.CompositeDynamicAttributeCommand;
import com.ralnoro.commands.ContentsChangedInterface;
import com.ralnoro.servlet.FakeHttp;
import com.ralnoro.swing.util.ActionUtils;

import jakarta.servlet.http.HttpServletRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * A command wrapped as an action (attributes copied in, execute,
 * undo, contents changed event), the rules the providers rest on (action
 * status flags, order lists, dynamic values) and the web provider that the
 * map and OLAP table actions go through (URL with command id, command run
 * from the request).
 */
public class ActionProviderTest {

    /** A command with two inputs that reports each run as a contents change. */
    public static class CountCommand extends BaseCommand implements ContentsChangedInterface {
        /**
         * count and label are set from action values of the same names. runs and undos are plain
         * counters that the tests read directly.
         */
        private int count;
        private String label;
        int runs;
        int undos;

        public CountCommand() {
            super("count");
        }

        public void setCount(int count) {
            this.count = count;
        }

        public int getCount() {
            return count;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }

        /**
         * The argument is ignored; each call only counts.
         */
        public void execute(Object arg) {
            runs++;
        }

        public void undo() {
            undos++;
        }

        /**
         * The command reports a change only once it has run at least once.
         */
        public boolean isContentsChanged() {
            return runs > 0;
        }

        /**
         * The event info carries the current count, which is how the first test reads back 42 from
         * the event.
         */
        public Map getEventInfo() {
            return Collections.singletonMap("count", Integer.valueOf(count));
        }

        public Object getEventSource() {
            return this;
        }
    }

    /** A command that fails. */
    public static class FailingCommand extends BaseCommand {
        /**
         * This command lets the composite test see the parts that already ran get undone.
         */
        public void execute(Object arg) {
            throw new IllegalStateException("fails");
        }
    }

    /** A strategy whose actions have a fixed status. */
    static class FixedStatusStrategy extends BaseActionStrategy {
        /**
         * The same status is returned for every action and filter.
         */
        private final int status;

        FixedStatusStrategy(int status) {
            this.status = status;
        }

        protected void initialize() {
            // This declares the dynamic value "count", filled from the filter attribute "clicked".
            // For example, clicked = 7 gives count 7, and "%count" in the name becomes 7.
            addDynamicValueInfo("count", null, "clicked");
        }

        public int getActionStatus(BaseAction action, ActionSupportFilter filter) {
            return status;
        }
    }

    /** A support with one area, MENU_AREA, and the actions the tests register. */
    public static class MenuSupport extends BaseActionProviderSupport {
        public static final String MENU_AREA = "MENU_AREA";

        public MenuSupport(Class actionClass) {
            super(actionClass);
        }

        public void initialize() {
            addAreaType(MENU_AREA);
        }

        /**
         * Builds an action of the given type with its own strategy and CountCommand, names it from
         * the type, and adds it as a default action of MENU_AREA. For example, "OPEN_ACTION" is
         * named "open_action %count". status feeds the strategy and returnStatus goes on the
         * action; together they decide whether the action is listed, greyed or left out.
         */
        BaseAction register(String actionType, int status, int returnStatus) {
            BaseAction action = newActionInstance(actionType, MENU_AREA);
            FixedStatusStrategy strategy = new FixedStatusStrategy(status);
            action.setActionStrategy(strategy);
            action.setCommand(new CountCommand());
            action.putValue("Name", actionType.toLowerCase() + " %count");
            strategy.initializeAction(action, MENU_AREA, null);
            action.setReturnStatus(returnStatus);
            addDefaultAction(action, MENU_AREA);
            return action;
        }

        public BaseAction newActionInstance(String actionType, String areaType) {
            BaseAction action = new SwingAction();
            action.setActionType(actionType);
            return action;
        }

        /**
         * There are no area-scope attributes, and every area is accepted.
         */
        protected Map getAreaScopeAttributeMap(ActionSupportFilter filter) {
            return null;
        }

        protected boolean validArea(Area area, ActionSupportFilter filter) {
            return true;
        }
    }

    /**
     * An empty viewer is enough for the filters used here.
     */
    static final ActionProviderViewInterface VIEWER = new ActionProviderViewInterface() {
    };

    /**
     * Returns the first BaseAction of the type, or null when none is found. The tests rely on null
     * to show that an action was left out.
     */
    static BaseAction find(ActionList list, String actionType) {
        for (Iterator i = ActionUtils.iterator(list); i.hasNext();) {
            Object o = i.next();
            if (o instanceof BaseAction && actionType.equals(((BaseAction)o).getActionType())) {
                return (BaseAction)o;
            }
        }
        return null;
    }

    @Test
    public void actionCopiesItsValuesIntoItsCommandRunsItAndSendsTheEvent() {
        SwingActionProvider provider = new SwingActionProvider();
        final List events = new ArrayList();
        provider.addContentsChangedListener(new ContentsChangedListener() {
            public void contentsChanged(ContentsChangedEvent event) {
                events.add(event);
            }
        });
        CountCommand command = new CountCommand();
        SwingAction action = new SwingAction(command);
        action.setActionProvider(provider);
        // The count is given as the string "42", and the command is expected to receive the int
        // 42.
        action.putValue("count", "42");
        action.putValue("label", "Total");
        action.putValue("Name", "Count");

        action.performAction();

        assertEquals(1, command.runs);
        assertEquals(42, command.getCount());
        assertEquals("Total", command.getLabel());
        assertEquals(1, events.size());
        ActionProviderEvent event = (ActionProviderEvent)events.get(0);
        assertSame(command, event.getSource());
        assertEquals(Integer.valueOf(42), event.getEventInfo().get("count"));

        action.setEnabled(false);
        action.performAction();
        // The disabled action's second perform leaves runs at 1.
        assertEquals(1, command.runs, "a disabled action does nothing");
    }

    @Test
    public void compositeCommandUndoesItsPartsWhenOneFails() {
        CountCommand first = new CountCommand();
        CompositeDynamicAttributeCommand composite = new CompositeDynamicAttributeCommand("both");
        composite.addCommand(first);
        composite.addCommand(new FailingCommand());
        // The composite exposes its parts' attribute names, so "count" from CountCommand's setter
        // is among them.
        assertTrue(composite.getCommandAttributeNames().contains("count"));

        SwingAction action = new SwingAction(composite);
        action.putValue("count", Integer.valueOf(3));
        // The first part runs, the second throws, and the first is undone once. The test goes on
        // afterwards, so performAction is expected not to let the failure out.
        action.performAction();

        assertEquals(3, first.getCount());
        assertEquals(1, first.runs);
        assertEquals(1, first.undos, "the part that ran is undone");
    }

    @Test
    public void statusFlagsDecideWhetherAnActionIsEnabledDisabledOrLeftOut() {
        SwingActionProvider provider = new SwingActionProvider();
        MenuSupport support = new MenuSupport(SwingAction.class);
        provider.setSupport("MENU_SUPPORT", support);
        support.initialize();
        // Status and return status decide each case. ENABLED with 0 is listed and enabled.
        // DISABLED with DISABLED is listed but greyed. DISABLED with 0 is left out.
        // UNSUPPORTED|DISABLED with DISABLED is left out even though its return status would grey
        // it. That leaves 2 actions.
        support.register("OPEN_ACTION", ActionStatusKeysInterface.ENABLED, 0);
        support.register("GREYED_ACTION", ActionStatusKeysInterface.DISABLED, ActionStatusKeysInterface.DISABLED);
        support.register("HIDDEN_ACTION", ActionStatusKeysInterface.DISABLED, 0);
        support.register("UNSUPPORTED_ACTION",
            ActionStatusKeysInterface.UNSUPPORTED | ActionStatusKeysInterface.DISABLED, ActionStatusKeysInterface.DISABLED);

        ActionSupportFilter filter = new ActionSupportFilter("MENU_SUPPORT", "MENU_AREA", VIEWER);
        ActionList list = provider.getActions(filter);

        assertTrue(find(list, "OPEN_ACTION").isEnabled());
        assertFalse(find(list, "GREYED_ACTION").isEnabled());
        assertNull(find(list, "HIDDEN_ACTION"));
        assertNull(find(list, "UNSUPPORTED_ACTION"));
        assertEquals(2, list.size());
    }

    @Test
    public void orderListsMakeSeparatorsAndSubMenusAndDynamicValuesFillTheActions() throws Exception {
        SwingActionProvider provider = new SwingActionProvider();
        MenuSupport support = new MenuSupport(SwingAction.class);
        provider.setSupport("MENU_SUPPORT", support);
        support.initialize();
        support.register("CUT_ACTION", 0, 0);
        support.register("COPY_ACTION", 0, 0);
        support.register("HIDDEN_ACTION", ActionStatusKeysInterface.DISABLED, 0);

        // The order is CUT, a separator, the Edit sub list with COPY, and the Empty sub list with
        // HIDDEN. HIDDEN is left out because of its DISABLED status with return 0, so Empty ends
        // up with nothing. With enabledIfEmpty false it is dropped, which leaves three entries.
        ActionOrderList root = new ActionOrderList("ROOT_NAME");
        root.add("CUT_ACTION");
        root.add(ActionList.SEPARATOR);
        ActionOrderList edit = new ActionOrderList("Edit");
        edit.add("COPY_ACTION");
        root.add(edit);
        ActionOrderList empty = new ActionOrderList("Empty");
        empty.setEnabledIfEmpty(false);
        empty.add("HIDDEN_ACTION");
        root.add(empty);
        support.setActionOrderList(root, null, "MENU_AREA");
        assertTrue(root.contains("COPY_ACTION"), "contains looks into the nested lists");

        ActionSupportFilter filter = new ActionSupportFilter("MENU_SUPPORT", "MENU_AREA", VIEWER);
        filter.setAttribute("clicked", Integer.valueOf(7));
        ActionList list = provider.getActions(filter);

        List entries = list.getActions();
        assertEquals(3, entries.size(), "the empty sub list is left out");
        assertEquals("CUT_ACTION", ((BaseAction)entries.get(0)).getActionType());
        assertSame(ActionList.SEPARATOR, entries.get(1));
        ActionList sub = (ActionList)entries.get(2);
        assertEquals("Edit", sub.getValue("Name"));
        BaseAction copy = (BaseAction)sub.getActions().get(0);
        assertEquals(Integer.valueOf(7), copy.getValue("count"), "the dynamic value comes from the filter");
        // The name "copy_action %count" becomes "copy_action 7" from the filter's clicked value.
        assertEquals("copy_action 7", copy.getValue("Name"), "the %count token is replaced");

        // Removing COPY from the copy must leave the root's nested Edit list unchanged.
        ActionOrderList viewerCopy = ActionOrderList.copy(root);
        assertEquals(root.size(), viewerCopy.size());
        assertTrue(viewerCopy.remove("COPY_ACTION"));
        assertTrue(root.contains("COPY_ACTION"), "the copy is deep");
    }

    @Test
    public void webActionGetsACommandUrlAndTheRequestRunsItsCommand() throws Exception {
        final CountCommand command = new CountCommand();
        // Every action made here is an HttpAction on the shared command, with the URL base
        // "ActionServlet".
        BaseActionProviderSupport support = new MenuSupport(HttpAction.class) {
            public BaseAction newActionInstance(String actionType, String areaType) {
                HttpAction action = new HttpAction(command);
                action.setActionType(actionType);
                action.setURLBase("ActionServlet");
                return action;
            }
        };
        HttpActionProvider provider = new HttpActionProvider("provider1");
        provider.setSupport("MENU_SUPPORT", support);
        support.initialize();
        ((MenuSupport)support).register("GO_ACTION", 0, 0).setCommand(command);

        ActionSupportFilter filter = new ActionSupportFilter("MENU_SUPPORT", "MENU_AREA", VIEWER, false);
        filter.setViewerId("view");
        filter.setAttribute("clicked", Integer.valueOf(5));
        ActionList list = provider.getActions(filter);
        HttpAction action = (HttpAction)find(list, "GO_ACTION");
        assertNotNull(action);
        // The id begins with the viewer id "view" and the action type.
        assertEquals("view_GO_ACTION1", action.getId());
        // The URL holds the base, the command id as CMDID, the provider name as APNAME, and the
        // dynamic count from clicked = 5 as sas_count.
        assertEquals("ActionServlet?CMDID=view_GO_ACTION1&APNAME=provider1&sas_count=5", action.getValue("URL"));

        // The request sends sas_count = 9 instead of the 5 in the URL, and the command is expected
        // to take 9 from the request.
        HttpServletRequest request = FakeHttp.request(FakeHttp.session(), "CMDID", "view_GO_ACTION1", "APNAME", "provider1",
            "sas_count", "9");
        final List events = new ArrayList();
        provider.addContentsChangedListener(new ContentsChangedListener() {
            public void contentsChanged(ContentsChangedEvent event) {
                events.add(event);
            }
        });

        // The provider finds the command by CMDID and APNAME, copies the request values into it,
        // and stores the request itself as the "request" attribute.
        provider.executeCommand(request, null, null);

        assertEquals(1, command.runs);
        assertEquals(9, command.getCount());
        assertSame(request, command.getAttribute("request"));
        assertEquals(1, events.size());
        // The list is handed back to the provider it came from.
        provider.returnActionList(list);
    }
}

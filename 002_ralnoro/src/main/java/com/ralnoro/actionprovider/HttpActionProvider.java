package com.ralnoro.actionprovider;

import com.ralnoro.commands.CompositeDynamicAttributeCommand;
import com.ralnoro.commands.ContentsChangedInterface;
import com.ralnoro.commands.DynamicAttributeCommandInterface;
import com.ralnoro.entities.AttributeDescriptorInterface;
import com.ralnoro.entities.AttributeSetException;
import com.ralnoro.util.SimpleTemplate;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The action provider of the web viewers. Its supports make
 * {@link HttpAction}s; each action that has a command gets a command id and
 * a URL that sends the id, the provider's name and the action's values
 * (prefixed with the parameter prefix) back to the server. The provider keeps
 * a copy of each such action under its id: {@link #executeCommand} finds it
 * again from a request, applies the request's values and runs its command.
 * The provider is looked up in the session under its name (the request
 * parameter APNAME), see {@link #storeInSession(HttpSession)}.
 */
public class HttpActionProvider extends BaseActionProvider {

    /** Request parameter holding the command id. */
    public static final String COMMAND_ID_PARAMETER = "CMDID";
    /** Request parameter holding the provider's name. */
    public static final String PROVIDER_NAME_PARAMETER = "APNAME";

    private static int instanceCount;

    private String name;
    private String controllerURL;
    private String parameterPrefix = "sas_";
    private String imageLocation;
    private int commandCount;
    /** command id to the copy of the action it was made for */
    private final Map commandActions = Collections.synchronizedMap(new HashMap(31));

    public HttpActionProvider() {
        super(HttpAction.class);
        synchronized (HttpActionProvider.class) {
            name = "sas_HttpActionProvider_" + (++instanceCount);
        }
    }

    /**
     * @param name the name under which the provider is kept in the session
     */
    public HttpActionProvider(String name) {
        this();
        if (name != null) {
            this.name = name;
        }
    }

    /** @return the name under which the provider is kept in the session */
    public String getName() {
        return name;
    }

    /**
     * Keeps the provider in the session under its name, where the servlets
     * that run the actions' commands look for it.
     */
    public void storeInSession(HttpSession session) {
        if (session != null) {
            session.setAttribute(getName(), this);
        }
    }

    /** @return the URL that forms post to when no other is given, or null */
    public String getControllerURL() {
        return controllerURL;
    }

    public void setControllerURL(String controllerURL) {
        this.controllerURL = controllerURL;
    }

    /** @return the prefix of the request parameters that carry action values */
    public String getParameterPrefix() {
        return parameterPrefix;
    }

    /** @return the location (URL prefix) of the actions' images, or null */
    public String getImageLocation() {
        return imageLocation;
    }

    public void setImageLocation(String imageLocation) {
        this.imageLocation = imageLocation;
    }

    /**
     * Gives a web action its command id and URL, and keeps a copy of it under
     * the id.
     */
    public void setUpAction(BaseAction action, ActionSupportFilter filter, List attributeDescriptors, boolean listType) {
        super.setUpAction(action, filter, attributeDescriptors, listType);
        if (!(action instanceof HttpAction)) {
            return;
        }
        HttpAction httpAction = (HttpAction)action;
        String commandId = null;
        if (httpAction.getCommand() != null) {
            commandId = registerCommand(httpAction);
        }
        String url = makeURL(httpAction, commandId);
        if (url != null && httpAction instanceof SelectorAction && !url.startsWith("javascript:")) {
            url = openWindowScript((SelectorAction)httpAction, url);
        }
        if (url != null) {
            httpAction.putValue("URL", url);
        } else if (!httpAction.containsAttributeNamed("URL")) {
            // the renderers read the URL of every action; one without a link has none
            httpAction.putValue("URL", null);
        }
    }

    /**
     * @return the script link that opens the selector's URL in a window of
     * the selector's size, named after the action (so the selector window is
     * reused); a modal selector window is flagged by the "modal" parameter
     */
    static String openWindowScript(SelectorAction action, String url) {
        if (action.isModal()) {
            url = url + ((url.indexOf('?') >= 0) ? "&" : "?") + "modal=true";
        }
        String window = (action.getId() != null) ? action.getId() : "sas_selector";
        window = window.replaceAll("[^A-Za-z0-9_]", "_");
        return "javascript:void(window.open('" + url.replace("'", "%27") + "','" + window
            + "','width=" + action.getSelectorWidth() + ",height=" + action.getSelectorHeight()
            + ",resizable=yes,scrollbars=yes'))";
    }

    private String registerCommand(HttpAction action) {
        String commandId = action.getId();
        if (commandId == null) {
            synchronized (this) {
                commandId = "cmd" + (++commandCount);
            }
        }
        HttpAction copy = (HttpAction)getAction(action, false);
        copy.setViewer(action.getViewer());
        commandActions.put(commandId, copy);
        return commandId;
    }

    private String makeURL(HttpAction action, String commandId) {
        String dynamicAttributes = encodeDynamicAttributes(action);
        SimpleTemplate template = action.getURLTemplate();
        if (template != null) {
            Map values = new HashMap();
            List descriptors = action.getCurrentAttributeDescriptors();
            for (int i = 0; i < descriptors.size(); i++) {
                String attributeName = ((AttributeDescriptorInterface)descriptors.get(i)).getName();
                Object value = action.getValue(attributeName);
                if (attributeName != null && value != null) {
                    values.put(attributeName, value);
                }
            }
            values.put(COMMAND_ID_PARAMETER, (commandId == null) ? "" : commandId);
            values.put(PROVIDER_NAME_PARAMETER, getName());
            values.put("DYNAMICATTRS", dynamicAttributes);
            template.setValueDictionary(values);
            return template.format();
        }
        String base = action.getURLBase();
        if (base == null) {
            if (commandId == null || action.getValue("URL") != null) {
                return null;
            }
            base = getControllerURL();
            if (base == null) {
                return null;
            }
        }
        StringBuffer url = new StringBuffer(base);
        char separator = (base.indexOf('?') >= 0) ? '&' : '?';
        if (commandId != null) {
            url.append(separator).append(COMMAND_ID_PARAMETER).append('=').append(encode(commandId));
            separator = '&';
            url.append(separator).append(PROVIDER_NAME_PARAMETER).append('=').append(encode(getName()));
        }
        if (dynamicAttributes.length() > 0) {
            url.append(separator).append(dynamicAttributes);
        }
        return url.toString();
    }

    /**
     * @return the action's values that go back with the request, as
     * "prefixname=value" pairs joined by '&amp;': the visible command values
     * of simple type, other than the standard keys and the external values
     */
    String encodeDynamicAttributes(HttpAction action) {
        StringBuffer sb = new StringBuffer();
        Collection standardKeys = action.listActionKeys();
        List descriptors = action.getCurrentAttributeDescriptors();
        for (int i = 0; i < descriptors.size(); i++) {
            AttributeDescriptorInterface adi = (AttributeDescriptorInterface)descriptors.get(i);
            String attributeName = adi.getName();
            if (attributeName == null || standardKeys.contains(attributeName)) {
                continue;
            }
            if (Boolean.TRUE.equals(adi.getSupplementalProperty("EXTERNAL"))
                || Boolean.FALSE.equals(adi.getSupplementalProperty("COMMAND"))) {
                continue;
            }
            if (adi instanceof ActionAttributeDescriptor && !((ActionAttributeDescriptor)adi).isVisible()) {
                continue;
            }
            Object value = action.getValue(attributeName);
            if (!(value instanceof String || value instanceof Number || value instanceof Boolean)) {
                continue;
            }
            boolean encodeValue = !Boolean.FALSE.equals(adi.getSupplementalProperty("ENCODE"));
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(encode(getParameterPrefix() + attributeName)).append('=');
            sb.append(encodeValue ? encode(value.toString()) : value.toString());
        }
        return sb.toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    /**
     * Finds the command of the request's command id and prepares it: the
     * action's values, then the request's prefixed parameters, are set on the
     * command, and the request itself as its "request" attribute.
     * @return the command, or null when the request has no known command id
     */
    public DynamicAttributeCommandInterface getExecutableCommand(HttpServletRequest request) {
        if (request == null) {
            return null;
        }
        String commandId = request.getParameter(COMMAND_ID_PARAMETER);
        if (commandId == null) {
            commandId = request.getParameter(getParameterPrefix() + COMMAND_ID_PARAMETER);
        }
        if (commandId == null) {
            return null;
        }
        HttpAction action = (HttpAction)commandActions.get(commandId);
        if (action == null) {
            return null;
        }
        DynamicAttributeCommandInterface command = action.getCommand();
        if (command == null) {
            return null;
        }
        synchronized (action) {
            String prefix = getParameterPrefix();
            for (Enumeration e = request.getParameterNames(); e.hasMoreElements();) {
                String parameter = (String)e.nextElement();
                if (prefix.length() == 0 || !parameter.startsWith(prefix)) {
                    continue;
                }
                String attributeName = parameter.substring(prefix.length());
                if (attributeName.length() == 0 || COMMAND_ID_PARAMETER.equals(attributeName)) {
                    continue;
                }
                String[] values = request.getParameterValues(parameter);
                if (values != null && values.length > 0) {
                    action.putValue(attributeName, (values.length == 1) ? (Object)values[0] : values);
                }
            }
            action.applyCommandAttributes(command);
        }
        try {
            command.setAttribute("request", request);
        } catch (AttributeSetException ase) {
            // the command doesn't take the request
        }
        return command;
    }

    /**
     * Runs the command of the request's command id (see
     * {@link #getExecutableCommand}) with the response as its "response"
     * attribute, and tells the listeners when it changed the contents.
     * @param out the writer of the response; flushed when the command is done
     */
    public void executeCommand(HttpServletRequest request, HttpServletResponse response, PrintWriter out) {
        DynamicAttributeCommandInterface command = getExecutableCommand(request);
        if (command == null) {
            return;
        }
        try {
            command.setAttribute("response", response);
        } catch (AttributeSetException ase) {
            // the command doesn't take the response
        }
        if (command.isExecutable()) {
            if (command instanceof CompositeDynamicAttributeCommand) {
                if (((CompositeDynamicAttributeCommand)command).apply(null) == CompositeDynamicAttributeCommand.FAILED) {
                    command.undo();
                }
            } else {
                command.execute(null);
            }
        }
        if (command instanceof ContentsChangedInterface) {
            ContentsChangedInterface changed = (ContentsChangedInterface)command;
            if (changed.isContentsChanged()) {
                fireContentsChanged(new ActionProviderEvent(changed.getEventSource(), changed.getEventInfo()));
            }
        }
        if (out != null) {
            out.flush();
        }
    }
}

package com.ralnoro.actionprovider;

import com.ralnoro.commands.DynamicAttributeCommandInterface;
import com.ralnoro.util.SimpleTemplate;

/**
 * An action of a web viewer. It is rendered as a link: its "URL" value is
 * made by the {@link HttpActionProvider} from the URL base (a servlet path to
 * which the command id and the action's values are added as parameters) or
 * from the URL template (with the tokens %CMDID, %APNAME and %DYNAMICATTRS).
 * The request the link sends back runs the action's command.
 */
public class HttpAction extends BaseAction {

    private String urlBase;
    private SimpleTemplate urlTemplate;

    public HttpAction() {
        super();
    }

    public HttpAction(DynamicAttributeCommandInterface command) {
        super(command);
    }

    /** @return the servlet path the action's URL starts with, or null */
    public String getURLBase() {
        return urlBase;
    }

    public void setURLBase(String urlBase) {
        this.urlBase = urlBase;
    }

    /** @return the template the action's URL is made from, or null */
    public SimpleTemplate getURLTemplate() {
        return urlTemplate;
    }

    public void setURLTemplate(SimpleTemplate urlTemplate) {
        this.urlTemplate = urlTemplate;
    }

    /**
     * Copies what is not an attribute (URL base and template) to a copy of
     * this action.
     */
    void copyHttpState(HttpAction target) {
        target.urlBase = urlBase;
        target.urlTemplate = urlTemplate;
    }

    public void reset() {
        super.reset();
        urlBase = null;
        urlTemplate = null;
    }
}

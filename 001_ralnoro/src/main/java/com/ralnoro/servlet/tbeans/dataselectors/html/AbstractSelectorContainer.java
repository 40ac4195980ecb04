/*
 * Writes a selector panel followed by OK and Cancel buttons inside a div, wrapped by default in a
 * form. The panel, the selector model and the action provider can be set in any order: each setter
 * forwards its value to the panel if one is present, and setting the panel passes on the model and
 * provider already held. Writing opens the form with its action and a hidden referring URI, writes
 * the panel and buttons, then closes the form.
 */
package com.ralnoro.servlet.tbeans.dataselectors.html;

import com.ralnoro.actionprovider.HttpActionProvider;
import com.ralnoro.servlet.tbeans.BaseCompositeTransformation;
import com.ralnoro.servlet.tbeans.form.html.Form;
import com.ralnoro.servlet.tbeans.html.Button;
import com.ralnoro.servlet.tbeans.html.RB;
import com.ralnoro.servlet.util.BaseUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

/**
 * A dialog around a {@link SelectorPanel}: the panel, then OK and Cancel
 * buttons, in a form that posts to the action provider (back to the
 * referring page afterwards).
 */
public abstract class AbstractSelectorContainer extends BaseCompositeTransformation {

  /**
   * Keys under which the panel and the two buttons are stored as child components.
   */
  public static final String PANEL = "SELECTORCONTAINER_PANEL";
  public static final String OK_BUTTON = "SELECTORCONTAINER_OK_BUTTON";
  public static final String CANCEL_BUTTON = "SELECTORCONTAINER_CANCEL_BUTTON";

  private SelectorPanel dataSelectorPanel;
  private Object selectorModel;
  private Form formObject;
  private boolean formEnabled = true;
  private HttpActionProvider actionProvider;
  private String referringURI;

  public AbstractSelectorContainer() {
    setComponent(OK_BUTTON, new Button());
    setComponent(CANCEL_BUTTON, new Button());
    // Labels come from the resource bundle for the current locale; setLocaleDependentProperties
    // redoes them when the locale changes.
    setButtonLabels(getLocale());
  }

  private void setButtonLabels(Locale locale) {
    ((Button) getComponent(OK_BUTTON)).setLabel(RB.getStringResource("SelectorContainer.", "ok.txt", locale));
    ((Button) getComponent(CANCEL_BUTTON)).setLabel(RB.getStringResource("SelectorContainer.", "cancel.txt", locale));
  }

  protected void setLocaleDependentProperties(Locale locale) {
    super.setLocaleDependentProperties(locale);
    setButtonLabels(locale);
  }

  public SelectorPanel getDataSelectorPanel() {
    return dataSelectorPanel;
  }

  public void setDataSelectorPanel(SelectorPanel panel) {
    this.dataSelectorPanel = panel;
    setComponent(PANEL, panel);
    // A null panel only clears the component; otherwise the panel receives the model and provider
    // stored earlier.
    if (panel != null) {
      if (selectorModel != null) {
        panel.setSelectorModel(selectorModel);
      }
      if (actionProvider != null) {
        panel.setActionProvider(actionProvider);
      }
    }
  }

  public Object getSelectorModel() {
    return selectorModel;
  }

  public void setSelectorModel(Object model) {
    this.selectorModel = model;
    if (dataSelectorPanel != null) {
      dataSelectorPanel.setSelectorModel(model);
    }
  }

  public HttpActionProvider getActionProvider() {
    return actionProvider;
  }

  public void setActionProvider(HttpActionProvider actionProvider) {
    this.actionProvider = actionProvider;
    if (dataSelectorPanel != null) {
      dataSelectorPanel.setActionProvider(actionProvider);
    }
  }

  public String getReferringURI() {
    return referringURI;
  }

  /** The page to go back to when the dialog is done. */
  public void setReferringURI(String uri) {
    this.referringURI = uri;
  }

  public Form getFormObject() {
    // Built once from the current request and response, then reused until setFormObject replaces
    // it.
    if (formObject == null) {
      formObject = BaseUtil.getDefaultFormObject(this, getRequest(), getResponse());
    }
    return formObject;
  }

  public void setFormObject(Form form) {
    this.formObject = form;
  }

  public boolean isFormEnabled() {
    return formEnabled;
  }

  public void setFormEnabled(boolean enabled) {
    this.formEnabled = enabled;
  }

  /** Gives the OK and Cancel buttons ids derived from the given one. */
  public void setSelectorButtonIds(String id) {
    // For example, the id sel gives sel_ok and sel_cancel.
    getComponent(OK_BUTTON).setId(id + "_ok");
    getComponent(CANCEL_BUTTON).setId(id + "_cancel");
  }

  public void write(PrintWriter out) throws IOException {
    if (!isVisible()) {
      return;
    }
    super.write(out);
    Form form = getFormObject();
    // With the form disabled, no form header, hidden field or footer is written; only the div with
    // the panel and buttons is.
    if (formEnabled) {
      form.setRequest(getRequest());
      // Without a provider or a controller URL, the form keeps whatever action it already has.
      if (actionProvider != null && actionProvider.getControllerURL() != null) {
        form.setAction(actionProvider.getControllerURL());
      }
      form.writeHeader(out);
      // Posted with the form as referringURI, so the page to return to travels with the request.
      if (referringURI != null) {
        com.ralnoro.servlet.tbeans.form.html.Hidden.writeElement(out, null, "referringURI", referringURI, true);
      }
    }
    StringBuilder sb = new StringBuilder("<div");
    appendAttribute(sb, "id", getId());
    sb.append(" class=\"selectorContainer\">");
    out.println(sb);
    if (dataSelectorPanel != null) {
      // The panel gets this container's request and response just before it writes.
      dataSelectorPanel.setRequest(getRequest());
      dataSelectorPanel.setResponse(getResponse());
      dataSelectorPanel.write(out);
    }
    out.print("<div class=\"selectorContainerButtons\">");
    getComponent(OK_BUTTON).write(out);
    out.print(" ");
    getComponent(CANCEL_BUTTON).write(out);
    out.println("</div></div>");
    // The footer closes the form only when the header opened it above.
    if (formEnabled) {
      form.writeFooter(out);
    }
  }
}

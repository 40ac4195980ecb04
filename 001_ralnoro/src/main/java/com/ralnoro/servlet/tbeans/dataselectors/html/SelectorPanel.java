package com.ralnoro.servlet.tbeans.dataselectors.html;

import com.ralnoro.actionprovider.HttpActionProvider;
import com.ralnoro.collection.ContentsChangedEvent;
import com.ralnoro.collection.ContentsChangedListener;
import com.ralnoro.servlet.tbeans.BaseCompositeTransformation;
import com.ralnoro.servlet.tbeans.ComplexStyleInterface;
import com.ralnoro.servlet.tbeans.form.html.Form;
import com.ralnoro.servlet.util.BaseUtil;
import com.ralnoro.servlet.util.JavaScriptIncludeHandler;
import com.ralnoro.servlet.tbeans.StyleMap;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the panels that edit a model (a query, rules, map properties)
 * through an action provider: the panel posts its form to the provider's
 * command and talks to the selector servlet through a hidden frame
 * ("remote scripting") for changes made while it is open. Subclasses lay
 * out their components with a template between
 * {@link #writeSelectorPanelHeader} and {@link #writeSelectorPanelFooter}.
 */
public abstract class SelectorPanel extends BaseCompositeTransformation implements ComplexStyleInterface, ContentsChangedListener {

  private final StyleMap styleMap = new StyleMap();
  private HttpActionProvider actionProvider;
  private Object selectorModel;
  private Form formObject;
  private boolean formEnabled = true;
  private String commandId;

  public SelectorPanel() {
  }

  public Map getStyleMap() {
    return styleMap;
  }

  public HttpActionProvider getActionProvider() {
    return actionProvider;
  }

  public void setActionProvider(HttpActionProvider actionProvider) {
    this.actionProvider = actionProvider;
  }

  public Object getSelectorModel() {
    return selectorModel;
  }

  /** The model the panel edits. */
  public void setSelectorModel(Object selectorModel) {
    this.selectorModel = selectorModel;
  }

  /** The id of the command of the action provider that applies the panel's changes. */
  public String getCommandId() {
    return commandId;
  }

  public void setCommandId(String commandId) {
    this.commandId = commandId;
  }

  /** The form of the panel (made for it on first use). */
  public Form getFormObject() {
    if (formObject == null) {
      formObject = BaseUtil.getDefaultFormObject(this, getRequest(), getResponse());
      if (actionProvider != null && actionProvider.getControllerURL() != null) {
        formObject.setAction(actionProvider.getControllerURL());
      }
    }
    return formObject;
  }

  public void setFormObject(Form formObject) {
    this.formObject = formObject;
  }

  public boolean isFormEnabled() {
    return formEnabled;
  }

  /** Whether the panel writes its own form tags (off when it sits in a container's form). */
  public void setFormEnabled(boolean formEnabled) {
    this.formEnabled = formEnabled;
  }

  /** The name of the hidden frame the remote scripting form posts to. */
  public String getIframeName() {
    return getId() + "_iframe";
  }

  /**
   * Opens the panel: the form (when the panel has its own), the hidden
   * remote scripting frame and the panel's container.
   */
  public void writeSelectorPanelHeader(PrintWriter out) throws IOException {
    JavaScriptIncludeHandler.writeIncludes(out, "SELECTORPANEL", getRequest());
    if (formEnabled) {
      Form form = getFormObject();
      if (form.getRequest() == null) {
        form.setRequest(getRequest());
      }
      form.writeHeader(out);
    }
    StringBuilder sb = new StringBuilder("<iframe");
    appendAttribute(sb, "name", getIframeName());
    appendAttribute(sb, "id", getIframeName());
    sb.append(" style=\"display:none\" src=\"about:blank\"></iframe><div");
    appendAttribute(sb, "id", getId());
    sb.append(getStyleInfo() != null ? getStyleInfo().getAttributes(null) : " class=\"selectorPanel\"");
    sb.append('>');
    out.println(sb);
  }

  /** Closes what {@link #writeSelectorPanelHeader} opened. */
  public void writeSelectorPanelFooter(PrintWriter out) throws IOException {
    out.println("</div>");
    if (formEnabled) {
      getFormObject().writeFooter(out);
    }
  }

  /**
   * Writes the answer to a remote scripting request (into the hidden
   * frame): the base tells the panel's page that the request was done.
   */
  public void writeRemoteScriptCommands(PrintWriter out) throws IOException {
    out.println(JavaScriptIncludeHandler.getStartScript());
    out.println("if (parent && parent.sas_SelectorPanel_remoteDone) parent.sas_SelectorPanel_remoteDone('" + escapeJavaScript(getId()) + "');");
    out.println(JavaScriptIncludeHandler.getEndScript(null));
  }

  /** Nothing to do in the base: subclasses pick up what the change event reports. */
  public void contentsChanged(ContentsChangedEvent event) {
  }
}

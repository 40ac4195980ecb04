package com.ralnoro.servlet.tbeans.form.html;

import java.util.HashMap;

/**
 * A view that can wrap itself in an HTML form, posting its state with
 * additional hidden parameters.
 */
public interface FormViewInterface {

  Form getFormObject();

  void setFormObject(Form form);

  Form getDefaultFormObject();

  boolean isFormEnabled();

  void setFormEnabled(boolean enabled);

  HashMap getAdditionalParameters();

  void setAdditionalParameters(HashMap parameters);

  void setAdditionalParameter(String name, String value);
}

package com.ralnoro.servlet.tbeans.html;

import com.ralnoro.servlet.tbeans.BaseCompositeTransformation;
import com.ralnoro.servlet.tbeans.form.html.ChoiceBox;
import com.ralnoro.servlet.tbeans.form.html.TextEntry;

import java.io.IOException;
import java.io.PrintWriter;

import javax.swing.ComboBoxModel;

/**
 * The palette a {@link DateIntervalPicker} opens: a calendar (weeks) or a
 * list of months or quarters, a year field, their labels and the OK and
 * Cancel buttons. It makes its own list and year field; the picker hands
 * it the rest.
 */
public class DateIntervalPickerPopupWindow extends BaseCompositeTransformation {

  private final String pickerId;

  public DateIntervalPickerPopupWindow(String pickerId) {
    this.pickerId = pickerId;
    setId(pickerId + "_popup");
    ChoiceBox choice = new ChoiceBox();
    choice.setId(pickerId + "_popupChoice");
    setComponent(DateIntervalPicker.CHOICEBOX_COMPONENT, choice);
    TextEntry year = new TextEntry(pickerId + "_popupYear");
    year.setSize(4);
    year.setMaxLength(4);
    year.setText(String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR)));
    setComponent(DateIntervalPicker.YEAR_TEXTENTRY_COMPONENT, year);
  }

  public String getPickerId() {
    return pickerId;
  }

  /** Sets the entries (months, quarters) of the list, when the palette shows one. */
  public void setChoiceModel(ComboBoxModel model) {
    Object choice = getComponent(DateIntervalPicker.CHOICEBOX_COMPONENT);
    if (choice instanceof ChoiceBox) {
      ((ChoiceBox) choice).setModel(model);
    }
  }

  public String getDefaultTemplate() {
    return "<div id=\"%ID\" class=\"pickerPopup dateIntervalPickerPopup\"><table>"
        + "%" + DateIntervalPicker.CALENDAR_COMPONENT + "(\"<tr><td colspan=\"2\">%" + DateIntervalPicker.CALENDAR_COMPONENT + "</td></tr>\")"
        + "%" + DateIntervalPicker.CHOICEBOX_COMPONENT + "(\"<tr><td>%" + DateIntervalPicker.CHOICE_LABEL_COMPONENT + "</td><td>%"
        + DateIntervalPicker.CHOICEBOX_COMPONENT + " %" + DateIntervalPicker.CHOICE_HELP_LABEL_COMPONENT + "</td></tr>\")"
        + "<tr><td>%" + DateIntervalPicker.YEAR_LABEL_COMPONENT + "</td><td>%" + DateIntervalPicker.YEAR_TEXTENTRY_COMPONENT
        + " %" + DateIntervalPicker.YEAR_HELP_LABEL_COMPONENT + "</td></tr>"
        + "<tr><td colspan=\"2\" class=\"pickerPopupButtons\">%" + DateIntervalPicker.DATEINTERVAL_OK_BUTTON + " %"
        + DateIntervalPicker.DATEINTERVAL_CANCEL_BUTTON + "</td></tr></table></div>";
  }

  public void write(PrintWriter out) throws IOException {
    if (!isVisible()) {
      return;
    }
    super.write(out);
    writeTemplate(this, null, out);
  }
}

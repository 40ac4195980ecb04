/*
 * Wraps a date picker's calendar in a div with id "<pickerId>_popup". The calendar arrives as the
 * DatePicker.CALENDAR_COMPONENT component, and the template writes it where that key stands.
 */
package com.ralnoro.servlet.tbeans.html;

import com.ralnoro.servlet.tbeans.BaseCompositeTransformation;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * The palette a {@link DatePicker} opens: its calendar in a pop up layer.
 */
public class DatePickerPopupWindow extends BaseCompositeTransformation {

  private final String pickerId;

  public DatePickerPopupWindow(String pickerId) {
    this.pickerId = pickerId;
    setId(pickerId + "_popup");
  }

  public String getPickerId() {
    return pickerId;
  }

  public String getDefaultTemplate() {
    return "<div id=\"%ID\" class=\"pickerPopup datePickerPopup\">%" + DatePicker.CALENDAR_COMPONENT + "</div>";
  }

  public void write(PrintWriter out) throws IOException {
    if (!isVisible()) {
      return;
    }
    super.write(out);
    writeTemplate(this, null, out);
  }
}

package com.ralnoro.servlet.tbeans.html;

import com.ralnoro.servlet.tbeans.BaseCompositeTransformation;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * The palette a {@link TimePicker} opens: its time chooser with the OK and
 * Cancel buttons in a pop up layer.
 */
public class TimePickerPopupWindow extends BaseCompositeTransformation {

  private final String pickerId;

  public TimePickerPopupWindow(String pickerId) {
    this.pickerId = pickerId;
    setId(pickerId + "_popup");
  }

  public String getPickerId() {
    return pickerId;
  }

  public String getDefaultTemplate() {
    return "<div id=\"%ID\" class=\"pickerPopup timePickerPopup\"><div>%" + TimePicker.TIME_COMPONENT + "</div>"
        + "<div class=\"pickerPopupButtons\">%" + TimePicker.TIME_OK_BUTTON + " %" + TimePicker.TIME_CANCEL_BUTTON + "</div></div>";
  }

  public void write(PrintWriter out) throws IOException {
    if (!isVisible()) {
      return;
    }
    super.write(out);
    writeTemplate(this, null, out);
  }
}

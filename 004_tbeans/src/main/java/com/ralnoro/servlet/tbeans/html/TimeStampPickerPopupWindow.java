package com.ralnoro.servlet.tbeans.html;

import com.ralnoro.servlet.tbeans.BaseCompositeTransformation;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * The palette a {@link TimeStampPicker} opens: its calendar and time chooser
 * with the OK and Cancel buttons in a pop up layer.
 */
public class TimeStampPickerPopupWindow extends BaseCompositeTransformation {

  private final String pickerId;

  public TimeStampPickerPopupWindow(String pickerId) {
    this.pickerId = pickerId;
    setId(pickerId + "_popup");
  }

  public String getPickerId() {
    return pickerId;
  }

  public String getDefaultTemplate() {
    return "<div id=\"%ID\" class=\"pickerPopup timeStampPickerPopup\"><div>%" + TimeStampPicker.TIMESTAMP_COMPONENT + "</div>"
        + "<div class=\"pickerPopupButtons\">%" + TimeStampPicker.TIMESTAMP_OK_BUTTON + " %" + TimeStampPicker.TIMESTAMP_CANCEL_BUTTON
        + "</div></div>";
  }

  public void write(PrintWriter out) throws IOException {
    if (!isVisible()) {
      return;
    }
    super.write(out);
    writeTemplate(this, null, out);
  }
}

/*
 * String keys for the style map of the exception highlighting selector panel. Each constant's
 * value equals its own name, so a key reads the same wherever it is stored or compared.
 */
package com.ralnoro.servlet.tbeans.dataselectors.exceptionhighlighting.html;

/**
 * The style keys of the exception highlighting selector panel.
 */
public interface ExceptionHighlightingSelectorStyleKeysInterface {
  String EHS_LABEL_STYLE = "EHS_LABEL_STYLE";
  String EHS_LIST_STYLE = "EHS_LIST_STYLE";
  String EHS_LIST_EDITOR_STYLE = "EHS_LIST_EDITOR_STYLE";
  String EHS_CHOICEBOX_STYLE = "EHS_CHOICEBOX_STYLE";
  /**
   * Separate keys for the color, font size and font lists let those choice boxes be styled apart
   * from the general choice box key.
   */
  String EHS_COLOR_CHOICEBOX_STYLE = "EHS_COLOR_CHOICEBOX_STYLE";
  String EHS_FONT_SIZE_CHOICEBOX_STYLE = "EHS_FONT_SIZE_CHOICEBOX_STYLE";
  String EHS_FONT_CHOICEBOX_STYLE = "EHS_FONT_CHOICEBOX_STYLE";
  String EHS_COMBO_STYLE = "EHS_COMBO_STYLE";
  String EHS_RADIO_STYLE = "EHS_RADIO_STYLE";
  String EHS_CHECK_STYLE = "EHS_CHECK_STYLE";
  String EHS_TEXT_ENTRY_STYLE = "EHS_TEXT_ENTRY_STYLE";
}

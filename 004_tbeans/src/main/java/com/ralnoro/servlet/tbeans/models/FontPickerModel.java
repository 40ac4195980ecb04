/*
 * Holds the option lists of a font picker as ItemInterface arrays; each default list comes from a
 * constant whose entries use the same string as text and value. The setters store arrays as given,
 * turning null into an empty array, and the getters return the stored arrays without copying them.
 * The automatic choice is a flag plus a value (default "") and a display text (default
 * "Automatic") that has no setter in this class.
 */
package com.ralnoro.servlet.tbeans.models;

/**
 * The choices of a font picker: font names and sizes, foreground and
 * background colors, and an optional "automatic" entry in front of the
 * font names and sizes.
 */
public class FontPickerModel implements java.io.Serializable {

  private static final String[] DEFAULT_FONTS = {"Arial", "Courier New", "Georgia", "Tahoma", "Times New Roman", "Verdana"};
  private static final String[] DEFAULT_SIZES = {"8pt", "9pt", "10pt", "11pt", "12pt", "14pt", "16pt", "18pt", "24pt"};
  /**
   * Both color lists start from this array, but each gets its own Item objects, since items builds
   * a fresh array on every call.
   */
  private static final String[] DEFAULT_COLORS = {"#000000", "#FFFFFF", "#FF0000", "#00FF00", "#0000FF", "#FFFF00", "#FF9900", "#808080"};

  private ItemInterface[] fontNames;
  private ItemInterface[] fontSizes;
  private ItemInterface[] foregroundColors;
  private ItemInterface[] backgroundColors;
  private boolean automaticFontChoice;
  private String automaticFontChoiceValue = "";
  private String automaticFontChoiceText = "Automatic";

  public FontPickerModel() {
    // Filled through the overridable getDefaultFontNames, so a subclass can change the default
    // fonts; the override runs during this constructor, before the subclass's own fields are set.
    fontNames = getDefaultFontNames();
    fontSizes = items(DEFAULT_SIZES);
    foregroundColors = items(DEFAULT_COLORS);
    backgroundColors = items(DEFAULT_COLORS);
  }

  private static ItemInterface[] items(String[] values) {
    ItemInterface[] items = new ItemInterface[values.length];
    for (int i = 0; i < values.length; i++) {
      // Text and value are the same string, for example "12pt".
      items[i] = new Item(values[i], values[i]);
    }
    return items;
  }

  /** The font families offered when no list is set. */
  public ItemInterface[] getDefaultFontNames() {
    return items(DEFAULT_FONTS);
  }

  public ItemInterface[] getFontNames() {
    return fontNames;
  }

  public void setFontNames(ItemInterface[] fontNames) {
    // Null becomes an empty array, so the getter never returns null.
    this.fontNames = fontNames == null ? new ItemInterface[0] : fontNames;
  }

  public ItemInterface[] getFontSizes() {
    return fontSizes;
  }

  public void setFontSizes(ItemInterface[] fontSizes) {
    this.fontSizes = fontSizes == null ? new ItemInterface[0] : fontSizes;
  }

  public ItemInterface[] getForegroundColors() {
    return foregroundColors;
  }

  public void setForegroundColors(ItemInterface[] colors) {
    this.foregroundColors = colors == null ? new ItemInterface[0] : colors;
  }

  public ItemInterface[] getBackgroundColors() {
    return backgroundColors;
  }

  public void setBackgroundColors(ItemInterface[] colors) {
    this.backgroundColors = colors == null ? new ItemInterface[0] : colors;
  }

  public boolean isAutomaticFontChoice() {
    return automaticFontChoice;
  }

  /** Whether an "automatic" entry leads the font name and size lists. */
  public void setAutomaticFontChoice(boolean automatic) {
    this.automaticFontChoice = automatic;
  }

  public String getAutomaticFontChoiceValue() {
    return automaticFontChoiceValue;
  }

  public void setAutomaticFontChoiceValue(String value) {
    this.automaticFontChoiceValue = value;
  }

  public String getAutomaticFontChoiceText() {
    return automaticFontChoiceText;
  }
}

/*
 * Sets up an OLAP map drill-up toolbar action. The constructors set default, inactive and rollover
 * icon file names. initializeActionAttributes then puts those names, a localized name and a
 * localized description on the action along with a MapDrillUpCommand. Only the viewer is
 * registered as a dynamic value, since drilling up needs no click point.
 */
package com.ralnoro.actionprovider.strategies.olap;

import com.ralnoro.actionprovider.BaseAction;
import com.ralnoro.actionprovider.commands.MapDrillUpCommand;
import com.ralnoro.actionprovider.util.dataselector.SelectorActionUtil;

import java.util.Locale;

public class MapDrillUpStrategy extends BaseOLAPModelStrategy
{

  /**
   * Filled in by the constructors; only the rollover image has a setter.
   */
  protected String image = "";
  protected String disabledImage = "";
  protected String rolloverImage = "";
  
  static final String RB_KEY = "OLAPStrategy.";
  
  public MapDrillUpStrategy()
  {
    setSwing(false);
    image = "drill_up_default.gif";
    disabledImage = "drill_up_inactive.gif";
    rolloverImage = "drill_up_rollover.gif";
  }
  public MapDrillUpStrategy(boolean swing,SelectorActionUtil util)
  {
    this.setSwing(swing);
    image = "drill_up_default.gif";
    disabledImage = "drill_up_inactive.gif";
    rolloverImage = "drill_up_rollover.gif";
  }


  protected void initializeActionAttributes(BaseAction action, String areaType,Locale locale)
  {
    action.putValue("model", null);
    action.putValue("mapViewer", null);

    action.getAttributeDescriptor("model").setVisible(false);
    action.getAttributeDescriptor("mapViewer").setVisible(false);
    action.setCommand(new MapDrillUpCommand(getName(locale),isSwing()));

    action.putValue("ShortDescription", getDescription(locale));
    action.putValue("SmallIconName", getImageName());
    // The icon names, the short description and the title are flagged DYNAMIC false. The rollover
    // icon name gets no such flag.
    action.getAttributeDescriptor("SmallIconName").setSupplementalProperty("DYNAMIC",Boolean.FALSE);
    action.putValue("RolloverIconName", getRolloverImage());
    action.putValue("SmallDisabledIconName", getDisabledImageName());
    action.getAttributeDescriptor("SmallDisabledIconName").setSupplementalProperty("DYNAMIC",Boolean.FALSE);

    action.getAttributeDescriptor("ShortDescription").setSupplementalProperty("DYNAMIC",Boolean.FALSE);
    // The title starts null and is marked EXTERNAL.
    action.putValue("title", null);
    action.getAttributeDescriptor("title").setSupplementalProperty("DYNAMIC",Boolean.FALSE);
    action.getAttributeDescriptor("title").setSupplementalProperty("EXTERNAL",Boolean.TRUE);
    action.setReturnStatus(4);
  }

  protected void initialize()
  {
    super.initialize();
    addDynamicValueInfo("mapViewer", null, null);
  }

   public String getName(Locale locale)
  {
    return RB.getStringResource(RB_KEY,"drillUp.txt",locale);
  }

  public String getDescription(Locale locale)
  {
    return com.ralnoro.servlet.tbeans.olapgraphics.html.RB.getStringResource("MapDrillUpStrategy.", "description.txt", locale);

  }
  public String getImageName()
  {
    return image;
  }

  public String getDisabledImageName()
  {
    return disabledImage;
  }

  public String getRolloverImage()
  {
    return rolloverImage;
  }

  public void setRolloverImage(String rolloverImage)
  {
    this.rolloverImage = rolloverImage;
  }

}

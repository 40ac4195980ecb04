/*
 * Shared string constants for HTML export: attribute keys whose values are camelCase forms of
 * their constant names, followed by fixed values such as a charset name and a placeholder.
 */
package com.ralnoro.dataselectors.export;

import com.ralnoro.codepolicy.SASScope;

/**
 * This interface defines contstant values used for the HTMLExport use cases.
 * 
 */
@SASScope("ALL")
public interface HTMLExportCommandsAttributeNames {
   public static final String CSS_URL = "cssURL";
   public static final String CSS_MIME_TYPE = "cssMIMEType";
   public static final String CSS_MEDIA_LIST = "cssMediaList";
   public static final String CSS_TITLE = "cssTitle";
   public static final String CSS_INFO = "cssInfo";
   public static final String STYLE_DEFINITIONS = "styleDefinitions";
   public static final String VIEW_COMPONENT = "viewComponent";

   /**
    * A standard charset name, so it can be passed directly to Java APIs that accept charset names.
    */
   public static final String ENCODING = "UTF-8";
   public static final String MISSING_VALUE = ".";
   public static final String QUERY_CONNECTOR = "HTMLExport_QueryConnector";
   public static final String USE_COMPONENT_LEVEL_DUAL_RESULT_SET_POLICY = "Use_ds";
}

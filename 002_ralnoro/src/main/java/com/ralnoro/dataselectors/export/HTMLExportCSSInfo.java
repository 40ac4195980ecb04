package com.ralnoro.dataselectors.export;

import com.ralnoro.codepolicy.SASScope;

/**
 * This class stores the data related to client-side styling information.
 * The <code>URL</code> of the styles to be used, the <code>MIME type</code> of the resource, 
 * and the <code>media</code> of styles should be used.
 */
@SASScope("ALL")
public class HTMLExportCSSInfo implements HTMLExportCSSInfoInterface {
	
	protected String url;
	protected String type;
	protected String title;
	protected String mediaList;	
		
	/**
	 * Initializes default values to the properties.
	 */
	public HTMLExportCSSInfo() {
		this.type = DEFAULT_MIME_TYPE;
		this.url = DEFAULT_URL;
		this.title = HTMLExportCommandsAttributeNames.MISSING_VALUE;
		this.mediaList = HTMLExportCommandsAttributeNames.MISSING_VALUE;
	}
		
    /**
     * Sets the <code>URL</code> of the styles to be used. 
     * @param url the <code>URL</code> to set; if <code>null</code>, then it is not set.
     */	
	public void setCSSURL(String url) {
		if(url != null)
			this.url = url;
	}	
	
    /**
     * Gets the <code>URL</code> of the styles to be used.
     * @return the <code>URL</code> to be used.
     */	
	public String getCSSURL() {
		// Defaults to DEFAULT_URL, when not specified explicitly.
		return url;
	}
	
    /**
     * Sets the <code>MIME type</code> of styles. 
     * The MIME value is used for the type attribute of the <code>LINK</code> HTML element.
     * @param type the <code>MIME type</code> to set; if <code>null</code>, then it is not set.
     */	
	public void setCSSMIMEType(String type) {
		if(type != null)
			this.type = type;
	}
	
   /**
    * Gets the <code>MIME type</code> of styles. 
    * The MIME value is used for the type attribute of the <code>LINK</code> HTML element.
    * @return the <code>MIME type</code> of styles to be used.
    */	
	public String getCSSMIMEType() {
		// Defaults to DEFAULT_MIME_TYPE.
		return type;
	}
	
    /**
     * Sets the <code>title</code> of the styles. 
     * The title value is used for the title attribute of the <code>LINK</code> HTML element.
     * @param title the <code>title</code> to set; if <code>null</code>, then it is not set.
     */	
	public void setCSSTitle(String title) {
		if(title != null)
			this.title = title;
	}
	
    /**
     * Gets the <code>title</code> of the styles. 
     * The title value is used for the title attribute of the <code>LINK</code> HTML element.
     * @return the <code>title</code> of the styles to be used.
     */	
	public String getCSSTitle() {
		// Defaults to HTMLExportCommandsAttributeNames.MISSING_VALUE.
		return title;
	}
	
    /**
     * Sets the <code>media</code> of styles the styles are optimized for. 
     * The media value is used for the media attribute of the <code>LINK</code> HTML element.
     * @param mediaList the <code>mediaList</code> to set; if <code>null</code>, then it is not set.
     */	
	public void setCSSMediaList(String mediaList) {
		if(mediaList != null)
			this.mediaList = mediaList;
	}
	
   /**
    * Gets the <code>mediaList</code> of styles to be used. 
    * The mediaList value is used for the media attribute of the <code>LINK</code> HTML element.
    * @return the <code>mediaList</code> of the styles to be used.
    */	
	public String getCSSMediaList() {
		// Defaults to HTMLExportCommandsAttributeNames.MISSING_VALUE.
		return mediaList;
	}

}

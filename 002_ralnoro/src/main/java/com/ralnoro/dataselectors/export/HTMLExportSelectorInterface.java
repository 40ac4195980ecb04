package com.ralnoro.dataselectors.export;

import com.ralnoro.codepolicy.SASScope;

@SASScope("ALL")
public interface HTMLExportSelectorInterface {
	/**
	 * Gets an array with the <code>URLs</code> of the styles to be used on export.
	 * @return an array with the <code>URLs</code> of the styles to be used.
	 */	
	public String[] getCssURL();
	
	/**
	 * Sets an array with the <code>URLs</code> of the styles to be used on export.
	 * @param url array with the <code>URLs</code> to set; if <code>null</code> then it is not set.
	 */	
	public void setCssURL(String[] url);
	

	/**
	 * Gets an array with the <code>MIME type</code> of the styles to be used on export. 
	 * The MIME value is used for the type attribute of the <code>LINK</code> HTML element.
	 * @return an array with the <code>MIME types</code> of the styles to be used.
	 */	
	public String[] getCssMIMEType();
	
	/**
	 * Sets an array with the <code>MIME type</code> of the styles to be used on export. 
	 * The MIME value is used for the type attribute of the <code>LINK</code> HTML element.
	 * @param mimeType array with the <code>MIME types</code> to set; if <code>null</code>, then it is not set.
	 */	
	public void setCssMIMEType(String[] mimeType);
	
	/**
	 * Gets an array with the <code>media</code> of the styles to be used on export. 
	 * The media value is used for the media attribute of the <code>LINK</code> HTML element.
	 * @return an array with the <code>MediaLists</code> of the styles to be used.
	 */	
	public String[] getCssMediaList();
	
    /**
     * Sets an array with the <code>media</code> of the styles to be used on export.
     * The media value is used for the media attribute of the <code>LINK</code> HTML element.
     * @param mediaList array with the <code>mediaLists</code> to set; if <code>null</code>, then it is not set.
     */	
	public void setCssMediaList(String[] mediaList);
	
	
	/**
	 * Gets an array with the <code>title</code> of the styles to be used on export.
	 * The title value is used for the title attribute of the <code>LINK</code> HTML element.
	 * @return an array with the <code>titles</code> of the styles to be used.
	 */	
	public String[] getCssTitle();
	
    /**
     * Sets an array with the <code>title</code> of the styles to be used on export.
     * The title value is used for the title attribute of the <code>LINK</code> HTML element.
	 * @param title array with the <code>titles</code> to set; if <code>null</code>, then it is not set.
	 */	
	public void setCssTitle(String[] title);
	
	/**
	 * Packages all the client-side styling information into one object.
	 * @return array that holds the CSS information.
	 */
	public HTMLExportCSSInfoInterface[] getCSSInfo();

}

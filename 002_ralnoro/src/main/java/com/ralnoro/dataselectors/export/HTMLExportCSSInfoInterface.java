package com.ralnoro.dataselectors.export;

import com.ralnoro.codepolicy.SASScope;

/**
 * This interface describes the data related to client-side styling information.
 * The <code>URL</code> of the styles to be used, the <code>MIME type</code> of the resource, 
 * and the <code>media</code> of styles should be used.
 */
@SASScope("ALL")
public interface HTMLExportCSSInfoInterface {

	public static final String DEFAULT_MIME_TYPE = "text/css";
	public static final String DEFAULT_URL = "/styles/sasComponents_IE_6.css";

	/**
	 * Sets the <code>URL</code> of the styles to be used.
	 * @param url the <code>URL</code> to be set; if <code>null</code>, then it is not set.
	 */
	public void setCSSURL(String url);

	/**
	 * Gets the <code>URL</code> of the styles to be used.
	 * @return the <code>URL</code> of the styles to be used.
	 */
	public String getCSSURL();

	/**
	 * Sets the <code>MIME type</code> of the styles to be used.
	 * The MIME value is used for the type attribute of the <code>LINK</code> HTML element.
	 * @param type the <code>MIME type</code> to be set; if <code>null</code>, then it is not set.
	 */
	public void setCSSMIMEType(String type);

	/**
	 * Gets the <code>MIME type</code> of the styles to be used.
	 * The MIME value is used for the type attribute of the <code>LINK</code> HTML element.
	 * @return the <code>MIME type</code> of the styles to be used.
	 */
	public String getCSSMIMEType();

	/**
	 * Sets the <code>title</code> of the styles.
	 * The title value is used for the title attribute of the <code>LINK</code> HTML element.
	 * @param title the <code>title</code> to be set; if <code>null</code>, then it is not set.
	 */
	public void setCSSTitle(String title);

	/**
	 * Gets the <code>title</code> of the styles.
	 * The title value is used for the title attribute of the <code>LINK</code> HTML element.
	 * @return the <code>title</code> of the styles to be used.
	 */
	public String getCSSTitle();

	/**
	 * Sets the <code>media</code> of the styles to be used.
	 * The mediaList value is used for the media attribute of the <code>LINK</code> HTML element.
	 * @param mediaList the <code>mediaList</code> to be set; if <code>null</code>, then it is not set.
	 */
	public void setCSSMediaList(String mediaList);

	/**
	 * Gets the <code>mediaList</code> of styles to be used.
	 * The mediaList value is used for the media attribute of the <code>LINK</code> HTML element.
	 * @return the <code>mediaList</code> of the styles to be used.
	 */
	public String getCSSMediaList();

}

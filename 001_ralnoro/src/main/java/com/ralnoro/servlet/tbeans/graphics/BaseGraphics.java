package com.ralnoro.servlet.tbeans.graphics;

import com.ralnoro.servlet.tbeans.BaseTransformation;

import java.awt.Dimension;

/**
 * Base of the components shown as an image: the image (a URL, or bytes that
 * are served through the content servlet) and the attributes of its HTML tag.
 * Sizes and spaces of -1 are left out of the tag.
 *
 * @see com.ralnoro.servlet.tbeans.graphics.html.HtmlGraphUtil#write(BaseGraphics, java.io.PrintWriter)
 */
public abstract class BaseGraphics extends BaseTransformation {

  private String image;
  private byte[] byteStream;
  private String contentType = "image/png";
  private String contentDisposition;
  private String contentServletURL = "/StreamContentServlet";
  private boolean disposeContents = true;
  private String alternateText;
  private String alignment;
  private String URL;
  private String target;
  private String useMap;
  private String tableProperties;
  private String tagProlog;
  private String tagEpilog;
  private int width = -1;
  private int height = -1;
  private int horizontalSpace = -1;
  private int verticalSpace = -1;
  private int borderWidth = -1;
  private Dimension imageSize;
  private boolean galleryImageVisible = true;

  /** @return the URL of the image, or null when its bytes are served */
  public String getImage() {
    return image;
  }

  public void setImage(String image) {
    this.image = image;
  }

  /** @return the bytes of the image, served when no image URL is set */
  public byte[] getByteStream() {
    return byteStream;
  }

  public void setByteStream(byte[] bytes) {
    byteStream = bytes;
  }

  public String getContentType() {
    return contentType;
  }

  public void setContentType(String contentType) {
    this.contentType = contentType;
  }

  public String getContentDisposition() {
    return contentDisposition;
  }

  public void setContentDisposition(String contentDisposition) {
    this.contentDisposition = contentDisposition;
  }

  /** @return the path (after the context path) of the servlet that serves the bytes */
  public String getContentServletURL() {
    return contentServletURL;
  }

  public void setContentServletURL(String url) {
    contentServletURL = url;
  }

  /** @return whether the content servlet drops the bytes once served */
  public boolean isDisposeContents() {
    return disposeContents;
  }

  public void setDisposeContents(boolean b) {
    disposeContents = b;
  }

  public String getAlternateText() {
    return alternateText;
  }

  public void setAlternateText(String text) {
    alternateText = text;
  }

  public String getAlignment() {
    return alignment;
  }

  public void setAlignment(String alignment) {
    this.alignment = alignment;
  }

  /** @return the URL the image links to, or null */
  public String getURL() {
    return URL;
  }

  public void setURL(String url) {
    URL = url;
  }

  public String getTarget() {
    return target;
  }

  public void setTarget(String target) {
    this.target = target;
  }

  /** @return the name of the image map of the image, or null */
  public String getUseMap() {
    return useMap;
  }

  public void setUseMap(String useMap) {
    this.useMap = useMap;
  }

  /** @return attributes of the table around the image, or null */
  public String getTableProperties() {
    return tableProperties;
  }

  public void setTableProperties(String properties) {
    tableProperties = properties;
  }

  public String getTagProlog() {
    return tagProlog;
  }

  public void setTagProlog(String prolog) {
    tagProlog = prolog;
  }

  public String getTagEpilog() {
    return tagEpilog;
  }

  public void setTagEpilog(String epilog) {
    tagEpilog = epilog;
  }

  public int getWidth() {
    return width;
  }

  public void setWidth(int width) {
    this.width = width;
  }

  public int getHeight() {
    return height;
  }

  public void setHeight(int height) {
    this.height = height;
  }

  public int getHorizontalSpace() {
    return horizontalSpace;
  }

  public void setHorizontalSpace(int space) {
    horizontalSpace = space;
  }

  public int getVerticalSpace() {
    return verticalSpace;
  }

  public void setVerticalSpace(int space) {
    verticalSpace = space;
  }

  public int getBorderWidth() {
    return borderWidth;
  }

  public void setBorderWidth(int borderWidth) {
    this.borderWidth = borderWidth;
  }

  /** @return the size the image has when no width or height is set, or null */
  public Dimension getImageSize() {
    return imageSize;
  }

  public void setImageSize(Dimension size) {
    imageSize = size;
  }

  /** @return false to ask the browser not to offer its image toolbar */
  public boolean isGalleryImageVisible() {
    return galleryImageVisible;
  }

  public void setGalleryImageVisible(boolean b) {
    galleryImageVisible = b;
  }
}

package com.ralnoro.net;

/**
 * An object that loads its content through a resource locator.
 */
public interface ResourceConsumerInterface
{
    /**
     * The locator through which this object loads its content.
     */
    ResourceLocatorInterface getResourceLocator();

    void setResourceLocator(ResourceLocatorInterface locator);
}

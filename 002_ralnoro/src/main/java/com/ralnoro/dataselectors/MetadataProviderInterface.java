/*
 * Hands callers a MetadataInterface object from the OLAP storage package.
 */
package com.ralnoro.dataselectors;

import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.storage.olap.MetadataInterface;

@SASScope("ALL")
public interface MetadataProviderInterface {

    MetadataInterface getMetadata();
}

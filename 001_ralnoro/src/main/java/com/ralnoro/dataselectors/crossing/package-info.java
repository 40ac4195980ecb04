/**
 * Annotates this package with code set "sas.platform" and scope "ALL".
 */
@CodeSet("sas.platform")
@SASScope("ALL")
package com.ralnoro.dataselectors.crossing;

import com.ralnoro.codepolicy.CodeSet;
import com.ralnoro.codepolicy.SASScope;

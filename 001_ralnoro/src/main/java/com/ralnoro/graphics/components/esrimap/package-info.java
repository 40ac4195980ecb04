/**
 * Annotates this package with code set "sas.platform" and scope "ALL".
 */
@CodeSet("sas.platform")
@SASScope("ALL")
package com.ralnoro.graphics.components.esrimap;

import com.ralnoro.codepolicy.CodeSet;
import com.ralnoro.codepolicy.SASScope;

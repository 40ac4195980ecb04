/**
 * Applies the CodeSet and SASScope code-policy annotations to this package.
 */
@CodeSet("sas.platform")
@SASScope("ALL")
package com.ralnoro.servlet.tbeans.dataselectors.customizer.html;

import com.ralnoro.codepolicy.CodeSet;
import com.ralnoro.codepolicy.SASScope;

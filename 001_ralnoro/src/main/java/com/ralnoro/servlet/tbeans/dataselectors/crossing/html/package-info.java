/**
 * Package annotations that assign this package's code set and scope.
 */
@CodeSet("sas.platform")
@SASScope("ALL")
package com.ralnoro.servlet.tbeans.dataselectors.crossing.html;

import com.ralnoro.codepolicy.CodeSet;
import com.ralnoro.codepolicy.SASScope;

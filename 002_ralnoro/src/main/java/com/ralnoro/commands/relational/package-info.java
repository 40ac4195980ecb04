/**
 * Marks the relational commands package with a platform code set and an all scope.
 */
@CodeSet("sas.platform")
@SASScope("ALL")
package com.ralnoro.commands.relational;

import com.ralnoro.codepolicy.CodeSet;
import com.ralnoro.codepolicy.SASScope;

/**
 * Tags the commands package with CodeSet "sas.platform" and SASScope "ALL" annotations.
 */
@CodeSet("sas.platform")
@SASScope("ALL")
package com.ralnoro.actionprovider.commands;

import com.ralnoro.codepolicy.CodeSet;
import com.ralnoro.codepolicy.SASScope;

/**
 * Marks the whole export package with code-set, scope and change-status annotations.
 */
@CodeSet("sas.platform")
@SASScope("ALL")
@SubjectToChange
package com.ralnoro.dataselectors.export;

import com.ralnoro.codepolicy.CodeSet;
import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.codepolicy.SubjectToChange;

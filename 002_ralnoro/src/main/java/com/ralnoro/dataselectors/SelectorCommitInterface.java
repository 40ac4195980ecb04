/*
 * Commit contract whose commit returns an untyped Map. It also offers an untyped properties bean
 * and a shared EXCEPTION_OCCURRED string constant.
 */
package com.ralnoro.dataselectors;

import com.ralnoro.codepolicy.SASScope;

import java.util.Map;

@SASScope("ALL")
public interface SelectorCommitInterface {

    public static final String  EXCEPTION_OCCURRED = "EXCEPTION_OCCURRED";

    public Map               commit();

    public Object            getPropertiesBean();
}

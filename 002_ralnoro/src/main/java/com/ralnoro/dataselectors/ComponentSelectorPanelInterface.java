/*
 * Adds to the component flag two form names, the containing form and its remote scripting form.
 * Each name has its own setter and getter.
 */
package com.ralnoro.dataselectors;

import com.ralnoro.codepolicy.SASScope;

@SASScope("ALL")
public interface	ComponentSelectorPanelInterface extends ComponentSelectorInterface {

    public void setContainerFormName(String containerFormName);

    public String getContainerFormName();

    public void setContainerRemoteScriptingFormName(String remoteContainerFormName);

    public String getContainerRemoteScriptingFormName();

}

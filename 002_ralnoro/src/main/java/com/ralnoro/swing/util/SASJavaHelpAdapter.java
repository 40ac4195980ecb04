package com.ralnoro.swing.util;

import com.ralnoro.codepolicy.SASScope;

import java.util.Locale;

@SASScope
public class SASJavaHelpAdapter extends SASJavaHelp implements SASHelp {
    /**
     * Creates a default HelpBroker object
     * and clears the path variables.
     */
    public SASJavaHelpAdapter() {
        this(null);
    }

    /**
     * Creates a default HelpBroker object
     * and clears the path variables.
     * 
     * @param docProduct abbreviation for the name of the product for
     * which the help documentation is being made
     */
    public SASJavaHelpAdapter(String docProduct) {
        this(docProduct, Locale.getDefault());
    }

    /**
     * Sets product abbreviation name
     * and Locale.
     * 
     * @param docProduct abbreviation for the name of the product for
     * which the help documentation is being made
     * @param appLocale the application's character set Locale
     */
    public SASJavaHelpAdapter(String docProduct, Locale appLocale) {
        super(docProduct, appLocale, null, false);
    }

    @Override
    public boolean isDocProductValid(String docProduct) {
        return getHelpSet(docProduct) != null;
    }
}

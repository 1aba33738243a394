/*
 * Shared string constants; PREF_NAME names the preferences file opened by JGSharedPreferences.
 */
package com.syrotro.tphone.jg;

public class JGConst {
    public final static String JG_APP_KEY = "JG_APP_KEY";

    public final static String PREF_NAME = "DIGITAL_PRE";
}

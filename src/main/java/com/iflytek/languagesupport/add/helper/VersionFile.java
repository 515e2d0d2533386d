/*
 * Two int version numbers, both set to 1.
 */
package com.iflytek.languagesupport.add.helper;

public class VersionFile {
    //引导页的版本号
    public static final int MAIN_HOME_GUIDE_VERSIONCODE = 1;
    public static final int ADVERTISEMENT_GUIDE_VERSIONCODE = 1;
}

/*
 * Holds version-check data as strings, so compare flag as text, for example "1". There are no
 * setters.
 */
package com.iflytek.languagesupport.update;

/**
 * 版本检查接口的data：flag为1表示无需更新
 */
public class UpdateInfo {
    private String flag;
    private String version;
    private String path;

    public String getFlag() {
        return flag;
    }

    public String getVersion() {
        return version;
    }

    public String getPath() {
        return path;
    }
}

/*
 * A callback with empty default bodies, so a subclass overrides only the connect or disconnect
 * hook it needs.
 */
package com.iflytek.languagesupport.add.helper;

import com.iflytek.languagesupport.add.utils.NetUtils;

public class NetChangeObserver {

    /**
     * 网络连接
     */
    public void onNetConnected(NetUtils.NetType type){};

    /**
     * 网络没有连接的时候调用
     */
    public void onNetDisConnect(){};
}

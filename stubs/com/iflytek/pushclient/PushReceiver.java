/*
 * Stand-in for the push SDK's receiver base class (the push service can't be had here). It turns
 * the service's broadcasts into callbacks: RECEIVE with a method (bind, unbind, tags, state),
 * MESSAGE and a notification CLICK.
 */
package com.iflytek.pushclient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.iflytek.pushclient.data.PushConstants;

public abstract class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (PushConstants.ACTION_RECEIVE.equals(action)) {
            String method = intent.getStringExtra("method");
            String did = intent.getStringExtra("did");
            String appId = intent.getStringExtra("appId");
            int errorCode = intent.getIntExtra("errorCode", 0);
            if ("method_bind".equals(method)) {
                onBind(context, did, appId, errorCode);
            } else if ("method_unbind".equals(method)) {
                onUnBind(context, did, appId, errorCode);
            } else if ("method_tags".equals(method)) {
                onTags(context, intent.getStringExtra("tags"), intent.getStringExtra("tagResult"), errorCode);
            } else if ("method_state".equals(method)) {
                onStateChanged(context, intent.getIntExtra("state", 0));
            }
        } else if (PushConstants.ACTION_MESSAGE.equals(action)) {
            byte[] content = intent.getByteArrayExtra("content");
            onMessage(context, intent.getStringExtra("msgId"), content == null ? new byte[0] : content);
        } else if (PushConstants.ACTION_NOTIFICATION_CLICK.equals(action)) {
            onClickNotification(context, intent.getStringExtra("msgId"), intent.getStringExtra("title"),
                    intent.getStringExtra("content"), intent.getStringExtra("extraContent"));
        }
    }

    protected abstract void onBind(Context context, String did, String appId, int errorCode);

    protected abstract void onUnBind(Context context, String did, String appId, int errorCode);

    protected abstract void onMessage(Context context, String msgId, byte[] content);

    protected abstract void onClickNotification(Context context, String messageId, String title,
                                                String content, String extraContent);

    protected abstract void onStateChanged(Context context, int state);

    protected abstract void onTags(Context context, String tags, String tagResult, int errorCode);
}

/*
 * Stand-in for the push SDK's registration receiver, the component PushManager's METHOD
 * broadcasts name. It answers method_bind with the device id it keeps (made once, then reused)
 * and method_unbind, as RECEIVE broadcasts to the app's package.
 */
package com.iflytek.pushclient.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.iflytek.pushclient.b.h;
import com.iflytek.pushclient.data.PushConstants;

import java.util.UUID;

public class RegistrationReceiver extends BroadcastReceiver {

    private static final String KEY_DID = "com.iflytek.pushclient.did";

    @Override
    public void onReceive(Context context, Intent intent) {
        String method = intent.getStringExtra("method");
        if (!"method_bind".equals(method) && !"method_unbind".equals(method)) {
            return;
        }
        h store = h.a(context);
        String did = store.b(KEY_DID, "");
        if (TextUtils.isEmpty(did)) {
            did = UUID.randomUUID().toString().replace("-", "");
            store.c(KEY_DID, did);
        }
        Intent answer = new Intent(PushConstants.ACTION_RECEIVE);
        answer.setPackage(context.getPackageName());
        answer.putExtra("method", method);
        answer.putExtra("did", did);
        answer.putExtra("appId", store.b("appId", ""));
        answer.putExtra("errorCode", 0);
        context.sendBroadcast(answer);
    }
}

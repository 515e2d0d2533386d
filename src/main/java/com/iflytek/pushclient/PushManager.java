/*
 * Static front end for the push client. Most calls check their inputs, put a request into an
 * intent with a "method" extra and broadcast it; on Android O and later the intent is addressed
 * explicitly to the app's own RegistrationReceiver. startWork stores the app id in the static
 * APPID field, starts PushService and sends the bind request. The tag, preset-tag, push-time,
 * silent-time and acknowledgement calls return early while APPID is empty, so startWork must run
 * first in the process. A few setters write process-wide static fields or values through the
 * object from h.a() instead of broadcasting.
 */
package com.iflytek.pushclient;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.iflytek.pushclient.a.c.a;
import com.iflytek.pushclient.a.i.g;
import com.iflytek.pushclient.a.j.f;
import com.iflytek.pushclient.b.h;
import com.iflytek.pushclient.b.i;
import com.iflytek.pushclient.b.k;
import com.iflytek.pushclient.b.l;
import com.iflytek.pushclient.data.PushConstants;
import com.iflytek.pushclient.manager.PushService;
import com.iflytek.pushclient.notification.NotificationBuilder;
import com.iflytek.pushclient.notification.PushNotificationBuilder;
import com.iflytek.sunflower.FlowerCollector;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * iFLYTEK PUSH Client - PUSH服务管理器
 *
 */
public final class PushManager
{
	/**
	 * Process-wide and empty until a startWork call assigns it; tag, push-time, silent-time and
	 * acknowledgement calls are dropped while it is empty.
	 */
	public static String APPID = "";
	
	/**
	 * 获取版本号
	 * @return 版本号，获取不到时为空字符串
	 */
	public static String getVersion(Context ctx)
	{
		// When the no-argument lookup gives null, the context overload is used instead; each link
		// of info.b().c() is null-checked before the version is read.
		a info = a.a();
		if(info==null)
		{
			info = a.a(ctx);
		}
		String version="";
		if(info.b() != null && info.b().c() != null)
		{
			version = info.b().c().a();
		}
		return version;
	}
	
	public static boolean isPushEnabled(Context ctx)
	{
		return k.a(ctx);
	}
	
	/**
	 * A null context or a null or empty appId aborts before APPID changes.
	 */
	@SuppressLint("InlinedApi")
	public static final void startWork(Context ctx, String appId)
	{
		if (ctx==null || TextUtils.isEmpty(appId))
		{
			l.e("PushManager", "appId | context is null");
			return;
		}
		APPID = appId;
		//判断是否是APP首次激活，如果是，需要发一条绑定
		h 
		cfg = h.a();
				  
		if( cfg== null )
		{
			cfg = h.a(ctx);
		}
		// When the key has no stored value, the default makes forceBind true; any stored value
		// makes it false.
		String firstBind = cfg.b("com.iflytek.pushclient.1st_bind_after_install", "");
				  
		boolean isFouceBind = false;
		if(TextUtils.isEmpty(firstBind))
		{
			isFouceBind=true;
		}
		try 
		{
			// The service is started before the bind broadcast is sent.
			startPushService(ctx);
			Intent bindIntent = new Intent("com.iflytek.pushclient.action.METHOD");
			bindIntent.putExtra("method", "method_bind");//发绑定
			bindIntent.putExtra("appId", appId);
			bindIntent.putExtra("forceBind", isFouceBind);
			bindIntent.putExtra("pkgName", ctx.getPackageName());
			bindIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			// The id is saved before broadcasting; the explicit-component step below recurs in
			// every METHOD broadcast in this class.
			PushManager.saveAppId(ctx, appId);
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				bindIntent.setComponent(new ComponentName(ctx.getPackageName(),
						"com.iflytek.pushclient.manager.RegistrationReceiver"));
			}
			ctx.sendBroadcast(bindIntent);
			l.c("PushManager", "startWork && sendBroadCast done");
		} catch (Exception e) {
			l.b("PushManager", "startWork", e);
		}
	}
	/**
	 * The id comes from k.c(ctx) and is written to APPID before the two-argument overload checks
	 * it. A null or empty result therefore leaves APPID empty, and nothing is started.
	 */
	public static final void startWork(Context ctx)
	{
		if( ctx== null )
		{
			l.e("PushManager", "startWork | context is null");
			return;
		}
		String app_id = k.c(ctx);
		APPID = app_id;
		startWork(ctx, app_id);
	}

	/**
	 * Exceptions from startService are caught here, so startWork still sends the bind broadcast
	 * after a failed start.
	 */
	private static void startPushService(Context ctx)
	{
        try {
        	l.a( "PushManager", "startPushService" );             
            
    		Intent push_service = new Intent();
    	    push_service.setClass(ctx, PushService.class);
    	    ctx.startService(push_service);
		} catch (Exception e) {
            l.b( "PushManager", "startPushService error", e );	
		}		
	}
	/**
	 * 保存「AppId」，与已保存的不同时才写入
	 */
	private static void saveAppId(Context ctx, String appId)
	{		
		h cfg =	h.a();
		if( cfg== null )
		{
			cfg = h.a(ctx);
		}
		
        String origin_appId = cfg.b("appId", "");

        if (!i.a(origin_appId, appId)) {
			cfg.a("appId", appId);
		}
	}

    /**
     * The unbind request carries only the package name, with no app id, and it does not change
     * APPID.
     */
    public static final void stopWork(Context ctx)
	{
		if( ctx== null )
		{
			l.e("PushManager", "startWork | context is null");
			return;
		}
        l.a("PushManager", "stopWork");
		try {
			Intent stop = new Intent("com.iflytek.pushclient.action.METHOD");
			stop.putExtra("method", "method_unbind");
			stop.putExtra("pkgName", ctx.getPackageName());
			stop.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				stop.setComponent(new ComponentName(ctx.getPackageName(),
						"com.iflytek.pushclient.manager.RegistrationReceiver"));
			}
			ctx.sendBroadcast(stop);
		} catch (Exception e) {
			l.b("PushManager", "stopWork", e);
		}
	}
	@SuppressWarnings("unused")
	public static void setNoDisturbMode ( Context ctx, int nStartHour, int nStartMin, int nEndHour, int nEndMin )
    {
    }
	@SuppressWarnings("unused")
	public static void setNotificationBuilder( Context ctx, NotificationBuilder notificationBuilder )
    {
    }
	/**
	 * Registers the builder under id 0.
	 */
	public static void setDefaultNotificationBuilder (Context ctx, PushNotificationBuilder pushNotificationBuilder) {
	    setNotificationBuilder(ctx, 0, pushNotificationBuilder);
    }
    /**
     * Unlike the METHOD calls, this uses the BIND_SYNC action and setPackage on every API level,
     * and it carries the builder object itself plus its id. A null context or builder does
     * nothing.
     */
    public static void setNotificationBuilder (Context ctx, int id, PushNotificationBuilder pushNotificationBuilder) {
        if (ctx == null || pushNotificationBuilder == null) {
            return;
        }
        try {
            Intent bindIntent = new Intent("com.iflytek.pushclient.action.BIND_SYNC");
            bindIntent.putExtra("method", "setNotificationBuilder");
            bindIntent.putExtra("pushNotificationBuilder", pushNotificationBuilder);
            bindIntent.putExtra("pkgName", ctx.getPackageName());
            bindIntent.putExtra("notificationBuilderId", id);
            bindIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            bindIntent.setPackage(ctx.getPackageName());
            ctx.sendBroadcast(bindIntent);
        } catch (Exception e) {
            l.b("PushManager", "stopWork", e);
        }
    }

    /**
     * Forwards to FlowerCollector first, then broadcasts method_onresume without a package name or
     * app id.
     */
    public static void onResume(Context context) {
        l.a("PushManager", "handleOnResume");
        FlowerCollector.onResume(context);
        try {
            Intent resume = new Intent("com.iflytek.pushclient.action.METHOD");
            resume.putExtra("method", "method_onresume");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                resume.setComponent(new ComponentName(context.getPackageName(),
                        "com.iflytek.pushclient.manager.RegistrationReceiver"));
            }
            context.sendBroadcast(resume);
        } catch (Exception e) {
            l.b("PushManager", "startWork", e);
        }
    }

    /**
     * Only FlowerCollector is told; no broadcast is sent.
     */
    public static void onPause(Context context){
        FlowerCollector.onPause(context);
    }

	/**
	 * Checks run in this order: context, non-empty tags, the a_4 pattern, then APPID; the first
	 * failure logs and returns. For example, setTags(ctx, "news") broadcasts tags_cmd 1 with
	 * tags_content "news" and type USER_DEFINED.
	 */
	public static void setTags(Context context, String tags)
	{
		if(context == null) {
			l.f("PushManager", "context is null");
			return;
		}

		if(TextUtils.isEmpty(tags)) {
			l.f("PushManager", "tag must not be empty");
			return;
		}

		if(!tags.matches(com.iflytek.pushclient.a.j.h.a_4)) {
			l.f("PushManager", "tag format illegal");
			return;
		}

		if(TextUtils.isEmpty(APPID)) {
			l.f("PushManager", "appId is null");
			return;
		}

		try {
			sendTagsBroadcast(context, APPID, 1, tags, com.iflytek.pushclient.a.j.h.a.USER_DEFINED);
		} catch (Exception e) {
			l.b("PushManager", "setTags", e);
		}
	}

	/**
	 * Sends command 1, as setTags does, but with empty content, so the emptiness and pattern
	 * checks of setTags are not applied.
	 */
	public static void delAllTags(Context context) {
		if(context == null) {
			l.f("PushManager", "context is null");
			return;
		}

		l.b("PushManager", "");

		if(TextUtils.isEmpty(APPID)) {
			l.f("PushManager", "appId is null");
			return;
		}

		try {
			sendTagsBroadcast(context, APPID, 1, "", com.iflytek.pushclient.a.j.h.a.USER_DEFINED);
		} catch (Exception e) {
			l.b("PushManager", "setTags", e);
		}
	}

	/**
	 * Callers use these command codes: 1 from setTags, delAllTags and sendPresetTag, 2 from
	 * delTags, 3 from appendTags. tags_type carries the enum constant's name, such as
	 * "USER_DEFINED" or "PRESET".
	 */
	private static void sendTagsBroadcast(Context context, String appid, int command, String tags, com.iflytek.pushclient.a.j.h.a tagsType) {
		Intent intent = new Intent("com.iflytek.pushclient.action.METHOD");
		intent.putExtra("method", "method_tags");
		intent.putExtra("tags_cmd", command);
		intent.putExtra("tags_content", tags);
		intent.putExtra("tags_type", tagsType.name());
		intent.putExtra("appId", appid);
		intent.putExtra("pkgName", context.getPackageName());
		intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			intent.setComponent(new ComponentName(context.getPackageName(),
					"com.iflytek.pushclient.manager.RegistrationReceiver"));
		}
		context.sendBroadcast(intent);
	}

	/**
	 * Same checks as setTags, but sends command 3.
	 */
	public static void appendTags(Context context, String tags) {
		if(context == null) {
			l.f("PushManager", "context is null");
			return;
		}

		if(TextUtils.isEmpty(tags)) {
			l.f("PushManager", "tag must not be empty");
			return;
		}

		if(!tags.matches(com.iflytek.pushclient.a.j.h.a_4)) {
			l.f("PushManager", "tag format illegal");
			return;
		}

		l.b("PushManager", "");

		if(TextUtils.isEmpty(APPID)) {
			l.f("PushManager", "appId is null");
			return;
		}

		try {
			sendTagsBroadcast(context, APPID, 3, tags, com.iflytek.pushclient.a.j.h.a.USER_DEFINED);
		} catch (Exception e) {
			l.b("PushManager", "appendTags", e);
		}
	}

	/**
	 * Same checks as setTags, but sends command 2.
	 */
	public static void delTags(Context context, String tags) {
		if(context == null) {
			l.f("PushManager", "context is null");
			return;
		}

		if(TextUtils.isEmpty(tags)) {
			l.f("PushManager", "tag must not be empty");
			return;
		}

		if(!tags.matches(com.iflytek.pushclient.a.j.h.a_4)) {
			l.f("PushManager", "tag format illegal");
			return;
		}

		l.b("PushManager", "");

		if(TextUtils.isEmpty(APPID)) {
			l.f("PushManager", "appId is null");
			return;
		}

		try {
			sendTagsBroadcast(context, APPID, 2, tags, com.iflytek.pushclient.a.j.h.a.USER_DEFINED);
		} catch (Exception e) {
			l.b("PushManager", "delTags", e);
		}
	}
	
	private static void sendPresetTag(Context context, String key, String value) {
		// Starts from the JSON built by the a.j.h class. If its text equals the value read for
		// basic_preset_tags, an empty object is used instead, so only the given key is sent.
		// Otherwise the whole object plus the key goes out.
		JSONObject newTags = com.iflytek.pushclient.a.j.h.a(context);
        String oldTags = h.a(context).b("com.iflytek.pushclient.basic_preset_tags", "");
		if (oldTags.equals(newTags.toString())){
			newTags = new JSONObject();
		}
		if(TextUtils.isEmpty(APPID)) {
			return;
		}
		try {
			// putOpt skips only null values, so an empty channel or server string is still
			// included.
			newTags.putOpt(key, value);
			sendTagsBroadcast(context, APPID, 1, newTags.toString(), com.iflytek.pushclient.a.j.h.a.PRESET);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public static void setInstallChannel(Context context, String channel) {
		if(context == null) {
			l.f("PushManager", "context is null");
			return;
		}
		if (TextUtils.isEmpty(channel)){
			channel = "";
		}else if(!channel.matches("[a-zA-Z0-9_\\u4e00-\\u9fa5]{1,40}")) {
			l.f("PushManager", "tag format illegal");
			return;
		}
		l.b("PushManager", "");

		if(TextUtils.isEmpty(APPID)) {
			l.f("PushManager", "appId is null");
			return;
		}

		sendPresetTag(context, "installChannel", channel);
	}
	/**
	 * Same rules as setInstallChannel; the value is sent under the key gameServer.
	 */
	public static void setGameServer(Context context, String server) {
		if(context == null) {
			l.f("PushManager", "context is null");
			return;
		}
		if (TextUtils.isEmpty(server)){
			server = "";
		}else if(!server.matches("[a-zA-Z0-9_\\u4e00-\\u9fa5]{1,40}")) {
			l.f("PushManager", "tag format illegal");
			return;
		}

		l.b("PushManager", "");

		if(TextUtils.isEmpty(APPID)) {
			l.f("PushManager", "appId is null");
			return;
		}

		sendPresetTag(context, "gameServer", server);
	}
	/**
	 * pushtime_set carries the JSON array text from setPushTime, and msg_cache_num carries its
	 * limit.
	 */
	private static void sendPushTime(Context context, String appid, String times, int num) {
		Intent intent = new Intent("com.iflytek.pushclient.action.METHOD");
		intent.putExtra("method", "method_pushtime");
		intent.putExtra("pushtime_set", times);
		intent.putExtra("msg_cache_num", num);
		intent.putExtra("appId", appid);
		intent.putExtra("pkgName", context.getPackageName());
		intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			intent.setComponent(new ComponentName(context.getPackageName(),
					"com.iflytek.pushclient.manager.RegistrationReceiver"));
		}
		context.sendBroadcast(intent);
	}

	/**
	 * slient_time carries the JSON object text built in setSlientTime.
	 */
	private static void sendSlientTime(Context context, String appid, String setStr) {
		Intent intent = new Intent("com.iflytek.pushclient.action.METHOD");
		intent.putExtra("method", "method_slient_time");
		intent.putExtra("slient_time", setStr);
		intent.putExtra("appId", appid);
		intent.putExtra("pkgName", context.getPackageName());
		intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			intent.setComponent(new ComponentName(context.getPackageName(),
					"com.iflytek.pushclient.manager.RegistrationReceiver"));
		}
		context.sendBroadcast(intent);
	}

	/**
	 * Accepts numlimt of -1 or more; APPID must already be set.
	 */
	public static void setPushTime(Context context, List<PushTimeSet> timeList, int numlimt) {

		if(context == null) {
			l.f("PushManager", "context is null");
			return;
		}
		if (numlimt < -1){
			l.f("PushManager", "cachedMsgNum is invalid");
			return;
		}
		if(TextUtils.isEmpty(APPID)) {
			l.f("PushManager", "appId is null");
			return;
		}
		l.b("PushManager", "");
		JSONArray timeSet = new JSONArray();
        // A null or empty list sends "[]".
        if ((timeList==null) || (timeList.size() == 0)) {
        	//pass
		}else {
			ArrayList<Integer> tempAry = new ArrayList<Integer>();
			for (PushTimeSet pt :timeList) {
				// One invalid entry aborts the whole call, and nothing is sent.
				if(!pt.isValid()) {
					l.f("PushManager", "invalid push time " + pt.toJson().toString());
					return;
				}
				// Only the first entry for each day is kept; with days 1, 1 and 3, the array holds
				// the first day-1 entry and the day-3 entry.
				if (!tempAry.contains(pt.getDay())){
					timeSet.put(pt.toJson());
					tempAry.add(pt.getDay());
				}				
			}
		}
        sendPushTime(context, APPID, timeSet.toString(), numlimt);
	}

	/**
	 * A null st is allowed and sends "{}"; an invalid one is logged and nothing is sent.
	 */
	public static void setSlientTime(Context context, SlientTimeSet st) {

		if(context == null) {
			l.f("PushManager", "context is null");
			return;
		}
		if(TextUtils.isEmpty(APPID)) {
			l.f("PushManager", "appId is null");
			return;
		}
			
		if(st != null && !st.isValid()) {
			l.f("PushManager", "invalid slient time " + st.toJson().toString());
			return;
		}
		
		l.b("PushManager", "");
		
		JSONObject timeSet = new JSONObject();
		if(st != null) {
			timeSet = st.toJson();			
		}
		
		sendSlientTime(context, APPID, timeSet.toString());
	}
	/**
	 * 获取设备did
	 * @return did
	 */
	public static String getDid(Context ctx)
	{
		// Unlike the other lookups, this one creates nothing from the context; a null from h.a()
		// returns null. After setDeviceId sets a non-empty id, the vdid key is read instead of
		// did.
		String did = null;
		if( ctx==null )	//入口参数检测
		{
			l.f("PushManager", "context is null");
			return null;
		}
		h
		cfg = h.a();
		if( cfg == null )
		{
			return null;
		}
		if(!TextUtils.isEmpty(PushConstants.deviceId)) {
			did = cfg.a("com.iflytek.pushclient.vdid");
		}else {
			did = cfg.a("com.iflytek.pushclient.did");
		}		
		return did;
	}
	/**
     * 发送「push」的应答消息
     */
	public static void sendAcknowledgement(Context context, String msgId, String msgType) {

		// Checks run in this order: context, msgId, APPID, msgType. The intent carries APPID but
		// no package name.
		if(context == null) {
			l.f("PushManager", "context is null");
			return;
		}

		if(TextUtils.isEmpty(msgId)) {
			l.f("PushManager", "msgId is empty");
			return;
		}

		if(TextUtils.isEmpty(APPID)) {
			l.f("PushManager", "appId is empty");
			return;
		}

		if(TextUtils.isEmpty(msgType)) {
			l.f("PushManager", "msgType is empty");
			return;
		}

		l.b("PushManager", "");

		try {
			Intent ack = new Intent("com.iflytek.pushclient.action.METHOD");
			ack.putExtra("method", "method_msgack");
			ack.putExtra("appId", APPID);
			ack.putExtra("msgId", msgId);
			ack.putExtra("msgType", msgType);
			ack.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				ack.setComponent(new ComponentName(context.getPackageName(),
						"com.iflytek.pushclient.manager.RegistrationReceiver"));
			}
			context.sendBroadcast(ack);
		} catch (Exception e) {
			l.b("PushManager", "stopWork", e);
		}

	}
	/**
	 * 设置心跳等级
	 */
	private static void setHeartRateLevel(int heartRateLevel)
	{
		// Writes the static g.a, so the level applies process-wide.
		g.a = heartRateLevel; 
	}
    /**
     * 设置具体的心跳时间
     */
	public static void setHeartRate(int heartRate, int heartRateLevel, Context context)
	{
		// The level is always applied; the rate is applied only when positive, so for 0 or a
		// negative rate f.a(context) is never reached.
		PushManager.setHeartRateLevel(heartRateLevel);
		if (heartRate > 0)
		{
			f struPara = f.a(context);		
			struPara.a(heartRate);
		}
	}
	
	/**
	 * 设置debug模式
	 */
	public static void setDebugEnable(boolean enable)
	{
		l.a( enable );
	}

	/**
	 * Sends method_break with only the package name, to the same receiver as stopWork.
	 */
	public static void breakDown(Context ctx) {
		if(ctx == null) {
			l.e("PushManager", "breakDown | context is null");
			return;
		}
		l.a("PushManager", "breakDown");
		try {
			Intent breakIntent = new Intent("com.iflytek.pushclient.action.METHOD");
			breakIntent.putExtra("method", "method_break");
			breakIntent.putExtra("pkgName", ctx.getPackageName());
			breakIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				breakIntent.setComponent(new ComponentName(ctx.getPackageName(),
						"com.iflytek.pushclient.manager.RegistrationReceiver"));
			}
			ctx.sendBroadcast(breakIntent);
		} catch (Exception e) {
			l.b("PushManager", "stopWork", e);
		}
	}
	/**
	 * 设置虚拟设备标识
	 */
	public static void setDeviceId(String deviceId)
	{
		// Process-wide; a non-empty value makes getDid read the vdid key.
		PushConstants.deviceId = deviceId;
	}
	/**
	 * Overwrites four keys with "" through c(); exceptions are logged and swallowed. The key
	 * cleared here is "com.iflytek.pushclient.appId", which is distinct from the plain "appId" key
	 * that saveAppId writes.
	 */
	public static void  cleanCaches(Context ctx)
    {
        try
        {
        	h
        	config = h.a();
        	
        	if (config==null)
        	{
        		config=h.a(ctx);
        	}
        		
        	config.c("com.iflytek.pushclient.did", "");
        	config.c("com.iflytek.pushclient.sid", "");
        	config.c("com.iflytek.pushclient.appId", "");
        	config.c("com.iflytek.pushclient.clients", "");
        	l.a("PushManager", "cleanCaches successed");
        }
        catch (Exception ex)
        {
        	l.e("PushManager", "cleanCaches failed");
        }
    }
	
	public static void setIconId (int iconId)
    {
        PushConstants.Icon_ID = iconId;
    }
	
}

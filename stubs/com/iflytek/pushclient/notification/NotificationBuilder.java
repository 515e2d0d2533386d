/*
 * Stand-in for the push SDK's notification builder base type (notifications are the app's own here).
 */
package com.iflytek.pushclient.notification;

import java.io.Serializable;

public abstract class NotificationBuilder implements Serializable {
}

/*
 * Stand-in for the push SDK's default notification builder, handed to the service as an extra.
 */
package com.iflytek.pushclient.notification;

public class PushNotificationBuilder extends NotificationBuilder {
}

// Stand-in for the Xiaomi push SDK's message.
package com.xiaomi.mipush.sdk;

/**
 * Empty, unlike the SDK class, which carries the message content.
 */
public class MiPushMessage {
}

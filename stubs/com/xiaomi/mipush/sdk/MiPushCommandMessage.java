// Stand-in for the Xiaomi push SDK's command result.
package com.xiaomi.mipush.sdk;

/**
 * Empty, unlike the SDK class, which carries the command and result code.
 */
public class MiPushCommandMessage {
}

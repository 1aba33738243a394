// Stand-in for the JPush SDK's command result.
package cn.jpush.android.api;

public class CmdMessage {
}

// Stand-in for the JPush SDK's notification message; the extras are a JSON text.
package cn.jpush.android.api;

public class NotificationMessage {
    public String notificationTitle;
    public String notificationContent;
    public String notificationExtras = "";
}

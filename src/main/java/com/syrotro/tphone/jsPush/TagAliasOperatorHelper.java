/*
 * Each of the four public handlers follows the same path. It builds the shared base object through
 * result, adds the fields for its kind of operation, then hands the object to invoke. invoke reads
 * the callback from the JGGlobal singleton at delivery time, not when the operation was started.
 * So whichever callback is stored when JPush answers receives the result.
 */
package com.syrotro.tphone.jsPush;

import android.content.Context;

import cn.jpush.android.api.JPushMessage;

import com.alibaba.fastjson.JSONObject;
import com.syrotro.tphone.jg.JGGlobal;

/**
 * Passes each asynchronous tag, alias and mobile number result from JPush to the callback that the
 * latest JGPush call stored, as {code, msg, sequence, ...}; with no stored callback it is dropped.
 */
public class TagAliasOperatorHelper {
    private static TagAliasOperatorHelper instance;

    /**
     * Created on the first call and the same instance is returned afterwards. There is no locking
     * around the null check.
     */
    public static TagAliasOperatorHelper getInstance() {
        if (instance == null) {
            instance = new TagAliasOperatorHelper();
        }
        return instance;
    }

    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        JSONObject ret = result(jPushMessage);
        ret.put("tags", jPushMessage.getTags());
        invoke(ret);
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        JSONObject ret = result(jPushMessage);
        ret.put("checkTag", jPushMessage.getCheckTag());
        ret.put("tagCheckStateResult", jPushMessage.getTagCheckStateResult());
        invoke(ret);
    }

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        JSONObject ret = result(jPushMessage);
        ret.put("alias", jPushMessage.getAlias());
        invoke(ret);
    }

    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        JSONObject ret = result(jPushMessage);
        ret.put("mobileNumber", jPushMessage.getMobileNumber());
        invoke(ret);
    }

    /**
     * code is JPush's error code unchanged, and msg is derived from it. For example, code 0 gives
     * "success", and any other value, such as 1, gives "failed". sequence is copied so JS can
     * match a result to the request that produced it.
     */
    private JSONObject result(JPushMessage jPushMessage) {
        JSONObject ret = new JSONObject();
        ret.put("code", jPushMessage.getErrorCode());
        ret.put("msg", jPushMessage.getErrorCode() == 0 ? "success" : "failed");
        ret.put("sequence", jPushMessage.getSequence());
        return ret;
    }

    private void invoke(JSONObject ret) {
        // invoke, not invokeAndKeepAlive, is used here. When no callback is stored, the result
        // object is simply discarded.
        if (JGGlobal.getInstance().uniJSCallback != null) {
            JGGlobal.getInstance().uniJSCallback.invoke(ret);
        }
    }
}

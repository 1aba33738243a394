/*
 * Bridges a uni-app JavaScript layer to the JPush SDK. setupAppkey unregisters the current push
 * token and registers it again under the supplied app key; the other methods set, add, read and
 * delete the device's alias and tags, each tagged with a caller-supplied sequence number. Async
 * methods answer early errors through their callback and then leave it in the JGGlobal singleton,
 * whose uniJSCallback field the registration callbacks read when they fire. Sync methods instead
 * return a JSON object describing the outcome. Every alias and tag method except deleteAliasAsync
 * first checks that JPush holds a non-empty registration ID, so setupAppkey is expected to have
 * run first.
 */
package com.syrotro.tphone.jg;

import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.ups.JPushUPSManager;
import cn.jpush.android.ups.TokenResult;
import cn.jpush.android.ups.UPSRegisterCallBack;
import cn.jpush.android.ups.UPSUnRegisterCallBack;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.HashSet;
import java.util.Set;

/**
 * Every exposed method starts by copying mUniSDKInstance into JGGlobal, so the singleton points at
 * the module instance that served the latest call.
 */
public class JGPush extends UniModule {
    private final String TAG = "JGPush";

    /**
     * Registration runs as a chain: unRegisterToken first, and only its result callback registers
     * the token again with the new key. The caller's callback is stored after the chain has been
     * started, which works because the chain's callbacks read JGGlobal.uniJSCallback when they
     * fire, not when they are built.
     */
    @UniJSMethod(uiThread = true)
    public void setupAppkey(JSONObject options, UniJSCallback uniJSCallback) {
        JGGlobal.getInstance().globalMUniSDKInstance = mUniSDKInstance;
        JGGlobal.getInstance().appKey = options.getString("appKey");
        // createRegisterCallBack never returns null, so this check always passes and unRegisterKey
        // always runs.
        UPSRegisterCallBack upsRegisterCallBack = createRegisterCallBack();
        if(upsRegisterCallBack !=null){
            unRegisterKey(JGGlobal.getInstance().appKey,upsRegisterCallBack);
        }
        // A null callback leaves whatever callback an earlier call stored in JGGlobal, so this
        // registration's result goes to that earlier caller, or nowhere if none was stored.
        if (uniJSCallback != null) {
            JGGlobal.getInstance().uniJSCallback = uniJSCallback;
        } else {
            Toast.makeText(mUniSDKInstance.getContext(), "注册信息返回失败", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the callback handed to registerToken. It reports the SDK's return code as
     * {"msg","code"}: code 0 gives {"msg":"success","code":0}, and code 5 gives
     * {"msg":"failed","code":5}. Nothing is sent when no callback has been stored.
     */
    private UPSRegisterCallBack createRegisterCallBack() {
        return new UPSRegisterCallBack() {
            @Override
            public void onResult(TokenResult tokenResult) {
                if (JGGlobal.getInstance().uniJSCallback != null) {
                    JSONObject ret = new JSONObject();
                    ret.put("msg", tokenResult.getReturnCode() == 0 ? "success" : "failed");
                    ret.put("code", tokenResult.getReturnCode());
                    // Only a successful registration persists the app key under
                    // JGConst.JG_APP_KEY; a failed attempt writes nothing.
                    if (tokenResult.getReturnCode() == 0){
                        JGSharedPreferences.getInstance().save(mUniSDKInstance.getContext(),JGConst.JG_APP_KEY, JGGlobal.getInstance().appKey);
                    }
                    JGGlobal.getInstance().uniJSCallback.invoke(ret);

                }
            }
        };
    }
    /**
     * Registers again once the unregister has reported, whatever its outcome, because the
     * unregister's return code is never inspected.
     */
    private void unRegisterKey(String appKey,UPSRegisterCallBack registerCallBack){
        UPSUnRegisterCallBack unRegisterCallBack = new UPSUnRegisterCallBack() {
            @Override
            public void onResult(TokenResult tokenResult) {
                try {
                    // The token argument is null and the fourth argument an empty string; the
                    // registration outcome is delivered to registerCallBack.
                    JPushUPSManager.registerToken(mUniSDKInstance.getContext(), appKey,null,"",registerCallBack);
                    // Blocks the thread running this callback for two seconds before reading the
                    // registration ID. An ID that is still empty after that is reported as
                    // {"msg":"failed","code":1}, separately from whatever registerCallBack
                    // reports.
                    Thread.sleep(2000);
                    String registrationID = JPushInterface.getRegistrationID(mUniSDKInstance.getContext());
                    if(registrationID.isEmpty()){
                        JSONObject ret = new JSONObject();
                        ret.put("msg", "failed");
                        ret.put("code", 1);
                        JGGlobal.getInstance().uniJSCallback.invoke(ret);
                    }
                }catch (Exception e){
                    // An InterruptedException from the sleep, or an exception from invoking a
                    // missing stored callback, also lands here and is only logged.
                    Log.e(TAG , "注册失败" + e.getMessage());
                }
            }
        };
        // Starts the chain; nothing after this line waits for it.
        JPushUPSManager.unRegisterToken(mUniSDKInstance.getContext(), unRegisterCallBack);
    }

    /**
     * Answers an async call that threw with {"<operation>":"失败：<message>"}, when a callback was
     * passed in.
     */
    private void answerFailure(JSONObject jsonObject, String operation, Exception e, UniJSCallback uniJSCallback) {
        // e.getMessage() may be null, which string concatenation turns into "失败：null".
        jsonObject.put(operation, "失败：" + e.getMessage());
        if (uniJSCallback != null) {
            uniJSCallback.invoke(jsonObject);
        }
    }

    //    异步方法获取极光别名
    @UniJSMethod(uiThread = true)
    public void getAliasAsync(JSONObject options, UniJSCallback uniJSCallback) {
        JGGlobal.getInstance().globalMUniSDKInstance = mUniSDKInstance;
        JSONObject jsonObject = new JSONObject();
        try{
            // "seq" arrives as a string: "7" gives 7. A missing or non-numeric value throws
            // NumberFormatException and is answered through answerFailure, e.g. {"获取别名":"失败：For
            // input string: \"abc\""}.
            int sequence = Integer.parseInt(options.getString("seq"));
            if(JPushInterface.getRegistrationID(mUniSDKInstance.getContext()).isEmpty()){
                jsonObject.put("获取别名","请先注册");
                // If uniJSCallback is null, this invoke throws. The catch then calls
                // answerFailure, which skips its own invoke, and the finally shows the toast
                // instead.
                uniJSCallback.invoke(jsonObject);
            }else {
                // No reply is sent on this path; the callback is only stored by the finally block
                // below.
                JPushInterface.getAlias(mUniSDKInstance.getContext() ,sequence);
            }
        }catch (Exception e){
            Log.e(TAG ,"获取别名，失败：" + e.getMessage());
            answerFailure(jsonObject, "获取别名", e, uniJSCallback);
        }finally {
            // The finally runs on every path, so the callback is stored even after an early "请先注册"
            // or failure reply. Each call replaces the previously stored callback, so only the
            // latest caller's callback stays in JGGlobal.
            if (uniJSCallback != null) {
                JGGlobal.getInstance().uniJSCallback = uniJSCallback;
            } else {
                Toast.makeText(mUniSDKInstance.getContext(), "获取别名信息返回失败", Toast.LENGTH_LONG).show();
            }
        }

    }

    //    异步方法设置极光别名
    @UniJSMethod(uiThread = true)
    public void setAliasAsync(JSONObject options, UniJSCallback uniJSCallback) {
        // Same flow as getAliasAsync, with "alias" read as a string and passed unchanged to
        // setAlias.
        JGGlobal.getInstance().globalMUniSDKInstance = mUniSDKInstance;
        JSONObject jsonObject = new JSONObject();
        try{
            int sequence = Integer.parseInt(options.getString("seq"));
            String alias = options.getString("alias");
            if(JPushInterface.getRegistrationID(mUniSDKInstance.getContext()).isEmpty()){
                jsonObject.put("设置别名","请先注册");
                uniJSCallback.invoke(jsonObject);
            }else{
                JPushInterface.setAlias(mUniSDKInstance.getContext() ,sequence, alias);
            }
        }catch (Exception e){
            Log.e(TAG ,"设置别名，失败" + e.getMessage());
            answerFailure(jsonObject, "设置别名", e, uniJSCallback);
        }finally {
            if (uniJSCallback != null) {
                JGGlobal.getInstance().uniJSCallback = uniJSCallback;
            } else {
                Toast.makeText(mUniSDKInstance.getContext(), "设置别名信息返回失败", Toast.LENGTH_LONG).show();
            }
        }

    }

    //   同步方法设置极光别名
    @UniJSMethod(uiThread = false)
    public JSONObject setAliasSync(JSONObject options) {
        // Runs off the UI thread and returns directly. "成功" is recorded as soon as setAlias
        // returns without throwing, with no wait for any later result. Because the return sits in
        // finally, the object is returned on every path.
        JGGlobal.getInstance().globalMUniSDKInstance = mUniSDKInstance;
        JSONObject jsonObject = new JSONObject();
        try{
            int sequence = Integer.parseInt(options.getString("seq"));
            String alias = options.getString("alias");
            if(JPushInterface.getRegistrationID(mUniSDKInstance.getContext()).isEmpty()){
                jsonObject.put("设置别名","请先注册");
            }else{
                JPushInterface.setAlias(mUniSDKInstance.getContext() ,sequence, alias);
                jsonObject.put("设置别名","成功");
            }
        }catch (Exception e){
            jsonObject.put("设置别名","失败：" + e.getMessage());
        }finally {
            return jsonObject;
        }
    }

    //    异步方法删除极光别名
    @UniJSMethod(uiThread = true)
    public void deleteAliasAsync(JSONObject options, UniJSCallback uniJSCallback) {
        // Unlike the other alias and tag methods, this one makes no registration-ID check before
        // deleteAlias. Only a bad "seq" produces an immediate reply.
        JGGlobal.getInstance().globalMUniSDKInstance = mUniSDKInstance;
        JSONObject jsonObject = new JSONObject();
        try{
            int sequence = Integer.parseInt(options.getString("seq"));
            JPushInterface.deleteAlias(mUniSDKInstance.getContext() , sequence);
        }catch (Exception e){
            Log.e(TAG ,"删除别名，失败：" + e.getMessage());
            answerFailure(jsonObject, "删除别名", e, uniJSCallback);
        }finally {
            if (uniJSCallback != null) {
                JGGlobal.getInstance().uniJSCallback = uniJSCallback;
            } else {
                Toast.makeText(mUniSDKInstance.getContext(), "删除别名信息返回失败", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Sync counterpart of deleteAliasAsync, but with the registration-ID check. It returns "删除别名"
     * mapped to "请先注册", "成功" or "失败：" plus the exception message.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject deleteAliasSync(JSONObject options) {
        JGGlobal.getInstance().globalMUniSDKInstance = mUniSDKInstance;
        JSONObject jsonObject = new JSONObject();
        try{
            int sequence = Integer.parseInt(options.getString("seq"));
            if(JPushInterface.getRegistrationID(mUniSDKInstance.getContext()).isEmpty()){
                jsonObject.put("删除别名","请先注册");
            }else{
                JPushInterface.deleteAlias(mUniSDKInstance.getContext() ,sequence);
                jsonObject.put("删除别名","成功");
            }
        }catch (Exception e){
            jsonObject.put("删除别名","失败：" + e.getMessage());
        }finally {
            return jsonObject;
        }
    }

    //    异步方法适用于标签

//    设定
    @UniJSMethod(uiThread = true)
    public void setTagsAsync(JSONObject options, UniJSCallback uniJSCallback) {
        JGGlobal.getInstance().globalMUniSDKInstance = mUniSDKInstance;
        JSONObject jsonObject = new JSONObject();
        try{
            int sequence = Integer.parseInt(options.getString("seq"));
            // The "tags" array is copied into a String[]. A non-string element makes toArray throw
            // ArrayStoreException, and a missing array fails on null; both end in the catch.
            String[] tags = options.getJSONArray("tags").toArray(new String[0]);
            // The HashSet drops duplicates and order, so ["a","b","a"] reaches setTags as
            // {"a","b"}.
            Set<String> setTags = new HashSet<>();
            for (String tag : tags) {
                setTags.add(tag);
            }
            if(JPushInterface.getRegistrationID(mUniSDKInstance.getContext()).isEmpty()){
                jsonObject.put("设置标签","请先注册");
                uniJSCallback.invoke(jsonObject);
            }else{
                JPushInterface.setTags(mUniSDKInstance.getContext() ,sequence, setTags);
            }
        }catch (Exception e){
            Log.e(TAG ,"设置标签，失败：" + e.getMessage());
            answerFailure(jsonObject, "设置标签", e, uniJSCallback);
        }finally {
            if (uniJSCallback != null) {
                JGGlobal.getInstance().uniJSCallback = uniJSCallback;
            } else {
                Toast.makeText(mUniSDKInstance.getContext(), "设置标签信息返回失败", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Sync version of setTagsAsync with the same tag conversion. "成功" is recorded once setTags
     * returns, and the result is returned from finally on every path.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject setTagsSync(JSONObject options) {
        JGGlobal.getInstance().globalMUniSDKInstance = mUniSDKInstance;
        JSONObject jsonObject = new JSONObject();
        try{
            int sequence = Integer.parseInt(options.getString("seq"));
            String[] tags = options.getJSONArray("tags").toArray(new String[0]);
            Set<String> setTags = new HashSet<>();
            for (String tag : tags) {
                setTags.add(tag);
            }
            if(JPushInterface.getRegistrationID(mUniSDKInstance.getContext()).isEmpty()){
                jsonObject.put("设置标签","请先注册");
            }else{
                JPushInterface.setTags(mUniSDKInstance.getContext() ,sequence, setTags);
                jsonObject.put("设置标签","成功");
            }
        }catch (Exception e){
            jsonObject.put("设置标签","失败：" + e.getMessage());
        }finally {
            return jsonObject;
        }
    }

    //添加
    @UniJSMethod(uiThread = true)
    public void addTagsAsync(JSONObject options, UniJSCallback uniJSCallback) {
        // Same steps as setTagsAsync, including the early reply and the callback storage, but the
        // set goes to addTags under the key "添加标签".
        JGGlobal.getInstance().globalMUniSDKInstance = mUniSDKInstance;
        JSONObject jsonObject = new JSONObject();
        try{
            int sequence = Integer.parseInt(options.getString("seq"));
            String[] tags = options.getJSONArray("tags").toArray(new String[0]);
            Set<String> setTags = new HashSet<>();
            for (String tag : tags) {
                setTags.add(tag);
            }
            if(JPushInterface.getRegistrationID(mUniSDKInstance.getContext()).isEmpty()){
                jsonObject.put("添加标签","请先注册");
                uniJSCallback.invoke(jsonObject);
            }else{
                JPushInterface.addTags(mUniSDKInstance.getContext() ,sequence, setTags);
            }
        }catch (Exception e){
            Log.e(TAG ,"添加标签，失败：" + e.getMessage());
            answerFailure(jsonObject, "添加标签", e, uniJSCallback);
        }finally {
            if (uniJSCallback != null) {
                JGGlobal.getInstance().uniJSCallback = uniJSCallback;
            } else {
                Toast.makeText(mUniSDKInstance.getContext(), "添加标签信息返回失败", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Sync version of addTagsAsync; an empty "tags" array still passes through as an empty set.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject addTagsSync(JSONObject options) {
        JGGlobal.getInstance().globalMUniSDKInstance = mUniSDKInstance;
        JSONObject jsonObject = new JSONObject();
        try{
            int sequence = Integer.parseInt(options.getString("seq"));
            String[] tags = options.getJSONArray("tags").toArray(new String[0]);
            Set<String> setTags = new HashSet<>();
            for (String tag : tags) {
                setTags.add(tag);
            }
            if(JPushInterface.getRegistrationID(mUniSDKInstance.getContext()).isEmpty()){
                jsonObject.put("添加标签","请先注册");
            }else{
                JPushInterface.addTags(mUniSDKInstance.getContext() ,sequence, setTags);
                jsonObject.put("添加标签","成功");
            }
        }catch (Exception e){
            jsonObject.put("添加标签","失败：" + e.getMessage());
        }finally {
            return jsonObject;
        }
    }

    //    获取现有标签
    @UniJSMethod(uiThread = true)
    public void getTagAsync(JSONObject options, UniJSCallback uniJSCallback) {
        // Needs only "seq". The tag list from getAllTags is not returned here; only the callback
        // is stored for later use.
        JGGlobal.getInstance().globalMUniSDKInstance = mUniSDKInstance;
        JSONObject jsonObject = new JSONObject();
        try{
            int sequence = Integer.parseInt(options.getString("seq"));
            if(JPushInterface.getRegistrationID(mUniSDKInstance.getContext()).isEmpty()){
                jsonObject.put("获取标签","请先注册");
                uniJSCallback.invoke(jsonObject);
            }else{
                JPushInterface.getAllTags(mUniSDKInstance.getContext() ,sequence);
            }
        }catch (Exception e){
            Log.e(TAG ,"获取标签，失败：" + e.getMessage());
            answerFailure(jsonObject, "获取标签", e, uniJSCallback);
        }finally {
            if (uniJSCallback != null) {
                JGGlobal.getInstance().uniJSCallback = uniJSCallback;
            } else {
                Toast.makeText(mUniSDKInstance.getContext(), "获取标签信息返回失败", Toast.LENGTH_LONG).show();
            }
        }
    }

    //删除
    @UniJSMethod(uiThread = true)
    public void deleteTagsAsync(JSONObject options, UniJSCallback uniJSCallback) {
        // Same flow as setTagsAsync, ending in deleteTags under the key "删除标签".
        JGGlobal.getInstance().globalMUniSDKInstance = mUniSDKInstance;
        JSONObject jsonObject = new JSONObject();
        try{
            int sequence = Integer.parseInt(options.getString("seq"));
            String[] tags = options.getJSONArray("tags").toArray(new String[0]);
            Set<String> setTags = new HashSet<>();
            for (String tag : tags) {
                setTags.add(tag);
            }
            if(JPushInterface.getRegistrationID(mUniSDKInstance.getContext()).isEmpty()){
                jsonObject.put("删除标签","请先注册");
                uniJSCallback.invoke(jsonObject);
            }else{
                JPushInterface.deleteTags(mUniSDKInstance.getContext() , sequence , setTags);
            }
        }catch (Exception e){
            Log.e(TAG ,"删除标签，失败：" + e.getMessage());
            answerFailure(jsonObject, "删除标签", e, uniJSCallback);
        }finally {
            if (uniJSCallback != null) {
                JGGlobal.getInstance().uniJSCallback = uniJSCallback;
            } else {
                Toast.makeText(mUniSDKInstance.getContext(), "删除标签信息返回失败", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Sync version of deleteTagsAsync. Its outcome keys match the async method, but it never
     * invokes or stores a callback.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject deleteTagsSync(JSONObject options) {
        JGGlobal.getInstance().globalMUniSDKInstance = mUniSDKInstance;
        JSONObject jsonObject = new JSONObject();
        try{
            int sequence = Integer.parseInt(options.getString("seq"));
            String[] tags = options.getJSONArray("tags").toArray(new String[0]);
            Set<String> setTags = new HashSet<>();
            for (String tag : tags) {
                setTags.add(tag);
            }
            if(JPushInterface.getRegistrationID(mUniSDKInstance.getContext()).isEmpty()){
                jsonObject.put("删除标签","请先注册");
            }else{
                JPushInterface.deleteTags(mUniSDKInstance.getContext() ,sequence ,setTags);
                jsonObject.put("删除标签","成功");
            }
        }catch (Exception e){
            jsonObject.put("删除标签","失败：" + e.getMessage());
        }finally {
            return jsonObject;
        }
    }
}

package com.syrotro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.syrotro.ecs.android.framewrok.net.EcsHttpClient;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import io.dcloud.PandoraEntryActivity;
import io.dcloud.feature.uniapp.AbsSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * The start: does the uni-app host's part under Robolectric. It starts the app's main activity,
 * creates each module that assets/dcloud_uniplugins.json registers, and runs the JS calls of the
 * file named by -Dcalls, one a line: {@code <module name> <method> <JSON params>}. It prints what
 * callbacks are invoked with, what sync methods return and the global events fired.
 */
@RunWith(RobolectricTestRunner.class)
public class UniAppHostExample {

    /** A JS callback of either runtime that prints what it is given. */
    static class PrintingCallback implements JSCallback, UniJSCallback {
        @Override
        public void invoke(Object data) {
            System.out.println("  callback: " + JSON.toJSONString(data));
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            System.out.println("  callback (kept alive): " + JSON.toJSONString(data));
        }
    }

    @Test
    public void run() throws Exception {
        // Without this property the test fails at once, before any activity or module is created.
        String calls = System.getProperty("calls");
        if (calls == null) {
            throw new IllegalArgumentException("name the calls file with -Dcalls=<file>");
        }
        // setup() drives the activity through create, start and resume, so modules get a context
        // that is already running.
        Activity activity = Robolectric.buildActivity(PandoraEntryActivity.class).setup().get();
        // This one page instance is shared by all UniModules. It supplies the activity as their
        // context and prints global events instead of sending them to JS.
        AbsSDKInstance page = new AbsSDKInstance() {
            @Override
            public Context getContext() {
                return activity;
            }

            @Override
            public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
                System.out.println("  global event " + eventName + ": " + JSON.toJSONString(params));
            }
        };

        // Keyed by the registered name. If two entries share a name, the later put replaces the
        // earlier module.
        Map<String, Object> modules = new HashMap<>();
        try (InputStream in = activity.getAssets().open("dcloud_uniplugins.json")) {
            JSONObject registry = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            // Expects the shape {nativePlugins:[{plugins:[{name, class}]}]}. Each class needs a
            // public no-argument constructor. Any class that is not a UniModule is cast to
            // WXModule, so a class of neither kind throws ClassCastException.
            for (Object group : registry.getJSONArray("nativePlugins")) {
                for (Object entry : ((JSONObject) group).getJSONArray("plugins")) {
                    JSONObject plugin = (JSONObject) entry;
                    Object module = Class.forName(plugin.getString("class")).getConstructor().newInstance();
                    // UniModules share the page instance above, while each WXModule gets its own
                    // WXSDKInstance on the same activity.
                    if (module instanceof UniModule) {
                        ((UniModule) module).mUniSDKInstance = page;
                    } else {
                        ((WXModule) module).mWXSDKInstance = new WXSDKInstance(activity);
                    }
                    modules.put(plugin.getString("name"), module);
                }
            }
        }

        for (String line : Files.readAllLines(Paths.get(calls), StandardCharsets.UTF_8)) {
            if (line.isBlank()) {
                continue;
            }
            System.out.println("> " + line);
            // The limit of 3 keeps JSON that contains spaces in one piece. For example, "pdf
            // openPDF {filePath:'a b.pdf'}" splits into "pdf", "openPDF" and "{filePath:'a
            // b.pdf'}".
            String[] call = line.trim().split("\\s+", 3);
            Object module = modules.get(call[0]);
            // The ternary skips the method lookup when the module name is unknown, so both cases
            // print the same message.
            Method method = module == null ? null : jsMethod(module, call[1]);
            if (method == null) {
                System.out.println("  no such module or JS method");
                continue;
            }
            // The array is sized to the method's parameter count. The first slot always gets the
            // parsed params, or an empty object when the line has none. The second slot, if
            // present, gets a fresh callback, and any further slots stay null.
            Object[] args = new Object[method.getParameterCount()];
            args[0] = JSON.parseObject(call.length > 2 ? call[2] : "{}");
            if (args.length > 1) {
                args[1] = new PrintingCallback();
            }
            Object result = method.invoke(module, args);
            // Only synchronous methods have a non-void return type, so only their results are
            // printed.
            if (method.getReturnType() != void.class) {
                System.out.println("  returns: " + JSON.toJSONString(result));
            }
            // Waiting here keeps each call's asynchronous output ahead of the next line's echo.
            settle();
        }
    }

    /**
     * Scans public methods, including inherited ones, and returns the first with a matching name
     * and either runtime's JS annotation. getMethods has no defined order, so with overloads the
     * one picked is not fixed.
     */
    private static Method jsMethod(Object module, String name) {
        for (Method method : module.getClass().getMethods()) {
            if (method.getName().equals(name)
                    && (method.isAnnotationPresent(UniJSMethod.class) || method.isAnnotationPresent(JSMethod.class))) {
                return method;
            }
        }
        return null;
    }

    /** Lets the main looper, the HTTP calls and the modules' own threads finish, 10 s at most. */
    private static void settle() throws InterruptedException {
        // The do-while always idles the looper twice around a 50 ms sleep, even when nothing is
        // busy. When the 10 s limit passes, it simply stops waiting without raising an error.
        long end = System.currentTimeMillis() + 10_000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        } while (busy() && System.currentTimeMillis() < end);
    }

    /**
     * Reports busy while the shared OkHttp client has running calls, or while any other thread has
     * a frame from com.syrotro. or cn.jpush. anywhere on its stack.
     */
    private static boolean busy() {
        if (EcsHttpClient.okHttpClient.dispatcher().runningCallsCount() > 0) {
            return true;
        }
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            // The current thread is running this class, which is itself under com.syrotro., so
            // counting it would make busy always true and every call would wait the full 10 s.
            if (thread.getKey() == Thread.currentThread()) {
                continue;
            }
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().startsWith("com.syrotro.") || frame.getClassName().startsWith("cn.jpush.")) {
                    return true;
                }
            }
        }
        return false;
    }
}

/*
 * Lazily created process-wide holder for an SDK instance, app key and JS callback; the push
 * receiver reads the SDK instance to fire events.
 */
package com.syrotro.tphone.jg;

import io.dcloud.feature.uniapp.AbsSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

public class JGGlobal {
    private static JGGlobal instance;

    public AbsSDKInstance globalMUniSDKInstance;
    public String appKey ;
    public UniJSCallback uniJSCallback ;

    public static JGGlobal getInstance(){
        if(instance == null){
            instance = new JGGlobal();
        }
        return instance;
    }
}

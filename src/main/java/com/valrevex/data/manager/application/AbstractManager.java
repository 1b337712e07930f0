/*
 * Base class holding a remote service URL and an Android Context; all subclasses share one static
 * Hessian proxy factory.
 */
package com.valrevex.data.manager.application;

import android.content.Context;
import android.util.Log;

import com.caucho.hessian.client.HessianProxyFactory;

public class AbstractManager {

    private static final String TAG = "AbstractManager";     
    
    protected String remoteUrl;
    protected Context ctx;
     
    /**
     * Built once at class load with overloaded-method support and a read timeout, so every
     * subclass proxy uses these settings.
     */
    protected static HessianProxyFactory proxyFactory = new HessianProxyFactory(AbstractManager.class.getClassLoader());
    static {
        proxyFactory.setOverloadEnabled(true);
        //10 seconds to finish reading
        proxyFactory.setReadTimeout(1000*10);
        Log.i(TAG, "created hessian proxy factory");
    }

    protected AbstractManager(String remoteUrlStr, Context ctx) {
        this.remoteUrl = remoteUrlStr;
        Log.d(TAG, "remoteUrl=" + remoteUrl);
        this.ctx = ctx;
    }
}

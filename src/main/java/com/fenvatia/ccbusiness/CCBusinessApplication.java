/*
 * Application object that seeds a default company preference at startup and lazily binds to an
 * external service, caching the binder interface from the connect callback until the disconnect
 * callback clears it.
 */
package com.fenvatia.ccbusiness;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.fenvatia.ccbusiness.utils.StringUtil;
import com.fenvatia.ccbusiness.utils.Utils;
import com.fenvatia.ccplus.service.ICCPlusServiceBinder;

public class CCBusinessApplication extends Application implements ServiceConnection {
    private ICCPlusServiceBinder iccPlusServiceBinder;

    @Override
    public void onCreate() {
        super.onCreate();
        // The default is written only when the stored value is empty, so a company chosen earlier
        // survives every restart.
        if (StringUtil.isEmpty(Utils.getPreference(this, Utils.COMPANY))) {
            Utils.setPreference(this, Utils.COMPANY, "anta");
        }
    }

    @Override // android.content.ServiceConnection
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // Wraps the raw binder in the typed interface that getIccPlusServiceBinder hands out.
        this.iccPlusServiceBinder = ICCPlusServiceBinder.Stub.asInterface(iBinder);
    }

    @Override // android.content.ServiceConnection
    public void onServiceDisconnected(ComponentName componentName) {
        // Clearing the field makes the next getter call start a new bind.
        this.iccPlusServiceBinder = null;
    }

    public ICCPlusServiceBinder getIccPlusServiceBinder() {
        if (this.iccPlusServiceBinder == null) {
            // Binding completes asynchronously, so the first call after a disconnect still returns
            // null; the binder appears only after onServiceConnected runs.
            bindService(new Intent("com.fenvatia.ccplus.service").setPackage("com.fenvatia.ccplus"), this,
                    BIND_AUTO_CREATE);
        }
        return this.iccPlusServiceBinder;
    }
}

// Stand-in for com.google.android.gms.common.internal.GmsClient (Play services): base of a client
// bound to a Play services service.
package com.google.android.gms.common.internal;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public abstract class GmsClient {
    private final ClientSettings settings;

    /**
     * Keeps only the settings and ignores the other arguments, unlike Play services, which uses
     * them to connect to the service.
     */
    protected GmsClient(Context context, Looper looper, int serviceId, ClientSettings settings,
                        GoogleApiClient.ConnectionCallbacks connectedListener,
                        GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
        this.settings = settings;
    }

    protected abstract String getServiceDescriptor();

    protected abstract String getStartServiceAction();

    public abstract int getMinApkVersion();

    public abstract boolean requiresSignIn();

    protected abstract IInterface createServiceInterface(IBinder binder);

    protected abstract Bundle getGetServiceRequestExtras();

    public final ClientSettings getClientSettings() {
        return settings;
    }
}

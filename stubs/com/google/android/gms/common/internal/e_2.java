// Stand-in for com.google.android.gms.common.internal.GmsClient (Play services): base of a client
// bound to a Play services service. C() = service descriptor, D() = start action, g() = minimum
// apk version, n() = requiresSignIn, s() = createServiceInterface, y() = request extras, g0() = settings.
package com.google.android.gms.common.internal;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.api.d_2;

public abstract class e_2 {
    private final c_2 settings;

    protected e_2(Context context, Looper looper, int serviceId, c_2 settings,
                  d_2.a_2 connectedListener, d_2.b_2 connectionFailedListener) {
        this.settings = settings;
    }

    protected abstract String C();

    protected abstract String D();

    public abstract int g();

    public abstract boolean n();

    protected abstract IInterface s(IBinder binder);

    protected abstract Bundle y();

    public final c_2 g0() {
        return settings;
    }
}

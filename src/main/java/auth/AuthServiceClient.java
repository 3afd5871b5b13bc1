package auth;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.common.api.d_2;
import com.google.android.gms.common.internal.c_2;
import com.google.android.gms.common.internal.e_2;

public final class AuthServiceClient extends e_2 {
    public AuthServiceClient(Context context, Looper looper, c_2 settings, c2.c_2 options, d_2.a_2 connectedListener, d_2.b_2 connectionFailedListener) {
        super(context,looper,16,settings,connectedListener,connectionFailedListener);
        // Only a null options object is accepted; any other value throws NoSuchMethodError.
        if (options != null)
        throw new NoSuchMethodError();
        // Created once, so y() returns the same Bundle on every call.
        extras = new Bundle();
    }

    @Override
    protected final String C() {
        // Must match the descriptor queried in s(), or a binder in this process is never found
        // locally.
        return "com.google.android.gms.auth.api.internal.IAuthService";
    }

    @Override
    protected final String D() {
        return "com.google.android.gms.auth.service.START";
    }    

    @Override
    public final int g() {
        return 12451000;
    }
    
    @Override
    public final boolean n() {
        final c_2 settings = g0();
        return (!TextUtils.isEmpty(settings.b()) && !settings.e(c2.b_2.c).isEmpty());
    }    

    @Override
    protected final IInterface s(IBinder binder) {
        // A null binder yields null instead of a proxy.
        if (binder == null)
        return null;
        // A binder from this process returns its local object, which is used directly; any other
        // binder is wrapped in AuthServiceProxy.
        IInterface iInterface = binder.queryLocalInterface("com.google.android.gms.auth.api.internal.IAuthService");
        if (iInterface instanceof IAuthService)
        return (IAuthService)iInterface;
        return new AuthServiceProxy(binder);
    }

    @Override
    protected final Bundle y() {
        return extras;
    }

    private final Bundle extras;
}

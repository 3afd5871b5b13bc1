/*
 * Connects a GmsClient to the auth service. The base class binds using the start action and
 * descriptor below, then calls createServiceInterface to turn the returned binder into an
 * IInterface. The constructor fixes the settings and one extras Bundle that is handed back with
 * each service request. Sign-in is required only when the settings hold both an account and scopes
 * for the proxy API.
 */
package auth;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.AuthProxyOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;

public final class AuthServiceClient extends GmsClient {
    public AuthServiceClient(Context context, Looper looper, ClientSettings settings, AuthProxyOptions options, GoogleApiClient.ConnectionCallbacks connectedListener, GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
        super(context,looper,16,settings,connectedListener,connectionFailedListener);
        // Only a null options argument is accepted; any other value throws NoSuchMethodError
        // before extras is set.
        if (options != null)
        throw new NoSuchMethodError();
        // Created once, so getGetServiceRequestExtras() returns the same Bundle on every call.
        extras = new Bundle();
    }

    @Override
    protected final String getServiceDescriptor() {
        // Must match the descriptor queried in createServiceInterface(), or a binder in this
        // process is never found locally.
        return "com.google.android.gms.auth.api.internal.IAuthService";
    }

    @Override
    protected final String getStartServiceAction() {
        return "com.google.android.gms.auth.service.START";
    }    

    @Override
    public final int getMinApkVersion() {
        return 12451000;
    }
    
    @Override
    public final boolean requiresSignIn() {
        final ClientSettings settings = getClientSettings();
        // Both parts must hold: an empty or null account name, or an empty scope set for
        // Auth.PROXY_API, gives false.
        return (!TextUtils.isEmpty(settings.getAccountName()) && !settings.getApplicableScopes(Auth.PROXY_API).isEmpty());
    }    

    @Override
    protected final IInterface createServiceInterface(IBinder binder) {
        // A null binder yields a null interface instead of a proxy.
        if (binder == null)
        return null;
        IInterface iInterface = binder.queryLocalInterface("com.google.android.gms.auth.api.internal.IAuthService");
        // A binder living in this process returns the service object itself, which is used
        // directly without a proxy.
        if (iInterface instanceof IAuthService)
        return (IAuthService)iInterface;
        // A binder from another process is wrapped so that calls go through it.
        return new AuthServiceProxy(binder);
    }

    @Override
    protected final Bundle getGetServiceRequestExtras() {
        return extras;
    }

    private final Bundle extras;
}

package auth;

import android.os.IBinder;

/**
 * IAuthService over a binder of another process.
 */
public class AuthServiceProxy extends BinderProxy implements IAuthService {

    AuthServiceProxy(IBinder binder) {
        super(binder, "com.google.android.gms.auth.api.internal.IAuthService");
    }
}

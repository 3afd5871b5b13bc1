package auth;

import android.os.IInterface;

/**
 * The sign-in service interface ("com.google.android.gms.auth.api.internal.IAuthService").
 */
public interface IAuthService extends IInterface {
}

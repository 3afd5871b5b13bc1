/*
 * Checks AuthServiceClient, which is built on the gms ClientSettings: how it turns a Binder into a
 * service interface, when it requires sign-in, and that passing AuthProxyOptions is refused. Each
 * client is built on the application context and main looper, with its remaining constructor
 * arguments null.
 */
package auth;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.auth.api.AuthProxyOptions;
import com.google.android.gms.common.internal.ClientSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AuthServiceClientTest {
    /**
     * The interface descriptor under which a local Binder registers its implementation;
     * queryLocalInterface only finds an object attached under this exact string.
     */
    private static final String DESCRIPTOR = "com.google.android.gms.auth.api.internal.IAuthService";

    private static AuthServiceClient client(String account, String... scopes) {
        return new AuthServiceClient(RuntimeEnvironment.getApplication(), Looper.getMainLooper(),
                new ClientSettings(account, new java.util.HashSet<>(java.util.Arrays.asList(scopes))), null, null, null);
    }

    @Test
    public void serviceInterfaceIsLocalInProcessProxyOtherwise() {
        AuthServiceClient c = client("a@example.com", "email");
        Binder local = new Binder();
        // A lambda can implement IAuthService by supplying asBinder, which returns the local
        // Binder.
        IAuthService service = () -> local;
        local.attachInterface(service, DESCRIPTOR);
        // A Binder that has an attached interface hands back that same object instead of a proxy.
        assertSame(service, c.createServiceInterface(local));

        Binder remote = new Binder();
        // A Binder with nothing attached is wrapped in an AuthServiceProxy that holds that Binder.
        IInterface proxy = c.createServiceInterface(remote);
        assertTrue(proxy instanceof AuthServiceProxy);
        assertSame(remote, proxy.asBinder());
        // A null Binder yields no interface at all.
        assertNull(c.createServiceInterface(null));
    }

    @Test
    public void signInNeedsAccountNameAndScopes() {
        // Sign-in is required only when the account name is non-empty and at least one scope is
        // given.
        assertTrue(client("a@example.com", "email").requiresSignIn());
        assertFalse(client("", "email").requiresSignIn());
        assertFalse(client("a@example.com").requiresSignIn());
    }

    /**
     * Building the client with AuthProxyOptions ends in NoSuchMethodError, which this test
     * expects.
     */
    @Test(expected = NoSuchMethodError.class)
    public void optionsAreRefused() {
        new AuthServiceClient(RuntimeEnvironment.getApplication(), Looper.getMainLooper(),
                new ClientSettings("a@example.com", Collections.<String>emptySet()), new AuthProxyOptions(), null, null);
    }
}

// Stand-in for com.google.android.gms.auth.api.Auth (Play services auth): c = the PROXY_API key.
package c2;

public final class b_2 {
    public static final String c = "Auth.PROXY_API";
}

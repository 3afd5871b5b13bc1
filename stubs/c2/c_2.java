// Stand-in for com.google.android.gms.auth.api.AuthProxyOptions (Play services auth).
package c2;

public class c_2 {
}

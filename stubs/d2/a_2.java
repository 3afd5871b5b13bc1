// Stand-in for com.google.android.gms.common.api.internal.ConnectionCallbacks' base interface (Play services).
package d2;

public interface a_2 {
}

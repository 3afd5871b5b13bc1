// Stand-in for com.google.android.gms.common.api.GoogleApiClient (Play services): its listener
// types a_2 = ConnectionCallbacks, b_2 = OnConnectionFailedListener.
package com.google.android.gms.common.api;

public abstract class d_2 {
    public interface a_2 {
    }

    public interface b_2 {
    }
}

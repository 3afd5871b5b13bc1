// Stand-in for com.google.android.gms.auth.api.AuthProxyOptions (Play services auth).
package com.google.android.gms.auth.api;

public class AuthProxyOptions {
}

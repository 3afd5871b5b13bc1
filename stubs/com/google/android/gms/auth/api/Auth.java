// Stand-in for com.google.android.gms.auth.api.Auth (Play services auth): the PROXY_API key.
package com.google.android.gms.auth.api;

public final class Auth {
    public static final String PROXY_API = "Auth.PROXY_API";
}

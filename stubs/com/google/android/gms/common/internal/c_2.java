// Stand-in for com.google.android.gms.common.internal.ClientSettings (Play services): the signed-in
// account name b() and the scopes that apply to an API e(api).
package com.google.android.gms.common.internal;

import java.util.Set;

public class c_2 {
    private final String accountName;
    private final Set<String> scopes;

    public c_2(String accountName, Set<String> scopes) {
        this.accountName = accountName;
        this.scopes = scopes;
    }

    /** getAccountName */
    public String b() {
        return accountName;
    }

    /** getApplicableScopes */
    public Set<String> e(String api) {
        return scopes;
    }
}

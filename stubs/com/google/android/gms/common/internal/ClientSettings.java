// Stand-in for com.google.android.gms.common.internal.ClientSettings (Play services): the signed-in
// account name and the scopes that apply to an API.
package com.google.android.gms.common.internal;

import java.util.Set;

public class ClientSettings {
    private final String accountName;
    private final Set<String> scopes;

    public ClientSettings(String accountName, Set<String> scopes) {
        this.accountName = accountName;
        this.scopes = scopes;
    }

    public String getAccountName() {
        return accountName;
    }

    public Set<String> getApplicableScopes(String api) {
        return scopes;
    }
}

/*
 * Declares no fields and adds only a public constructor with an empty body.
 */
package auth;

public final class ConnectionCallbacks implements d2.a_2 {
    public ConnectionCallbacks() {}
    
}

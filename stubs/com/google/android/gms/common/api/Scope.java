// Stand-in for com.google.android.gms.common.api.Scope (play-services-basement, which comes only with
// play-services-auth): an OAuth scope named by its URI, written from the app's callers. The sign-in
// stand-in grants every scope asked for.
package com.google.android.gms.common.api;

public final class Scope {
    public Scope(String scopeUri) {
    }
}

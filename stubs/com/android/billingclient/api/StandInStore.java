// Part of the Play Billing stand-in (com.android.billingclient.api), no member of the real library:
// the stand-in store's purchases. It starts empty, so every query answers unpaid; no app code,
// setting or date adds to it. Only test code (under src/test) puts purchases here to make the store
// answer paid.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class StandInStore {
    public static final List<Purchase> purchases = new ArrayList<>();

    private StandInStore() {
    }
}

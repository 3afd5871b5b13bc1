// Stand-in for com.google.android.gms.ads.initialization.InitializationStatus (Mobile Ads SDK).
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}

// Stand-in for com.google.android.gms.ads.initialization.InitializationStatus (Mobile Ads SDK).
package adsinit;

public class InitStatus {
}

// Stand-in for com.google.android.gms.ads.initialization.OnInitializationCompleteListener (Mobile Ads SDK).
package adsinit;

public interface InitListener {
    void onInit(InitStatus initStatus);
}

// Stand-in for the ad SDK's entry point net.vallara.AcbAds (an ad service, not rebuilt here). It
// only keeps the GDPR info the app hands it.
package net.vallara;

public class AcbAds {
    private static final AcbAds INSTANCE = new AcbAds();

    private int gdprUser;
    private int gdprGranted;

    public static AcbAds getInstance() {
        return INSTANCE;
    }

    public synchronized void setGdprInfo(int gdprUser, int gdprGranted) {
        this.gdprUser = gdprUser;
        this.gdprGranted = gdprGranted;
    }

    public synchronized int getGdprUser() {
        return gdprUser;
    }

    public synchronized int getGdprGranted() {
        return gdprGranted;
    }
}

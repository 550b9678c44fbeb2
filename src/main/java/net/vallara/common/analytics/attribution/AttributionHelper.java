/*
 * Public entry point for attribution. It starts tracking only after GDPR consent and exposes the
 * AttributionInfo rebuilt from stored conversion data. It also caches the stored AppsFlyer ID and
 * first-callback time in static fields, and broadcasts inside the app when a conversion result
 * arrives.
 */
package net.vallara.common.analytics.attribution;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tormerio.app.framework.GdprManager;
import com.tormerio.app.framework.HSApplication;

import framework.app.base.permission.PermissionUtils;

import org.json.JSONObject;

public class AttributionHelper {
    /**
     * Static caches of values that AppsFlyerProcessor keeps in preferences, filled lazily by the
     * getters below.
     */
    private static String appsFlyerId;
    private static long appsFlyerTime;

    public static AttributionHelper.AttributionInfo getAttributionInfo(Context context) {
        return AppsFlyerProcessor.loadAttribution(context);
    }

    public static String getAppsFlyerId() {
        // An empty cache, including an empty stored value, triggers another preference read, so
        // the ID shows up once startTracking has saved it.
        if (TextUtils.isEmpty(appsFlyerId)) {
            appsFlyerId = AppsFlyerProcessor.loadStoredAppsFlyerId();
        }

        return appsFlyerId;
    }

    public static long getAppsFlyerTime() {
        // 0 means not yet stored, so the read repeats until the first conversion callback has
        // recorded a time.
        if (appsFlyerTime == 0L) {
            appsFlyerTime = AppsFlyerProcessor.loadStoredAppsFlyerTime();
        }

        return appsFlyerTime;
    }

    static void sendAttributionBroadcast() {
        Intent intent = new Intent("hs.app.appsflyer.result");
        // The broadcast is limited to this app's package and sent with the permission from
        // PermissionUtils; a failure to send is ignored.
        intent.setPackage(HSApplication.getAppContext().getPackageName());

        try {
            HSApplication.getAppContext().sendBroadcast(intent,
                    PermissionUtils.getBroadcastPermission(HSApplication.getAppContext()));
        } catch (Exception ignored) {
        }

    }

    public static void trackIfAccepted(Context context) {
        // Tracking starts only when GDPR consent is ACCEPTED; any other state returns without
        // starting the SDK.
        if (GdprManager.getGdprState() != GdprManager.GdprState.ACCEPTED) {
            return;
        }

        AppsFlyerProcessor.startTracking();
    }

    public static class AttributionInfo {
        private AcquisitionType acquisitionType;
        private String channel;
        private JSONObject rawData;

        public AttributionInfo() {
            // These defaults are what loadAttribution returns when no data is stored: ORGANIC
            // rather than UNKNOWN, and an empty channel.
            this.acquisitionType = AcquisitionType.ORGANIC;
            this.channel = "";
            this.setPending(true);
        }

        public String getChannel() {
            return channel;
        }

        public JSONObject getRawData() {
            return this.rawData;
        }

        public AcquisitionType getAcquisitionType() {
            return this.acquisitionType;
        }

        void setChannel(String channel) {
            this.channel = channel;
        }

        void setRawData(JSONObject rawData) {
            this.rawData = rawData;
        }

        void setAcquisitionType(AcquisitionType acquisitionType) {
            this.acquisitionType = acquisitionType;
        }

        void setAdId(String adId) {
        }

        void setAdGroup(String adGroup) {
        }

        void setAdGroupId(String adGroupId) {
        }

        void setAdSet(String adSet) {
        }

        void setAdSetId(String adSetId) {
        }

        void setSalePoint(String salePoint) {
        }

        void setAgency(String agency) {
        }

        void setCampaign(String campaign) {
        }

        void setCampaignId(String campaignId) {
        }

        void setPending(boolean pending) {
        }

        void setFacebook(boolean facebook) {
        }

        void setSearch(boolean search) {
        }

        void setMediaSource(String mediaSource) {
        }

        void setPaid(boolean paid) {
        }

        void setAdSetAge(String adSetAge) {
        }

        void setGender(Gender gender) {
        }

        public static enum Gender {
            UNKNOWN,
            MALE,
            FEMALE;

            @Override
            public String toString() {
                // UNKNOWN prints as the empty string; the other values print their names.
                return this == UNKNOWN ? "" : super.toString();
            }
        }

        public static enum AcquisitionType {
            UNKNOWN,
            ORGANIC,
            NON_ORGANIC;

            @Override
            public String toString() {
                return super.toString();
            }
        }
    }
}

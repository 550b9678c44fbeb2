/*
 * Receives AppsFlyer install-conversion callbacks, keeps the raw conversion data as JSON in the
 * "Appsflyer_SharedPreference" store, logs analytics events about it, and later rebuilds an
 * AttributionInfo from that stored JSON. startTracking registers the conversion listener and
 * starts the SDK. Each changed conversion result goes to recordInstallConversion, which runs until
 * a default-store flag records it, and feeds reportDeepLinkEvent, reportClickToInstall and
 * resolveSalePoint. The adset name is parsed for age range, gender and a sale point; the sale
 * point is saved in the default store and read back by loadAttribution. The singleton keeps the
 * application context for preference access.
 */
package net.vallara.common.analytics.attribution;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import common.app.core.prefs.PreferenceStore;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.tormerio.app.framework.HSApplication;

import framework.app.base.time.TimeUtils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.vallara.common.analytics.AnalyticsLogger;
import net.vallara.common.config.ConfigManager;
import net.vallara.common.config.ConfigReader;

import org.json.JSONException;
import org.json.JSONObject;

class AppsFlyerProcessor {
    /**
     * Buckets are matched in array order by findBucket, and the value is in seconds. For example,
     * 45 s falls in "s_30-uplimit-60" and is reported as "s_30-uplimit", and 90 s falls in
     * "m_1-5". No bucket here covers a negative gap or one over 1000 days, so those yield "".
     */
    private static final String[] clickToInstallBuckets = new String[]{"s_0-10", "s_10-20", "s_20-30", "s_30-uplimit-60", "m_1-5", "m_5-10", "m_10-60", "m_60-uplimit-1440", "d_1-2", "d_2-uplimit-1000"};
    /**
     * The first bucket catches negative gaps, which arise when the package install time is earlier
     * than the parsed click time. The last bucket reaches Integer.MAX_VALUE seconds, so every
     * non-negative gap up to that finds a bucket.
     */
    private static final String[] clickToDownloadBuckets = new String[]{"s_downlimit-0", "s_0-5", "s_5-10", "s_10-15", "s_15-30", "s_30-60", "s_60-uplimit-" + Integer.MAX_VALUE};
    private static AppsFlyerProcessor instance;
    /**
     * Set once by getInstance to the application context and used to open the preference store.
     */
    private Context context;

    private static AttributionHelper.AttributionInfo.AcquisitionType parseAcquisitionType(String status) {
        // Matching ignores case. Any other value, including the "" that loadAttribution passes
        // when "af_status" is missing, gives UNKNOWN.
        return "non-organic".equalsIgnoreCase(status) ? AttributionHelper.AttributionInfo.AcquisitionType.NON_ORGANIC : ("organic".equalsIgnoreCase(status) ? AttributionHelper.AttributionInfo.AcquisitionType.ORGANIC : AttributionHelper.AttributionInfo.AcquisitionType.UNKNOWN);
    }

    // The age range comes from a "[from-to-gender]" block or from a one or two digit number between '-' or '+' separators
    private static String parseAgeRange(String adSet) {
        if (TextUtils.isEmpty(adSet)) {
            return "unknown";
        } else {
            // Spaces are removed and the text is wrapped in '-', so tokens at the very start or
            // end have a separator on both sides for the pattern below. For example, "Women
            // [18-24-F]" becomes "-Women[18-24-F]-".
            adSet = adSet.replaceAll(" ", "");
            adSet = "-" + adSet + "-";
            if (adSet.contains("[") && adSet.contains("]")) {
                // Only the first '[' and the first ']' are used. A block that does not split into
                // exactly three dash parts falls through to the pattern; "18-24-F" yields "18-24".
                String block = adSet.substring(adSet.indexOf("[") + 1, adSet.indexOf("]"));
                String[] parts = block.split("-");
                if (parts.length == 3) {
                    return parts[0] + "-" + parts[1];
                }
            }

            // The match includes both separators and keeps the second one. "-US-25+-x-" matches
            // "-25+" and returns "25+", and "-x-18-y-" returns "18-". Numbers of three or more
            // digits never match.
            Pattern pattern = Pattern.compile("(-|\\+)[0-9]{1,2}(-|\\+)");
            Matcher matcher = pattern.matcher(adSet);
            if (matcher.find()) {
                String match = matcher.group(0);
                if (!match.startsWith("-") && !match.startsWith("+")) {
                    return match;
                } else {
                    return match.substring(1);
                }
            } else {
                // recordInstallConversion checks for this "unknown" and then logs the raw adset.
                return "unknown";
            }
        }
    }

    private static AttributionHelper.AttributionInfo.Gender parseGender(String adSet) {
        if (TextUtils.isEmpty(adSet)) {
            return AttributionHelper.AttributionInfo.Gender.UNKNOWN;
        } else {
            // Same normalisation as parseAgeRange, so the separator patterns below also see tokens
            // at the edges.
            adSet = adSet.replaceAll(" ", "");
            adSet = "-" + adSet + "-";
            if (adSet.contains("[") && adSet.contains("]")) {
                String block = adSet.substring(adSet.indexOf("[") + 1, adSet.indexOf("]"));
                String[] parts = block.split("-");
                if (parts.length == 3) {
                    // The bracket block decides only when its third part is F or M in either case;
                    // otherwise the checks below still run.
                    if ("F".equals(parts[2].toUpperCase())) {
                        return AttributionHelper.AttributionInfo.Gender.FEMALE;
                    }

                    if ("M".equals(parts[2].toUpperCase())) {
                        return AttributionHelper.AttributionInfo.Gender.MALE;
                    }
                }
            }

            // Removes every character outside letters, digits, parentheses and the listed
            // character range, so the Chinese characters for male and female are found even when
            // joined to other text. Male is checked first, so text containing both yields MALE.
            String stripped = adSet.replaceAll("[^(a-zA-Z0-9\\u4e00-\\u9fa5)]", "");
            if (stripped != null) {
                if (stripped.contains("男")) {
                    return AttributionHelper.AttributionInfo.Gender.MALE;
                }

                if (stripped.contains("女")) {
                    return AttributionHelper.AttributionInfo.Gender.FEMALE;
                }
            }

            // Gender tokens must sit between '-' or '+' separators. "US-m-25", wrapped to
            // "-US-m-25-", is MALE, while "Summer" matches neither. The male patterns are tried
            // before the female ones, and W also counts as female.
            Pattern pattern = Pattern.compile("(-|\\+)(M|m|male|Male|MALE)(-|\\+)");
            Matcher matcher = pattern.matcher(adSet);
            if (matcher.find()) {
                return AttributionHelper.AttributionInfo.Gender.MALE;
            } else {
                pattern = Pattern.compile("(-|\\+)(W|w|F|f|Female|female|FEMALE)(-|\\+)");
                matcher = pattern.matcher(adSet);
                return matcher.find() ? AttributionHelper.AttributionInfo.Gender.FEMALE : AttributionHelper.AttributionInfo.Gender.UNKNOWN;
            }
        }
    }

    /**
     * Lazy singleton guarded by synchronized. Only the first caller's context is kept, as its
     * application context; later arguments are ignored.
     */
    public static synchronized AppsFlyerProcessor getInstance(Context context) {
        if (instance == null) {
            instance = new AppsFlyerProcessor();
            instance.context = context.getApplicationContext();
        }

        return instance;
    }

    /**
     * Rebuilds attribution from the JSON saved by reportDeepLinkEvent. When nothing is stored or
     * the JSON does not parse, the AttributionInfo defaults are returned unchanged. Campaign id,
     * adset, ad id and adset id prefer the "af_" key and fall back to the plain key when it is
     * empty.
     */
    protected static AttributionHelper.AttributionInfo loadAttribution(Context context) {
        PreferenceStore preferences = PreferenceStore.getInstance(context, "Appsflyer_SharedPreference");
        String publisherJson = preferences.getString("libAppFramework_AppsFlyerPublisher", null);
        JSONObject publisher = null;
        if (publisherJson != null) {
            try {
                publisher = new JSONObject(publisherJson);
            } catch (JSONException ignored) {
            }
        }

        AttributionHelper.AttributionInfo info = new AttributionHelper.AttributionInfo();
        if (publisher != null) {
            info.setAcquisitionType(parseAcquisitionType(publisher.optString("af_status", "")));
            info.setMediaSource(publisher.optString("media_source", ""));
            String value = publisher.optString("af_c_id", "");
            if (TextUtils.isEmpty(value)) {
                value = publisher.optString("campaign_id", "");
            }

            info.setCampaignId(value);
            info.setCampaign(publisher.optString("campaign", ""));
            info.setAgency(publisher.optString("agency", ""));
            // This one adset string feeds setAdSet as well as the age and gender parsing below.
            String adSet = publisher.optString("af_adset", "");
            if (TextUtils.isEmpty(adSet)) {
                adSet = publisher.optString("adset", "");
            }

            info.setAdGroup(publisher.optString("adgroup", ""));
            info.setAdGroupId(publisher.optString("adgroup_id", ""));
            info.setChannel(publisher.optString("af_channel", ""));
            info.setPaid(publisher.optBoolean("is_paid", false));
            info.setFacebook(publisher.optBoolean("is_fb", false));
            info.setAdSetAge(parseAgeRange(adSet));
            info.setGender(parseGender(adSet));
            // The sale point comes from the default store written by resolveSalePoint, not from
            // this JSON. An empty value is reported as "0".
            value = loadSalePoint();
            if (TextUtils.isEmpty(value)) {
                value = "0";
            }

            info.setSalePoint(value);
            value = publisher.optString("af_ad_id", "");
            if (TextUtils.isEmpty(value)) {
                value = publisher.optString("ad_id", "");
            }

            info.setAdId(value);
            info.setAdSet(adSet);
            value = publisher.optString("af_adset_id", "");
            if (TextUtils.isEmpty(value)) {
                value = publisher.optString("adset_id", "");
            }

            info.setAdSetId(value);
            info.setRawData(publisher);
            // optString without a default gives "" for a missing key, so a missing channel makes
            // search false.
            info.setSearch("search".equalsIgnoreCase(publisher.optString("af_channel")) || "uac_search".equalsIgnoreCase(publisher.optString("af_channel")));
            info.setPending(false);
        }

        return info;
    }

    static String loadStoredAppsFlyerId() {
        // Returns the UID that startTracking saves, or "" when none has been saved yet.
        return PreferenceStore.getInstance(HSApplication.getAppContext(), "Appsflyer_SharedPreference").getString("LIBAPPFRAMEWORKAPPFLYERID", "");
    }

    static long loadStoredAppsFlyerTime() {
        // Returns the System.currentTimeMillis value stored on the first successful conversion
        // callback, or 0 before that.
        return PreferenceStore.getInstance(HSApplication.getAppContext(), "Appsflyer_SharedPreference").getLong("LIBAPPFRAMEWORKAPPFLYERTIME", 0L);
    }

    private static String loadSalePoint() {
        // Unlike the other AppsFlyer values, this one lives in the default store; "" means not yet
        // resolved.
        return PreferenceStore.getDefault().getString("libappframework_key_adset_salepoint", "");
    }

    // Buckets read "unit_lower-upper" or "unit_lower-uplimit-upper" with unit s, m or d; "downlimit" matches negative values
    private String findBucket(long seconds, String[] buckets) {
        // Buckets are tried in order and the first hit wins.
        for (String bucket : buckets) {
            String[] unitAndRange = bucket.split("_");
            String[] range = unitAndRange[1].split("-");
            // This check must stay ahead of the Long.valueOf parsing below, which would throw on
            // the word "downlimit".
            if (range[0].equals("downlimit")) {
                if (seconds < 0L) {
                    return bucket;
                }
            } else {
                long lower = Long.valueOf(range[0]);
                // With three parts the middle one is the word "uplimit" and the bound is the last
                // part. The returned label drops that last part, so "m_60-uplimit-1440" is
                // reported as "m_60-uplimit".
                long upper = Long.valueOf(range.length == 2 ? range[1] : range[2]);
                if ("s".equals(unitAndRange[0]) && seconds >= lower && seconds < upper) {
                    return unitAndRange[0] + "_" + range[0] + "-" + range[1];
                }

                // Minute and day bounds are converted to seconds before comparing; for example,
                // m_5-10 covers 300 to 599 s.
                if ("m".equals(unitAndRange[0]) && seconds >= lower * 60L && seconds < upper * 60L) {
                    return unitAndRange[0] + "_" + range[0] + "-" + range[1];
                }

                if ("d".equals(unitAndRange[0]) && seconds >= lower * 60L * 60L * 24L && seconds < upper * 60L * 60L * 24L) {
                    return unitAndRange[0] + "_" + range[0] + "-" + range[1];
                }
            }
        }

        return "";
    }

    /**
     * Logs once how long the user took from ad click to install, in two variants. One uses
     * AppsFlyer's install_time; the other uses the package's first install time from
     * PackageManager, passed through TimeUtils.normalizeTime. The flag is set only after both
     * events are logged. A missing time, an unknown package or an unparsable date leaves it unset,
     * so the next call tries again.
     */
    private void reportClickToInstall(Map<String, String> conversionData) {
        if (conversionData != null && conversionData.size() != 0) {
            // Parsing with a ParsePosition returns null on malformed text instead of throwing. The
            // times are read in the device's default time zone.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            PreferenceStore preferences = PreferenceStore.getInstance(this.context, "Appsflyer_SharedPreference");
            if (!preferences.getBoolean("HasReportAppsflyerClickEvent", false)) {
                String clickTime = conversionData.get("click_time");
                String installTime = conversionData.get("install_time");
                long firstInstallTime = 0L;
                if (!TextUtils.isEmpty(clickTime) && !TextUtils.isEmpty(installTime)) {
                    try {
                        PackageInfo packageInfo = HSApplication.getAppContext().getPackageManager().getPackageInfo(HSApplication.getAppContext().getPackageName(), 0);
                        firstInstallTime = TimeUtils.normalizeTime(packageInfo.firstInstallTime);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        return;
                    }

                    Date clickDate = format.parse(clickTime, new ParsePosition(0));
                    Date installDate = format.parse(installTime, new ParsePosition(0));
                    if (clickDate != null && installDate != null) {
                        // Example: a click at 10:00:00 and an install at 10:00:45 on the same day
                        // give 45, reported as "s_30-uplimit".
                        long clickToInstallSeconds = (installDate.getTime() - clickDate.getTime()) / 1000L;
                        // Subtracts a parsed click date from the package install time in epoch ms.
                        // This can go negative, and the download buckets have a bucket for that.
                        long clickToDownloadSeconds = (firstInstallTime - clickDate.getTime()) / 1000L;
                        String clickToInstallBucket = this.findBucket(clickToInstallSeconds, clickToInstallBuckets);
                        Map<String, Object> clickToInstallParams = new HashMap<>();
                        clickToInstallParams.put("clicktoinstall", clickToInstallBucket);
                        // Both results are logged as separate events under the same name "lib_1",
                        // told apart by their parameter keys.
                        AnalyticsLogger.logInternalEvent("lib_1", clickToInstallParams);
                        String clickToDownloadBucket = this.findBucket(clickToDownloadSeconds, clickToDownloadBuckets);
                        Map<String, Object> clickToDownloadParams = new HashMap<>();
                        clickToDownloadParams.put("clicktodownloadtime", clickToDownloadBucket);
                        AnalyticsLogger.logInternalEvent("lib_1", clickToDownloadParams);
                        preferences.putBoolean("HasReportAppsflyerClickEvent", true);
                    }

                }
            }
        }
    }

    /**
     * Runs the first-conversion report until the default-store flag is set. The three try blocks
     * are independent: a failing step logs an Appsflyer_onInstallConversionFailure event tagged
     * with its stage, and the rest still run. The flag is set at the end even after failures, so
     * the report is not repeated.
     */
    private void recordInstallConversion(Map<String, String> conversionData) {
        if (!PreferenceStore.getDefault().getBoolean("libappframework_key_appsflyer_recorded", false)) {
            try {
                this.reportDeepLinkEvent(conversionData);
            } catch (Exception e) {
                AnalyticsLogger.logSingleValueEvent("Appsflyer_onInstallConversionFailure", "recordFlyerMessage", Log.getStackTraceString(e));
            }

            try {
                this.reportClickToInstall(conversionData);
                // resolveSalePoint runs before the summary block, so the sale point check further
                // down sees a freshly resolved value.
                this.resolveSalePoint(conversionData);
            } catch (Exception e) {
                AnalyticsLogger.logSingleValueEvent("Appsflyer_onInstallConversionFailure", "logAppsFlyerEvent", Log.getStackTraceString(e));
            }

            try {
                Map<String, String> eventParams = new HashMap<>();
                // The adset id and name each prefer the af_ key and are added only when non-empty.
                String adSetId = conversionData.get("af_adset_id");
                if (TextUtils.isEmpty(adSetId)) {
                    adSetId = conversionData.get("adset_id");
                }

                if (!TextUtils.isEmpty(adSetId)) {
                    eventParams.put("adset_id", adSetId);
                }

                String adSet = conversionData.get("af_adset");
                if (TextUtils.isEmpty(adSet)) {
                    adSet = conversionData.get("adset");
                }

                if (!TextUtils.isEmpty(adSet)) {
                    eventParams.put("adset", adSet);
                }

                if (conversionData != null) {
                    // A failure while dumping the raw result does not stop the report
                    try {
                        StringBuilder builder = new StringBuilder();
                        for (Map.Entry<String, String> entry : conversionData.entrySet()) {
                            builder.append(entry.getKey() + ":" + entry.getValue() + ",");
                        }

                        if (builder.length() > 0) {
                            // Drops the trailing comma. Entries a=1 and b=2, in that iteration
                            // order, give "{a:1,b:2}", and an empty map gives "no value".
                            builder.deleteCharAt(builder.length() - 1);
                            eventParams.put("result", "{" + builder + "}");
                        } else {
                            eventParams.put("result", "no value");
                        }
                    } catch (Exception ignored) {
                    }
                }

                if ("unknown".equals(parseAgeRange(adSet))) {
                    // For each attribute that could not be parsed, the raw adset is attached, or
                    // "adset_null" when it is empty. Unparsed names then appear in the callback
                    // event.
                    eventParams.put("adset_age", TextUtils.isEmpty(adSet) ? "adset_null" : adSet);
                }

                if (AttributionHelper.AttributionInfo.Gender.UNKNOWN == parseGender(adSet)) {
                    eventParams.put("adset_gendor", TextUtils.isEmpty(adSet) ? "adset_null" : adSet);
                }

                if ("0".equals(loadSalePoint()) || TextUtils.isEmpty(loadSalePoint())) {
                    // A sale point of "0" (no usable number after "prd") or none at all counts as
                    // unparsed.
                    eventParams.put("adset_sale_point", TextUtils.isEmpty(adSet) ? "adset_null" : adSet);
                }

                AnalyticsLogger.logEvent("APPSFLYER_CALLBACK_RESULT", eventParams);
            } catch (Exception e) {
                AnalyticsLogger.logSingleValueEvent("Appsflyer_onInstallConversionFailure", "logflurry", Log.getStackTraceString(e));
            }

            PreferenceStore.getDefault().putBoolean("libappframework_key_appsflyer_recorded", true);
        }
    }

    /**
     * Parses and stores a sale point only while none is stored. A stored "0" is non-empty, so it
     * is never resolved again. The literal "null" in af_adset is treated like a missing value.
     */
    private void resolveSalePoint(Map<String, String> conversionData) {
        if (conversionData != null && conversionData.size() != 0) {
            if (TextUtils.isEmpty(loadSalePoint())) {
                String adSet = conversionData.get("af_adset");
                if (TextUtils.isEmpty(adSet) || "null".equalsIgnoreCase(adSet)) {
                    adSet = conversionData.get("adset");
                }

                if (!TextUtils.isEmpty(adSet)) {
                    String salePoint = this.parseSalePoint(adSet);
                    Map<String, String> eventParams = new HashMap<>();
                    eventParams.put("AdSet", adSet);
                    eventParams.put("SalePoint", salePoint);
                    AnalyticsLogger.logEvent("ResolvedSalePoint", eventParams);
                    PreferenceStore.getDefault().putString("libappframework_key_adset_salepoint", salePoint);
                }

            }
        }
    }

    /**
     * Saves the whole conversion map as JSON under the publisher key, which loadAttribution reads
     * and the listener compares against. It then logs a subset of its fields, and logs nothing
     * when none of them is present.
     */
    private void reportDeepLinkEvent(Map<String, String> conversionData) {
        if (conversionData != null && conversionData.size() != 0) {
            PreferenceStore preferences = PreferenceStore.getInstance(this.context, "Appsflyer_SharedPreference");
            JSONObject publisher = new JSONObject(conversionData);
            preferences.putString("libAppFramework_AppsFlyerPublisher", publisher.toString());
            Map<String, String> eventParams = new HashMap<>();
            String value = conversionData.get("af_status");
            if (!TextUtils.isEmpty(value)) {
                eventParams.put("af_status", value);
            }

            value = conversionData.get("media_source");
            if (!TextUtils.isEmpty(value)) {
                eventParams.put("media_source", value);
            }

            value = conversionData.get("af_c_id");
            if (TextUtils.isEmpty(value)) {
                value = conversionData.get("campaign_id");
            }

            if (!TextUtils.isEmpty(value)) {
                eventParams.put("campaign_id", value);
            }

            value = conversionData.get("campaign");
            if (!TextUtils.isEmpty(value)) {
                eventParams.put("campaign", value);
            }

            value = conversionData.get("agency");
            if (!TextUtils.isEmpty(value)) {
                eventParams.put("agency", value);
            }

            value = conversionData.get("af_siteid");
            if (!TextUtils.isEmpty(value)) {
                eventParams.put("af_siteid", value);
            }

            value = conversionData.get("af_channel");
            if (!TextUtils.isEmpty(value)) {
                eventParams.put("af_channel", value);
            }

            if (eventParams.size() > 0) {
                AnalyticsLogger.logEvent("AppsFlyerDeepLinkEvent", eventParams);
            }

        }
    }

    // Takes the dotted number right after "prd" in the adset name, "0" when there is none
    private String parseSalePoint(String adSet) {
        // Only the first "prd" in the name is considered.
        int index = adSet.indexOf("prd");
        if (index != -1) {
            adSet = adSet.substring(index + 3);
            if (!TextUtils.isEmpty(adSet)) {
                StringBuilder builder = new StringBuilder();
                char[] chars = adSet.toCharArray();

                // Collects the leading run of digits and dots; for example, "ab_prd4.99_us" yields
                // "4.99".
                for (char c : chars) {
                    if (c < '0' || c > '9') {
                        if (c != '.') {
                            break;
                        }
                    }

                    builder.append(c);
                }

                // The run is accepted only when it is a number or dot-separated numbers. ".5" and
                // "3." fail because the first match ("5" or "3") differs from the whole run, and
                // an empty run finds no match; all of these give "0".
                Pattern pattern = Pattern.compile("((\\d+\\.)+\\d+)|\\d+");
                Matcher matcher = pattern.matcher(builder.toString());
                if (matcher.find() && builder.toString().equals(matcher.group(0))) {
                    return builder.toString();
                }

                return "0";
            }
        }

        return "0";
    }

    /**
     * Does nothing unless the libCommons Analytics config has a non-empty FlyerKey. The SDK is
     * told to wait for a customer user id, and the conversion listener is registered before
     * tracking starts. The customer-id listener later passes the id on through
     * setCustomerIdAndTrack.
     */
    public static void startTracking() {
        if (isEnabled()) {
            String flyerKey = ConfigReader.getString("libCommons", "Analytics", "FlyerKey");
            if (!TextUtils.isEmpty(flyerKey)) {
                AppsFlyerLib.getInstance().waitForCustomerUserId(true);
                PreferenceStore store = PreferenceStore.getInstance(HSApplication.getAppContext(), "Appsflyer_SharedPreference");
                // The UID is written only when it differs from the stored one;
                // AttributionHelper.getAppsFlyerId reads it back.
                if (!TextUtils.equals(store.getString("LIBAPPFRAMEWORKAPPFLYERID", ""), AppsFlyerLib.getInstance().getAppsFlyerUID(HSApplication.getAppContext()))) {
                    store.putString("LIBAPPFRAMEWORKAPPFLYERID", AppsFlyerLib.getInstance().getAppsFlyerUID(HSApplication.getAppContext()));
                }

                AppsFlyerLib.getInstance().registerConversionListener(HSApplication.getAppContext(), new AppsFlyerConversionListener() {
                    @Override
                    public void onAppOpenAttribution(Map<String, String> attribution) {
                        attribution.toString();
                    }

                    @Override
                    public void onConversionDataFail(String reason) {
                        AnalyticsLogger.logSingleValueEvent("Appsflyer_onInstallConversionFailure", "fail_Reason", TextUtils.isEmpty(reason) ? "empty_failreason" : reason);
                    }

                    @Override
                    public void onConversionDataSuccess(Map<String, Object> conversionData) {
                        // Each SDK value is turned into a string with toString, and null becomes
                        // "", so the later checks see "" rather than null.
                        Map<String, String> values = new HashMap<>();
                        if (conversionData != null) {
                            for (Map.Entry<String, Object> entry : conversionData.entrySet()) {
                                String value = entry.getValue() != null ? entry.getValue().toString() : "";
                                values.put(entry.getKey(), value);
                            }
                        }

                        PreferenceStore preferenceStore = PreferenceStore.getInstance(HSApplication.getAppContext(), "Appsflyer_SharedPreference");
                        // Only the time of the first successful callback is kept.
                        if (!preferenceStore.contains("LIBAPPFRAMEWORKAPPFLYERTIME")) {
                            preferenceStore.putLong("LIBAPPFRAMEWORKAPPFLYERTIME", System.currentTimeMillis());
                        }

                        String storedPublisher = preferenceStore.getString("libAppFramework_AppsFlyerPublisher", null);
                        String currentPublisher = (new JSONObject(values)).toString();
                        // A result identical to the stored publisher JSON skips everything. A
                        // changed result still calls recordInstallConversion, which does nothing
                        // once its flag is set, and then refreshes config and sends the broadcast.
                        if (TextUtils.equals(currentPublisher, storedPublisher)) {
                            return;
                        }

                        AppsFlyerProcessor.getInstance(HSApplication.getAppContext()).recordInstallConversion(values);

                        try {
                            // Config is refreshed before the broadcast; a failure in either is
                            // logged under the "refreshconfig" stage.
                            ConfigManager.refresh();
                            AttributionHelper.sendAttributionBroadcast();
                        } catch (Exception e) {
                            AnalyticsLogger.logSingleValueEvent("Appsflyer_onInstallConversionFailure", "refreshconfig", Log.getStackTraceString(e));
                        }

                    }

                    @Override
                    public void onAttributionFailure(String reason) {
                    }
                });
                // The app context is cast to Application, so it must be one.
                AppsFlyerLib.getInstance().startTracking((Application) HSApplication.getAppContext(), flyerKey);
                HSApplication.addCustomerUserIdListener(new HSApplication.CustomerUserIdListener() {
                    @Override
                    public void onCustomerUserIdSet(String customerUserId) {
                        AppsFlyerLib.getInstance().setCustomerIdAndTrack(customerUserId, HSApplication.getAppContext());
                    }
                });
            }
        }
    }

    private static boolean isEnabled() {
        return true;
    }
}

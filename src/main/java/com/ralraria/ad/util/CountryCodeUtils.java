/*
 * Caches a country code taken first from the SIM, then from the mobile network, then from
 * localeManager.a(). When all three are empty, it passes hsLocaleListener to localeManager, and
 * every session start repeats that while the code is still empty. getCountryCode prefers a fresh
 * SIM or network value over the cache and otherwise falls back to the default Locale's country.
 */
package com.ralraria.ad.util;

import android.content.Context;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tormerio.commons.d.a_2;
import com.tormerio.commons.e.c;
import com.tormerio.commons.f.b_2;

import java.util.Locale;

public class CountryCodeUtils {

    /**
     * Created lazily with the first context passed; later contexts are ignored.
     */
    private static CountryCodeUtils instance = null;
    private a_2 localeManager;
    private TelephonyManager telephonyManager;
    private String countryCode;
    /**
     * new Handler() binds to the Looper of the thread that creates the instance, so the first
     * getInstance call must come from a thread that has a Looper.
     */
    private Handler handler = new Handler();

    private CountryCodeUtils(Context context) {
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        localeManager = new a_2(context);
        countryCode = getSimCountryCode();
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = localeManager.a();
        }

        if (TextUtils.isEmpty(countryCode)) {
            // Field initializers run before the constructor body, so handler, hsLocaleListener and
            // sessionEventObserver are already set here.
            localeManager.a(hsLocaleListener, handler);
        }
        com.tormerio.commons.e.a_2.a("hs.app.session.SESSION_START", sessionEventObserver);
    }

    public static CountryCodeUtils getInstance(Context context) {
        if (instance == null) {
            instance = new CountryCodeUtils(context);
        }
        return instance;
    }

    private c sessionEventObserver = new c() {
        @Override
        public void onReceive(String eventName, b_2 notification) {
            if (("hs.app.session.SESSION_START".equals(eventName)) && TextUtils.isEmpty(countryCode)) {
                localeManager.a(hsLocaleListener, handler);
            }
        }
    };

    private a_2.a_3 hsLocaleListener = new a_2.a_3() {
        @Override
        public void onIPLocaleFetched(boolean success, a_2 hsLocaleManager) {
            if (success) {
                String iso = hsLocaleManager.a();
                // Only a non-empty, changed value replaces the cache; an unsuccessful fetch keeps
                // whatever is there.
                if (!TextUtils.isEmpty(iso) && !TextUtils.equals(iso, countryCode)) {
                    countryCode = iso;
                }
            }
        }
    };

    /**
     * The SIM ISO wins over the network ISO and each is trimmed; an empty string is returned when
     * neither is set or there is no TelephonyManager.
     */
    private String getSimCountryCode() {
        if (telephonyManager != null) {
            if (!TextUtils.isEmpty(telephonyManager.getSimCountryIso())) {
                return telephonyManager.getSimCountryIso().trim();
            } else if (!TextUtils.isEmpty(telephonyManager.getNetworkCountryIso())) {
                return telephonyManager.getNetworkCountryIso().trim();
            }

        }
        return "";
    }

    public String getCountryCode() {
        String simCountryCode = getSimCountryCode();
        if (!TextUtils.isEmpty(simCountryCode)) {
            countryCode = simCountryCode;
        }
        // For example, with no SIM or network value and an empty cache, a default locale of en_US
        // returns "US".
        return TextUtils.isEmpty(countryCode) ? Locale.getDefault().getCountry().trim() : countryCode;
    }
}

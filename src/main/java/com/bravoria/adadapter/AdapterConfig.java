/*
 * Load settings built through Builder and fixed once built, plus cache settings that can still
 * change afterwards. The builder defaults to one ad per load and a CPM of zero. The vendor name is
 * wrapped in a VendorConfig, which AcbAdapter.create reads to pick the adapter.
 */
package com.bravoria.adadapter;

/**
 * What one adapter loads: the vendor, its ad ids, the CPM and how many ads a load asks for, and
 * how the adapter caches the ads it loaded.
 */
public class AdapterConfig {

    public static class VendorConfig {
        private final String vendorName;

        VendorConfig(String vendorName) {
            this.vendorName = vendorName;
        }

        public String getVendorName() {
            return vendorName;
        }
    }

    public static class Builder {
        private final String vendorName;
        private final String[] adIds;
        private float cpm;
        private int count = 1;

        public Builder(String vendorName, String[] adIds) {
            this.vendorName = vendorName;
            // A null id array becomes an empty one, so getAdIds never returns null.
            this.adIds = adIds != null ? adIds : new String[0];
        }

        public Builder setCpm(float cpm) {
            this.cpm = cpm;
            return this;
        }

        public Builder setCount(int count) {
            this.count = count;
            return this;
        }

        public AdapterConfig build() {
            return new AdapterConfig(this);
        }
    }

    private final VendorConfig vendorConfig;
    private final String[] adIds;
    private final float cpm;
    private final int count;
    private int cacheExpireSeconds;
    private int cacheMaxCount;
    private int cacheLoadCount;

    private AdapterConfig(Builder builder) {
        vendorConfig = new VendorConfig(builder.vendorName);
        adIds = builder.adIds;
        cpm = builder.cpm;
        count = builder.count;
    }

    public VendorConfig getVendorConfig() {
        return vendorConfig;
    }

    public String[] getAdIds() {
        // Returns the builder's array itself, so a caller's change to it is seen by every user of
        // this config.
        return adIds;
    }

    /**
     * No category list is configured, so every category (1 app install, 2 content) is
     * supported.
     */
    public boolean supportsCategory(int category) {
        // Returns true for any value, including values other than 1 and 2.
        return true;
    }

    /**
     * Loaded ads stay usable for expireSeconds; the cache holds at most maxCount of them and
     * refills loadCount at a time.
     */
    public void setCacheParams(int expireSeconds, int maxCount, int loadCount) {
        cacheExpireSeconds = expireSeconds;
        cacheMaxCount = maxCount;
        cacheLoadCount = loadCount;
    }
}

/*
 * Holds one vendor's load limit as an immutable, serializable value. The constructor sets all
 * three fields once, and nothing changes them afterwards, so one config can be passed along and
 * read by several components.
 */
package com.bravoria.adadapter;

import java.io.Serializable;

/**
 * How often one vendor may load ads: at most frequencyCap loads in any frequencyInterval minutes.
 * A cap of zero or less means no limit. Handed to FrequencyCapProvider under "adapterconfig".
 */
public class FrequencyConfig implements Serializable {
    private final String vendorName;
    private final int frequencyCap;
    private final int frequencyInterval;

    /**
     * Nothing is checked here: a cap of zero or less and any interval are stored exactly as given.
     */
    public FrequencyConfig(String vendorName, int frequencyCap, int frequencyInterval) {
        this.vendorName = vendorName;
        this.frequencyCap = frequencyCap;
        this.frequencyInterval = frequencyInterval;
    }

    public String getVendorName() {
        return vendorName;
    }

    public int getFrequencyCap() {
        return frequencyCap;
    }

    /** In minutes. */
    public int getFrequencyInterval() {
        return frequencyInterval;
    }
}

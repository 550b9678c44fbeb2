/*
 * Base of loaded items: each carries its adapter config, fixed at creation, and a display tag in a
 * public field that any caller may set.
 */
package com.bravoria.adadapter;

/**
 * Something loaded through an adapter that can be clicked. uiTag names the place that shows it.
 */
public class AdClickEvent {
    public String uiTag;
    private final AdapterConfig adapterConfig;

    public AdClickEvent(AdapterConfig adapterConfig) {
        this.adapterConfig = adapterConfig;
    }

    public AdapterConfig getAdapterConfig() {
        return adapterConfig;
    }
}

/*
 * A pair fixed at construction; ApiRequestBase.setFormParams joins pairs as name=value with &
 * between them, URL-encoding each value.
 */
package net.vallara.autopilot.connection;

/**
 * One form field of a request body.
 */
public class NameValuePair {
    private final String name;
    private final String value;

    public NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}

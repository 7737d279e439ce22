package com.zenratra.sdk.cconfig.entry;

/** One config item: key, value, type, entry and group name (k, v, t, e, g). */
public class Entry {
    public String key;
    public String value;
    public String type;
    public String entry;
    public String g_name;

    @Override
    public String toString() {
        return value;
    }
}

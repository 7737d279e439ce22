package com.zenratra.sdk.cconfig.entry;

/** A row of the config table: update time, config content (JSON array of entries), active flag. */
public class SqlitTableKey {
    public String __ts;
    public String __c;
    public String __a;
}

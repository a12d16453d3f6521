package com.melrilix.glovius.lib;

/**
 * A key/value row. isHole marks a row that stands for a hole of the hole table.
 */
public class StringPairInfo {
    private String key;
    private String value;
    private boolean isHole;

    public StringPairInfo(String key, String value) {
        this(key, value, false);
    }

    public StringPairInfo(String key, String value, boolean isHole) {
        this.key = key;
        this.value = value;
        this.isHole = isHole;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public boolean isHole() {
        return isHole;
    }
}

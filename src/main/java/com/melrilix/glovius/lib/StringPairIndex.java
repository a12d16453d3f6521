package com.melrilix.glovius.lib;

/**
 * A heading row of the BOM list: index, name and quantity columns, all shown as text.
 */
public class StringPairIndex {
    private String index;
    private String key;
    private String value;

    public StringPairIndex(String index, String key, String value) {
        this.index = index;
        this.key = key;
        this.value = value;
    }

    public String getIndex() {
        return index;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}

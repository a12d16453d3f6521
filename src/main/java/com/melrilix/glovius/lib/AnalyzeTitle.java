package com.melrilix.glovius.lib;

/**
 * A section heading of the analyze list.
 */
public class AnalyzeTitle {
    private String title;

    public AnalyzeTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}

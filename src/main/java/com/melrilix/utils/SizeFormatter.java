/*
 * Formats a byte count with 1024-based units and up to two decimals, picking the largest unit the
 * size reaches; 1536 gives "1.5 KB", 1048576 gives "1 MB", and 500 gives "500 B".
 */
package com.melrilix.utils;

import java.text.DecimalFormat;

public class SizeFormatter {

    private final double kiloByte = 1024;
    private final double KB = kiloByte;
    private final double MB = KB * kiloByte;
    private final double GB = MB * kiloByte;

    private final DecimalFormat df = new DecimalFormat("#.##");

    public SizeFormatter() {
    }

    public String formatSize(double size) {

        if (size >= GB) {
            return df.format(size / GB) + " GB";
        } else if (size >= MB) {
            return df.format(size / MB) + " MB";
        } else if (size >= KB) {
            return df.format(size / KB) + " KB";
        } else {
            return (int) size + " B";
        }
    }
}

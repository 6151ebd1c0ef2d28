/*
 * Stand-in for Huawei's scan kit options: the code types to scan for.
 */
package com.huawei.hms.ml.scan;

public class HmsScanAnalyzerOptions {

    public final int[] scanTypes;

    private HmsScanAnalyzerOptions(int[] scanTypes) {
        this.scanTypes = scanTypes;
    }

    public static class Creator {

        private int[] scanTypes = new int[0];

        public Creator setHmsScanTypes(int... types) {
            scanTypes = types;
            return this;
        }

        public HmsScanAnalyzerOptions create() {
            return new HmsScanAnalyzerOptions(scanTypes);
        }
    }
}

package com.dorvalor.plugin.core.manager;

/**
 * Constants shared by the SDK.
 */
public class SdkConstants {
    public static class AreaCode {
        /**
         * Read when no area code is stored.
         */
        public static final int defaultCode = 0;
        /**
         * The area code for which matchesAreaCode is true.
         */
        public static final int matchCode = 1;
    }
}

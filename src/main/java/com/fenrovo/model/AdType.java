/*
 * Integer codes for ad kinds, plus a mapping to string names in which both AdMob native codes
 * share "ADMOB_NATIVE".
 */
package com.fenrovo.model;

public class AdType {
    public static final int AD_FB_NATIVE = 101;
    public static final int AD_DFP = 102;
    public static final int AD_ADMOB_NATIVE_ADV = 103;
    public static final int AD_ADMOB_NATIVE_EXP = 104;
    public static final int AD_DFP_BANNER = 105;
    public static final int AD_CSA = 106;

    // When adding new type, remember to update toNewAdType(...)
    public static Integer[] allTypes = {AD_FB_NATIVE, AD_DFP, AD_ADMOB_NATIVE_ADV, AD_ADMOB_NATIVE_EXP, AD_DFP_BANNER, AD_CSA};

    public static String toNewAdType(int adType) {
        switch (adType) {
            case AD_FB_NATIVE:
                return "FB_NATIVE_BANNER";
            case AD_DFP:
                return "DFP";
            case AD_ADMOB_NATIVE_ADV:
            case AD_ADMOB_NATIVE_EXP:
                return "ADMOB_NATIVE";
            case AD_DFP_BANNER:
                return "DFP_BANNER";
            case AD_CSA:
                return "CSA";
        }
        // Any code not listed above maps to an empty string.
        return "";
    }

}

package com.dalrilor.btr2free;

/**
 * Build switches. As compile-time constants, a branch guarded by a false flag is dropped at
 * compile time, so changing one needs a rebuild.
 */
public class BTRConsts {

    public static final boolean ADS = true;

    // Use flurry for analytics
    public static final boolean FLURRY = true;
    public static final boolean LICENSING = false;
    public static final boolean AMAZON = false;
    public static final boolean TSTORE = false;
    public static final boolean SOURCENEXT = false;
    public static final boolean NOOK = false;
    public static final boolean CHINESE = false;

    public static final boolean BUY_FLAMES = true;

    // ONLY CHANGE THIS IF YOU ARE SHIPPING A NEW SKU TO PRODUCTION
    public static final String FLURRY_BUILD_ID = "btr2.free";

    // ONLY CHANGE THIS IF YOU ARE SHIPPING A NEW SKU TO PRODUCTION
    public static final String FLURRYKEY = "YOUR_FLURRY_API_KEY";

    // Change these 2 fields to build a SKU with licensing enabled.
    public static final String LICENSE_BASE64_PUBLIC_KEY = "aaaaaaaaaaaaaaaaaa";
    public static final byte[] LICENSE_SALT = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
}

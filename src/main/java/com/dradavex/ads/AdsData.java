/*
 * Holds the ad settings as compile-time constants: one nested class per ad network with an enabled
 * flag and, for some networks, the IDs or keys its SDK needs. It also holds a JSON string with a
 * default mediation setup. That JSON lists four placements, all of type percent, and for each one
 * the networks that may serve it, a rank stored as a string, and the ad type to request. The
 * interstitial placement names six networks and each other placement names one. BBBAdColony and
 * BBBChartboost read their IDs from here in their onCreate methods.
 */
package com.dradavex.ads;

/**
 * All of the ad configuration data for the game.  This data is hard coded and cannot be changed at runtime.
 */
public class AdsData {    
    
    /**
     * Each holder is an inner (non-static) class. Its static fields are allowed only because they
     * are constant variables, so before Java 16 a non-constant initializer here would not compile.
     */
    public class HouseAd {
        /**
         * Compile-time constants like this flag are inlined into every class that reads them, so
         * changing one means recompiling those readers too.
         */
        public static final boolean enabled = true;
    }
    
    public class NewsFlash {
        public static final boolean enabled = true;
    }

    public class Fiksu {
        public static final boolean enabled = false;
    }
    
    public class AppLovin 
    {
        public static final boolean enabled = true;
        public static final String sdkKey = "YOUR_APPLOVIN_SDK_KEY";
    }

    public class AmazonAds
    {
        public static final boolean enabled = false;
        public static final String appKey = "EMPTY";
    }

    public class FlurryAds 
    {
        public static final boolean enabled = true;
    }

    public class AdColony 
    {
        public static final boolean enabled = true;
        /**
         * BBBAdColony.onCreate copies appId and zoneId and passes both to AdColony.configure.
         * Every video ad is also built for zoneId.
         */
        public static final String appId = "YOUR_ADCOLONY_APP_ID";
        public static final String zoneId = "YOUR_ADCOLONY_ZONE_ID";
    }

    public class AdHub 
    {
        public static final boolean enabled = false;
        public static final String invId = "EMPTY";
    }

    public class Appia 
    {
        public static final boolean enabled = false;
    }

    public class Chartboost 
    {
        public static final boolean enabled = true;
        /**
         * BBBChartboost.onCreate passes appID and secretKey to Chartboost.startWithAppId. Until
         * then its copies are null and its load reports a failure.
         */
        public static final String appID = "YOUR_CHARTBOOST_APP_ID";
        public static final String secretKey = "YOUR_CHARTBOOST_SECRET_KEY";
    }

    public class NativeX 
    {
        public static final boolean enabled = true;
        /**
         * appID is an int here, unlike the String IDs of the other networks.
         */
        public static final int appID = 0;
        public static final String appName = "Burn the Rope Worlds";
        public static final String packageName = "com.dalrilor.btr2free";
    }

    public class Tapjoy 
    {
        public static final boolean enabled = true;
        public static final String appID = "YOUR_TAPJOY_APP_ID";
        public static final String secretKey = "YOUR_TAPJOY_SECRET_KEY";
    }

    /**
     * Local default mediation configuration.
     */
    public static final String localMediation =
            "{" +
            "\"uaid\":0," +
            "\"mediationid\":0," +
            "\"mediation\":" +
            "[{" +
                "\"placement\":\"interstitial\"," +
                "\"type\":\"percent\"," +
                "\"networks\":" +
                "[" +
                    "{\"name\":\"Chartboost\",\"rank\":\"5\",\"type\":\"interstitial\"}," +
                    "{\"name\":\"NativeX\",\"rank\":\"4\",\"type\":\"interstitial\"}," +
                    "{\"name\":\"FlurryAds\",\"rank\":\"3\",\"type\":\"interstitial\"}," +
                    "{\"name\":\"Tapjoy\",\"rank\":\"6\",\"type\":\"interstitial\"}," +
                    "{\"name\":\"AppLovin\",\"rank\":\"2\",\"type\":\"interstitial\"}," +
                    "{\"name\":\"AdColony\",\"rank\":\"1\",\"type\":\"video\"}" +
                "]" +
            "},{" +
                "\"placement\":\"more_games\"," +
                "\"type\":\"percent\"," +
                "\"networks\":" +
                "[" +
                    "{\"name\":\"NewsFlash\",\"rank\":\"100\",\"type\":\"list\"}" +
                "]" +
            "},{" +
                "\"placement\":\"tapjoy_offer_wall\"," +
                "\"type\":\"percent\"," +
                "\"networks\":" +
                "[" +
                    "{\"name\":\"Tapjoy\",\"rank\":\"100\",\"type\":\"list\"}" +
                "]" +
            "},{" +
                "\"placement\":\"news_on_launch\"," +
                "\"type\":\"percent\"," +
                "\"networks\":" +
                "[" +
                    "{\"name\":\"NewsFlash\",\"rank\":\"100\",\"type\":\"interstitial\"}" +
                "]" +
            "}]}";


}

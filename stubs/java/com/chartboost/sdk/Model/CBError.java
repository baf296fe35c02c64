/* Stand-in for the Chartboost SDK error kinds (an ad service, not rebuilt). */
package com.chartboost.sdk.Model;

public final class CBError {
    public enum CBImpressionError {
        INTERNAL,
        NO_AD_FOUND
    }

    public enum CBClickError {
        INTERNAL,
        URI_INVALID
    }
}

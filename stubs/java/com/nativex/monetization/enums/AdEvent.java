/* Stand-in for the NativeX SDK ad event kinds (an ad service, not rebuilt). */
package com.nativex.monetization.enums;

public enum AdEvent {
    FETCHED,
    ALREADY_FETCHED,
    NO_AD,
    ERROR,
    EXPIRED,
    DISPLAYED,
    DISMISSED,
    USER_NAVIGATES_OUT_OF_APP
}

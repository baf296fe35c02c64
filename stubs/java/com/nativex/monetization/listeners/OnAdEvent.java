/* Stand-in for the NativeX SDK ad event listener (an ad service, not rebuilt). */
package com.nativex.monetization.listeners;

import com.nativex.monetization.enums.AdEvent;

public interface OnAdEvent {
    void onEvent(AdEvent event, String message);
}

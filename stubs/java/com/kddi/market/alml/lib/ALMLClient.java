/* Stand-in for the KDDI ALML license client (a market licensing service, not rebuilt): only its callback interface. */
package com.kddi.market.alml.lib;

import java.util.Map;

public class ALMLClient {
    public interface IALMLClientCallback {
        void onAuthorizeLicenseResult(int resultCode, String license, String createTime,
                Map<String, Object> resultInfo);
    }
}

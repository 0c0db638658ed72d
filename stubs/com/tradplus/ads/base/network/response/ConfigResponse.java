// Stand-in for TradPlus (ad mediation SDK, not served here): the mediation configuration's waterfall entry.
package com.tradplus.ads.base.network.response;

public class ConfigResponse {
    /** One network of a waterfall. */
    public static class WaterfallBean {
        private final String id;
        private final int is_adx;

        public WaterfallBean(String id, int is_adx) {
            this.id = id;
            this.is_adx = is_adx;
        }

        /** The network's ad source id, in decimal. */
        public String getId() {
            return id;
        }

        /** 1 when the entry is served through the exchange. */
        public int getIs_adx() {
            return is_adx;
        }
    }
}

package com.elrolix.guard.sdk.bean;

import java.util.List;

/** The guard's configuration from its backend (JSON `{"rules": [{"adsource_id": 18}, ...]}`). */
public class GuardConfInfo {
    /** The networks whose ads are inspected; null when the backend sent none. */
    private List<Rule> rules;

    /**
     * There is no setter: Gson fills the list by reflection.
     */
    public List<Rule> getRules() {
        return rules;
    }

    /** One inspected network, by its TradPlus ad source (waterfall) id. */
    public static class Rule {
        /**
         * Named as the backend's JSON key, since Gson matches by field name.
         */
        private int adsource_id;

        public int getAdsource_id() {
            return adsource_id;
        }

        public void setAdsource_id(int adsource_id) {
            this.adsource_id = adsource_id;
        }
    }
}

// Stand-in for Mintegral (ad SDK, not served here): the base of a campaign unit, holding its campaigns.
package com.mbridge.msdk.foundation.entity;

import java.util.List;

public class b {
    public List<CampaignEx> ads;
}

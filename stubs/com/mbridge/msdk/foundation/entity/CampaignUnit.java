// Stand-in for Mintegral (ad SDK, not served here): the campaigns of one load.
package com.mbridge.msdk.foundation.entity;

public class CampaignUnit extends b {
}

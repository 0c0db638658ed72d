// Stand-in for Mintegral (ad SDK, not served here): one campaign (ad); the guard reads its fields by reflection.
package com.mbridge.msdk.foundation.entity;

public class CampaignEx {
}

package com.elrolix.guard.sdk.ad.vungle;

/** The Vungle network: its handlers are in the subpackages of this package, one per ad type. */
public class VungleSourceAdapter {
}

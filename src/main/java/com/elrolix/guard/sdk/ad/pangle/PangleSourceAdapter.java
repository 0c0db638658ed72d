package com.elrolix.guard.sdk.ad.pangle;

/** The Pangle network: its handlers are in the subpackages of this package, one per ad type. */
public class PangleSourceAdapter {
}

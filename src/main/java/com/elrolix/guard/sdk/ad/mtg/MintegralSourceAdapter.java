package com.elrolix.guard.sdk.ad.mtg;

/** The Mintegral network: its handlers are in the subpackages of this package, one per ad type. */
public class MintegralSourceAdapter {
}

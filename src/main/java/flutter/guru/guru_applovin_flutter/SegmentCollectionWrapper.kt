package flutter.guru.guru_applovin_flutter

/**
 * The user segments that initialize takes as JSON, `{"segments":[{"key":1,"values":[1,2]}]}`.
 * Every field has a default, so an entry that leaves one out reads as empty.
 */
class SegmentCollectionWrapper(val segments: List<Segment> = emptyList()) {
    /**
     * Because every parameter has a default, Kotlin adds a no-argument constructor, so a
     * reflective parser keeps the defaults for absent keys.
     */
    class Segment(val key: Int = 0, val values: List<Int> = emptyList())
}

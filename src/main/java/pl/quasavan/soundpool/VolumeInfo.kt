/*
 * Holds a left and right volume pair, both defaulting to 1f.
 */
package pl.quasavan.soundpool

data class VolumeInfo(
    val left: Float = 1f,
    val right: Float = 1f,
)

package app.guru.system

/**
 * Told by GuruApp when Dart reports the first effective frame rendered.
 */
interface GuruSystemListener {
    fun onFirstEffectiveFrameRendered()
}

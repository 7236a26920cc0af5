package subtitle

import androidx.media3.extractor.text.CuesWithTiming

/** Collects subtitle cues in the order they arrive. */
class CueBuffer {
    val cues = ArrayList<CuesWithTiming>()

    fun add(cue: CuesWithTiming?) {
        if (cue != null) cues.add(cue)
    }
}

/*
 * SampleQueue keeps sample holders and an output buffer that writeSample appends to; a chunk
 * sample carries its items, duration and time.
 */
package subtitle

import com.google.common.collect.ImmutableList
import java.io.ByteArrayOutputStream

class ChunkSample(@JvmField val items: ImmutableList<String>, @JvmField val durationUs: Long, @JvmField val timeUs: Long)

class SampleHolder(val data: ByteArray, val timeUs: Long)

class SampleQueue {
    @JvmField val samples = ArrayList<SampleHolder>()

    /** Long.MIN_VALUE + 1 means no threshold. */
    @JvmField var seekTimeUs = Long.MIN_VALUE + 1
    val output = ByteArrayOutputStream()

    /**
     * Only the data bytes are written; the holder's time is not.
     */
    fun writeSample(holder: SampleHolder) = output.write(holder.data)
}

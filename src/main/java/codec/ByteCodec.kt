/*
 * Encodes a duration and a list of items into one byte array.
 */
package codec

import com.google.common.collect.ImmutableList
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream

/** The duration, the item count, then each item as modified UTF-8, as DataInputStream reads them back. */
object ByteCodec {
    @JvmStatic
    fun encode(durationUs: Long, items: ImmutableList<*>): ByteArray {
        val bytes = ByteArrayOutputStream()
        DataOutputStream(bytes).use { out ->
            out.writeLong(durationUs)
            out.writeInt(items.size)
            // Each item is written as its toString; an encoded item over 65535 bytes makes
            // writeUTF throw UTFDataFormatException.
            items.forEach { out.writeUTF(it.toString()) }
        }
        return bytes.toByteArray()
    }
}

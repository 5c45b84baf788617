/*
 * Holds the Android Context it is built with and declares no behaviour of its own.
 */
package imaging

import android.content.Context

class SourceBitmapLoader(val context: Context)

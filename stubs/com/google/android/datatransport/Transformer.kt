// Stand-in for the Android data transport library's Transformer.
package com.google.android.datatransport

fun interface Transformer<T, U> {
    fun apply(input: T): U
}

// Stand-in for the androidx fragment library's transition and special effect classes.
package androidx.fragment.app

/** A fragment that counts how often its enter transition callback is asked for. */
class Fragment(private val enterTransitionCallback: Any?) {
    var callbackRequests = 0

    fun getEnterTransitionCallback(): Any? {
        callbackRequests++
        return enterTransitionCallback
    }
}

class D0_2(@JvmField val c: Fragment)

class n_2(@JvmField val o: Boolean)

object r0_2 {
    @JvmField val a = Any()
}

class e_2(@JvmField val c: EffectOperation)

class EffectOperation(@JvmField val a_3: EffectCompletion)

/** Receives the effects that completed, in order. */
class EffectCompletion {
    val completed = ArrayList<e_2>()

    fun c(effect: e_2) {
        completed.add(effect)
    }
}

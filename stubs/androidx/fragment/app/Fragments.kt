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

class FragmentOperation(@JvmField val fragment: Fragment)

class TransitionEffect(@JvmField val isPop: Boolean)

class AnimationEffect(@JvmField val operation: EffectOperation)

class EffectOperation(@JvmField val completion: EffectCompletion)

/** Receives the effects that completed, in order. */
class EffectCompletion {
    val completed = ArrayList<AnimationEffect>()

    fun complete(effect: AnimationEffect) {
        completed.add(effect)
    }
}

// Stand-in for Firebase's FirebaseRemoteConfig.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task

object FirebaseRemoteConfig {
    /** Whether both the fetch and the activation went through. */
    @JvmStatic
    fun isFetchedAndActivated(fetchTask: Task<*>, activateTask: Task<*>) = fetchTask.isSuccessful && activateTask.isSuccessful
}

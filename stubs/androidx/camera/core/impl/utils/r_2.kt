// Stand-in for CameraX's mediator LiveData: re-emits the values of the sources added to it.
package androidx.camera.core.impl.utils

import androidx.lifecycle.S_2
import androidx.lifecycle.U_2

class r_2 : U_2<Any?>() {
    @JvmField val a = Sources()

    override fun onActive() {
        for (source in a.values) source.a.observeForever(source)
    }

    override fun onInactive() {
        for (source in a.values) source.a.removeObserver(source)
    }

    class Sources : LinkedHashMap<U_2<Any?>, S_2<Any?>>() {
        /** Adds [source] unless present; returns the one already present. */
        fun c(key: U_2<Any?>, source: S_2<Any?>): S_2<Any?>? = putIfAbsent(key, source)
    }
}

// Stand-in for media3's HLS parts: a media period, its sample stream wrapper and a chunk.
package androidx.media3.exoplayer.hls

/** [d] links to the sample stream wrapper. */
class q(@JvmField val d: Link) {
    class Link(@JvmField val c: Any?)
}

/** Sample stream wrapper; [c] holds its sample queues. */
class k_2(@JvmField val c: Queues) {
    class Queues(@JvmField val f: List<Any>)
}

/** A media chunk feeding the sample queue at index [z]. */
class j_2(@JvmField val z: Int)

/*
 * The consumer starts null and is typed Any, so users must cast it.
 */
package processing

/** A one-way link between pipeline nodes, delivering to its [consumer]. */
class Edge {
    @JvmField
    var consumer: Any? = null
}

/*
 * Finds ceiling indices in an ascending long array with Arrays.binarySearch and a walk across runs
 * of equal values.
 */
package search

import java.util.Arrays

object ArraySearch {
    /**
     * Index of the first element greater than [value], or of the first equal to it when
     * [inclusive] and one exists; array.size when there is none.
     */
    @JvmStatic
    fun binarySearchCeil(array: LongArray, value: Long, inclusive: Boolean): Int {
        var index = Arrays.binarySearch(array, value)
        // A miss returns -(insertion point) - 1; for example, searching 5 in [1,3,7] gives -3,
        // which inv turns into 2.
        if (index < 0) return index.inv()
        if (inclusive) {
            // binarySearch may land on any equal element; for 3 in [1,3,3,3,7], inclusive gives 1
            // and exclusive gives 4.
            while (index > 0 && array[index - 1] == value) index--
        } else {
            while (index < array.size && array[index] == value) index++
        }
        return index
    }
}

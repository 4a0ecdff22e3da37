/*
 * Orders VMSfile items by fileNo, ascending, using its natural ordering.
 */
package com.example.exemlefile

import kotlin.comparisons.compareValues

class FileNoComparator: Comparator<VMSfile> {
    override fun compare(left: VMSfile, right: VMSfile): Int {
        return compareValues(left.fileNo, right.fileNo)
    }

}

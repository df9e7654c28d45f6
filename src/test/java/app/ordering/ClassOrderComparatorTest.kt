/*
 * Checks ClassOrderComparator with the order First, Second. Items rank by the list position of
 * their exact runtime class, and null ranks first. Unlisted classes, subclasses of listed ones
 * included, tie with each other.
 */
package app.ordering

import items.OrderedItem
import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Collections

class ClassOrderComparatorTest {
    open class First : OrderedItem
    class Second : OrderedItem
    class FirstChild : First()
    class Unlisted : OrderedItem

    private val comparator = ClassOrderComparator(listOf(First::class.java, Second::class.java))

    @Test
    fun sortsItemsByThePositionOfTheirClassWithNullsFirst() {
        val first = First()
        val second = Second()
        val items = mutableListOf<OrderedItem?>(second, null, first)
        Collections.sort(items, comparator)
        // From mixed input, sorting yields null, then First at position 0, then Second at position
        // 1.
        assertEquals(listOf(null, first, second), items)
    }

    @Test
    fun theSameRuntimeClassOrTwoUnlistedClassesCompareEqual() {
        assertEquals(0, comparator.compare(null, null))
        assertEquals(0, comparator.compare(Second(), Second()))
        // A subclass of a listed class is not found in the order, so the listed class comes first.
        assertEquals(1, comparator.compare(FirstChild(), Second()))
        assertEquals(-1, comparator.compare(Second(), FirstChild()))
        // Neither class is in the list, so they tie in either order.
        assertEquals(0, comparator.compare(FirstChild(), Unlisted()))
        assertEquals(0, comparator.compare(Unlisted(), FirstChild()))
    }
}

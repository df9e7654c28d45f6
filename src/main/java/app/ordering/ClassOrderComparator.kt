package app.ordering

import items.OrderedItem

class ClassOrderComparator(private val order: List<Class<out OrderedItem>>) : Comparator<OrderedItem> {
    override fun compare(a: OrderedItem?, b: OrderedItem?): Int {
        // Nulls sort before any item, and two nulls are equal.
        if (a == null && b == null) return 0
        else if (a == null) return -1
        else if (b == null) return 1

        val classA = a.javaClass
        val classB = b.javaClass

        // The exact same runtime class counts as equal; a subclass is distinct from its parent.
        if (classA == classB) return 0

        // Whichever of the two classes appears first in the order sorts first; two classes that
        // are both missing from the order compare equal.
        val firstClass: Class<out OrderedItem>? =
                order.find { classOfT -> classOfT == classA || classOfT == classB }

        return if (firstClass == null) 0 else if (firstClass == classA) -1 else 1
    }
}

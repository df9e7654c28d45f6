package items

/**
 * Implemented by items that ClassOrderComparator sorts by their class.
 */
interface OrderedItem

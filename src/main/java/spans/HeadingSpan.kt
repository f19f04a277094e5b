package spans

/** Marks a heading of the given level (1 to 6) for accessibility. */
class HeadingSpan(val level: Int)

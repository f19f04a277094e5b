package style

/** An unchecked task item: its colour, 0 keeping the text's. */
data class TaskUncheckedStyle(
  val color: Int,
)

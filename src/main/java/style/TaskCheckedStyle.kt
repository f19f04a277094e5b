package style

/** A checked task item: its colour (0 keeps the text's) and whether it is struck through. */
data class TaskCheckedStyle(
  val checkedColor: Int,
  val isStrikethrough: Boolean,
)

package model

/** A caret's box in dp; equal boxes compare equal, so an unmoved caret is not reported again. */
data class CursorRect(val x: Float, val y: Float, val width: Float, val height: Float)

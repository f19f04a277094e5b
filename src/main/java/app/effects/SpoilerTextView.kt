package app.effects

/** A text view whose hidden spoilers are drawn, and revealed, by an overlay drawer. */
interface SpoilerTextView {
  val spoilerOverlayDrawer: SpoilerOverlayDrawer?
}

/*
 * Holds the spoken role labels for list items and quotes and builds them from an optional React
 * Native map, falling back to the default for each key.
 */
package app.textaccess

import com.facebook.react.bridge.ReadableMap

/**
 * Role labels that screen readers speak for list items and block quotes, from the
 * accessibilityLabels prop; "{n}" in the ordered templates is the item's number.
 */
data class AccessibilityStrings(
  val listItemLabel: String = "list item",
  val nestedListItemLabel: String = "nested list item",
  val orderedListItemTemplate: String = "list item {n}",
  val nestedOrderedListItemTemplate: String = "nested list item {n}",
  val blockLabel: String = "quote",
  val nestedBlockLabel: String = "nested quote",
) {
  companion object {
    fun fromMap(map: ReadableMap?): AccessibilityStrings {
      val defaults = AccessibilityStrings()
      // When the prop is missing, every label keeps its default.
      if (map == null) return defaults
      // An absent key, an explicit null and a null getString result all keep the default, so a
      // partial map overrides only the labels it names, for example {"block": "cita"} changes just
      // blockLabel.
      fun read(key: String, default: String) = if (map.hasKey(key) && !map.isNull(key)) map.getString(key) ?: default else default
      return AccessibilityStrings(
        read("listItem", defaults.listItemLabel),
        read("nestedListItem", defaults.nestedListItemLabel),
        read("orderedListItem", defaults.orderedListItemTemplate),
        read("nestedOrderedListItem", defaults.nestedOrderedListItemTemplate),
        read("block", defaults.blockLabel),
        read("nestedBlock", defaults.nestedBlockLabel),
      )
    }
  }
}

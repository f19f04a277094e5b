/*
 * Lists the six inline styles, bold through link, as one enum.
 */
package model

/** The inline styles whose state the markdown input reports. */
enum class FormattingStyle {
  BOLD,
  ITALIC,
  UNDERLINE,
  STRIKETHROUGH,
  SPOILER,
  LINK,
}

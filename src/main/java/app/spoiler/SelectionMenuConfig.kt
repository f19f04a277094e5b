/*
 * Immutable copy-action settings: two on/off flags, several label strings and plural templates,
 * each with a default value.
 */
package app.spoiler

data class SelectionMenuConfig(
    val copyAsMarkdown: Boolean = true,
    val copyImageUrl: Boolean = true,
    val copyLabel: String = "",
    val copyAsMarkdownLabel: String = "",
    val copyImageUrlLabel: String = "",
    val copyImageUrlsLabel: String = "",
    val copyImageUrlPluralTemplates: List<String> = emptyList(),
)

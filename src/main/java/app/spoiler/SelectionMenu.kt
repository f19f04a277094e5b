/*
 * Builds a TextView's selection callback. Each time the menu is prepared, it reads the config and
 * the selection afresh, relabels the system Copy item when a copyLabel is set, removes its own
 * items and adds back those that apply. A click reads the selection again, puts plain text on the
 * clipboard and closes the mode.
 */
package app.spoiler

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.text.Spanned
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import spans.ImageSpan

/**
 * The selection action mode's callback: beside the system's items it offers "copy as markdown"
 * (the markdown that the selected range came from, when the source gives it) and "copy image URL"
 * (the sources of the selected images), as the SelectionMenuConfig allows and labels them.
 */
object SelectionMenu {
  /**
   * Item ids of the added entries; removeItem and the click handler find the items by these
   * values.
   */
  const val COPY_AS_MARKDOWN = 0x4D44
  const val COPY_IMAGE_URL = 0x4D45

  @JvmStatic
  @JvmOverloads
  fun createCallback(
    textView: TextView,
    config: () -> SelectionMenuConfig = { SelectionMenuConfig() },
    markdown: (start: Int, end: Int) -> String? = { _, _ -> null },
  ): ActionMode.Callback = object : ActionMode.Callback {
    // Orders the two ends, because selectionStart may exceed selectionEnd; for example, 9 and 3
    // give (3, 9).
    private fun range() = minOf(textView.selectionStart, textView.selectionEnd) to maxOf(textView.selectionStart, textView.selectionEnd)

    private fun imageUrls(): List<String> {
      val text = textView.text as? Spanned ?: return emptyList()
      val (start, end) = range()
      // Takes the image spans within the range and sorts them by start position, so the URLs
      // follow the order of the text.
      return text.getSpans(start, end, ImageSpan::class.java).sortedBy { text.getSpanStart(it) }.map { it.getSource() }
    }

    override fun onCreateActionMode(mode: ActionMode?, menu: Menu): Boolean = true

    override fun onPrepareActionMode(mode: ActionMode?, menu: Menu): Boolean {
      val config = config()
      val (start, end) = range()
      // Clears the previous pass's items first, because prepare can run many times during one
      // mode.
      menu.removeItem(COPY_AS_MARKDOWN)
      menu.removeItem(COPY_IMAGE_URL)
      if (config.copyLabel.isNotEmpty()) menu.findItem(android.R.id.copy)?.title = config.copyLabel
      if (config.copyAsMarkdown && markdown(start, end) != null) {
        menu.add(Menu.NONE, COPY_AS_MARKDOWN, Menu.NONE, config.copyAsMarkdownLabel.ifEmpty { "Copy as Markdown" })
      }
      val count = imageUrls().size
      if (config.copyImageUrl && count > 0) {
        // With 3 images and a first plural template of "Copy {n} URLs", the label is "Copy 3
        // URLs". With no template it falls back to copyImageUrlsLabel and then to the built-in
        // plural text.
        val label = if (count == 1) config.copyImageUrlLabel.ifEmpty { "Copy image URL" }
          else config.copyImageUrlPluralTemplates.firstOrNull()?.replace("{n}", count.toString())
            ?: config.copyImageUrlsLabel.ifEmpty { "Copy image URLs" }
        menu.add(Menu.NONE, COPY_IMAGE_URL, Menu.NONE, label)
      }
      return true
    }

    override fun onActionItemClicked(mode: ActionMode?, item: MenuItem): Boolean {
      val (start, end) = range()
      // Any item other than the two added ones returns false and is left to the system; a null
      // markdown result also returns false.
      val text = when (item.itemId) {
        COPY_AS_MARKDOWN -> markdown(start, end)
        COPY_IMAGE_URL -> imageUrls().joinToString("\n")
        else -> return false
      } ?: return false
      val clipboard = textView.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
      clipboard.setPrimaryClip(ClipData.newPlainText(null, text))
      mode?.finish()
      return true
    }

    override fun onDestroyActionMode(mode: ActionMode?) {}
  }
}

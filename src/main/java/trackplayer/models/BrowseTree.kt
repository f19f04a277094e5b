package trackplayer.models

import com.facebook.react.bridge.ReadableArray
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The browse tree: a list of top-level categories, each holding a tree of [BrowseMediaItem]s.
 */
@Serializable
@SerialName("com.norrivo.trackplayer.models.BrowseTree")
data class BrowseTree(
    val categories: List<MediaCategory> = emptyList(),
) {
    /**
     * Recursively flattens this list of items, populating the accumulator map with a map of each <mediaId, children> pair where:
     * - mediaId is a non-playable item that has children<br>
     * - children is a flattened copy of that item's direct children
     *
     * Playable items are not included as keys, and their children are not visited.
     */
    private fun flattenInto(items: List<BrowseMediaItem>, parents: MutableMap<String, List<BrowseMediaItem>>) {
        items.forEach { it ->
            if (it.children != null && !it.isPlayable()) {
                // Children are stored as childless copies, so each entry covers one level and a
                // deep change marks only its direct parent. Browsable copies keep an empty list
                // and others get null. A repeated mediaId overwrites the earlier entry.
                parents[it.mediaId] = it.children.map { copyItem(it) }
                // Recurses on the original children, not the copies, so grandchildren are still
                // visited.
                flattenInto(it.children!!, parents)
            }
        }
    }

    /**
     * Creates a copy of the item, removing its children if they exist
     */
    private fun copyItem(it: BrowseMediaItem): BrowseMediaItem = it.copy(children = if (it.isBrowsable()) emptyList() else null)


    /**
     * Converts this BrowseTree into a Map of <parent mediaId, children>.
     */
    private fun collectChildren(): MutableMap<String, List<BrowseMediaItem>> {
        val map = mutableMapOf<String, List<BrowseMediaItem>>()

        // Category ids and item ids share one key space, so an item with a category's mediaId
        // replaces that category's entry.
        categories.forEach { category ->
            map[category.mediaId] = category.items.map { copyItem(it) }
            flattenInto(category.items, map)
        }

        return map
    }

    /**
     * Returns a map of the differences between this browse tree and the [updated] one<br>
     * The map provides ({mediaId : categoryTotalSize}) for the categories that were changed.
     * [rootId] is the parent ID of the list of categories
     */
    fun diff(updated: BrowseTree, rootId: String): List<Pair<String, Int>> {
        val changedParentIds = mutableListOf<Pair<String, Int>>()

        // Compared as ordered (mediaId, title) pairs, so adding, removing, renaming or reordering
        // a category reports the root with the new category count.
        if (categories.map { it.mediaId to it.title } != updated.categories.map { it.mediaId to it.title }) {
            changedParentIds.add(rootId to updated.categories.size)
        }

        val tree1 = this.collectChildren()
        val tree2 = updated.collectChildren()
        // The union of both key sets means a parent that disappeared is also reported, with size
        // 0. Old parents come first in the result.
        val allParentIds = mutableSetOf<String>()
        allParentIds.addAll(tree1.keys)
        allParentIds.addAll(tree2.keys)

        allParentIds.forEach {
            // List equality is element by element in order, so reordered children count as a
            // change.
            if (tree1[it] != tree2[it]) {
                changedParentIds.add(it to (tree2[it]?.size ?: 0))
            }
        }

        return changedParentIds
    }

    /**
     * Searches this BrowseTree with provided [mediaId] and returns the [BrowseMediaItem] found, or null.
     */
    fun findItem(mediaId: String): BrowseMediaItem? {
        val found = mutableListOf<BrowseMediaItem>()
        // Every category is searched even after a match, and the first match in category order
        // wins. Unlike the diff, children of playable items are searched too.
        this.categories.forEach {
            found.addAll(searchChildren(it.items, mediaId))
        }
        return found.firstOrNull()
    }


    /**
     * Returns the playable items of the list holding the match, and the match's index among them
     * rather than in the full list. For example, looking up trackB in [folder, trackA, trackB]
     * gives ([trackA, trackB], 1).
     */
    fun findItemLocation(mediaId: String): Pair<List<BrowseMediaItem>, Int>? {
        this.categories.forEach { category ->
            val result = searchLocation(category.items, mediaId)
            if (result != null) return result
        }
        return null
    }

    fun findCategory(mediaId: String): MediaCategory? = this.categories.find { it.mediaId == mediaId }

    /**
     * Parses browse trees from React Native data and searches lists of [BrowseMediaItem].
     */
    companion object {
        // Recursively looks for an item with matching [mediaId] in an array of [BrowseMediaItem] and returns a list holding the first match, or an empty list
        private fun searchChildren(
            items: List<BrowseMediaItem>,
            mediaId: String
        ): List<BrowseMediaItem> {
            items.forEach {
                if (it.mediaId == mediaId) return listOf(it)
                if (it.children != null) {
                    val result = searchChildren(it.children, mediaId)
                    if (result.isNotEmpty()) return result
                }
            }
            return emptyList()
        }

        // Recursively looks for an item with matching [playableId] in an array of [BrowseMediaItem] and returns its playable siblings and index in that array
        private fun searchLocation(
            items: List<BrowseMediaItem>,
            playableId: String
        ): Pair<List<BrowseMediaItem>, Int>? {
            // Only playable items can match, and the current level is checked before any children.
            val playables = items.filter { it.isPlayable() }
            val index = playables.indexOfFirst { it.mediaId == playableId }
            if (index >= 0) return playables to index
            items.forEach { item ->
                val children = item.children ?: return@forEach
                val result = searchLocation(children, playableId)
                if (result != null) return result
            }
            return null
        }

        // Converts a ReadableArray of ReadableMaps into an array of [BrowseMediaItem]
        private fun parseItems(data: ReadableArray): List<BrowseMediaItem> {
            val items = mutableListOf<BrowseMediaItem>()
            (0 until data.size()).forEach {
                // Entries that are not maps or that lack a mediaId are dropped silently, along
                // with their children.
                val map = data.getMap(it) ?: return@forEach
                val mediaId = map.getString("mediaId") ?: return@forEach
                // An absent or null array gives null. An empty array gives an empty list, which
                // still makes a non-playable item a parent key in the diff.
                val children = if (map.hasKey("children") && map.getArray("children") != null) {
                    parseItems(map.getArray("children")!!)
                } else {
                    null
                }
                val item = BrowseMediaItem(
                    mediaId = mediaId,
                    url = if (map.hasKey("url")) map.getString("url") else null,
                    title = if (map.hasKey("title")) map.getString("title") else null,
                    artist = if (map.hasKey("artist")) map.getString("artist") else null,
                    albumTitle = if (map.hasKey("albumTitle")) map.getString("albumTitle") else null,
                    artworkUrl = if (map.hasKey("artworkUrl")) map.getString("artworkUrl") else null,
                    duration = if (map.hasKey("duration") && !map.isNull("duration")) map.getDouble("duration") else null,
                    isLive = if (map.hasKey("isLive") && !map.isNull("isLive")) map.getBoolean("isLive") else null,
                    extras = ExtrasJson.fromMap(map),
                    children = children
                )
                items.add(item)
            }
            return items
        }

        // Converts the data ReadableArray into a [BrowseTree] of categories
        fun parseTree(data: ReadableArray): BrowseTree {
            val categories = mutableListOf<MediaCategory>()

            (0 until data.size()).forEach {
                // A category missing its mediaId, title or items array is skipped whole.
                val map = data.getMap(it) ?: return@forEach
                val mediaId = map.getString("mediaId") ?: return@forEach
                val title = map.getString("title") ?: return@forEach
                val items = map.getArray("items") ?: return@forEach
                val children = parseItems(items)

                categories.add(
                    MediaCategory(
                        mediaId = mediaId,
                        title = title,
                        items = children
                    )
                )
            }
            return BrowseTree(
                categories = categories,
            )
        }
    }

}

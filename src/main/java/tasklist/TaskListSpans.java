/*
 * Finds and changes task-list checkboxes in a TextView's styled text. hitTest maps a touch point
 * to its line, picks the most indented TaskListSpan on that line, and accepts only touches in the
 * paragraph's leading margin. setTaskChecked works on a copy of the text: it swaps the matching
 * TaskListSpan for one with the new state and restyles the item's own text. More deeply indented
 * list items inside the item are skipped during restyling. It then puts the copy on the view and
 * reloads image spans. The helpers applyStyleRanges, applyStyle and resetSpans all treat a color
 * of 0 as adding no color span.
 */
package tasklist;

import kotlin.jvm.internal.Intrinsics;

import kotlin.ranges.RangesKt;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.text.StringsKt;

import style.TextStyleCache;

import spans.ImageSpan;
import spans.ListItemSpan;
import span.TaskListSpan;

import style.StyleConfig;
import style.TaskCheckedStyle;
import style.TaskUncheckedStyle;

import kotlin.TuplesKt;

import kotlin.collections.MapsKt;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

public final class TaskListSpans {
    public static final TaskListSpans INSTANCE = new TaskListSpans();

    private TaskListSpans() {
    }

    /**
     * A color of 0 adds no color span. The spans are exclusive at both ends, so text typed at
     * either edge stays unstyled.
     */
    private final void applyStyle(Spannable spannable, int start, int end, int color, boolean strikethrough) {
        if (color != 0) {
            spannable.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (strikethrough) {
            spannable.setSpan(new StrikethroughSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    // Styles the parts of [start, end) that are not covered by the given (sorted) nested ranges.
    private final void applyStyleRanges(Spannable spannable, int start, int end, List<Pair> excludedRanges, boolean checked, int color, boolean strikethrough, StyleConfig styleConfig) {
        // position walks left to right and styles each gap before an excluded range. For example,
        // with start 0, end 20 and ranges (5,8) and (6,10), it styles [0,5). It then skips to 8,
        // finds no gap before 6, moves to 10 and finally styles [10,20).
        int position = start;
        for (Pair pair : excludedRanges) {
            int rangeStart = ((Number) pair.component1()).intValue();
            int rangeEnd = ((Number) pair.component2()).intValue();
            // A range that starts at or before position leaves no gap, so nothing is styled for
            // it.
            if (rangeStart > position) {
                if (checked) {
                    applyStyle(spannable, position, rangeStart, color, strikethrough);
                } else {
                    resetSpans(spannable, position, rangeStart, styleConfig);
                }
            }
            // max keeps an overlapping or contained range from moving position backwards over text
            // already passed.
            position = Math.max(position, rangeEnd);
        }
        // This styles the tail after the last excluded range. When the list is empty, the whole of
        // [start, end) is styled here.
        if (position < end) {
            if (checked) {
                applyStyle(spannable, position, end, color, strikethrough);
            } else {
                resetSpans(spannable, position, end, styleConfig);
            }
        }
    }

    /**
     * Unchecking removes strikethrough and color spans, then re-applies the unchecked color.
     * getSpans returns spans that intersect the range, so a span reaching past start or end is
     * removed whole, not trimmed.
     */
    private final void resetSpans(Spannable spannable, int start, int end, StyleConfig styleConfig) {
        StrikethroughSpan[] strikethroughSpans = spannable.getSpans(start, end, StrikethroughSpan.class);
        Intrinsics.checkNotNull(strikethroughSpans);
        for (StrikethroughSpan strikethroughSpan : strikethroughSpans) {
            spannable.removeSpan(strikethroughSpan);
        }
        ForegroundColorSpan[] foregroundColorSpans = spannable.getSpans(start, end, ForegroundColorSpan.class);
        Intrinsics.checkNotNull(foregroundColorSpans);
        for (ForegroundColorSpan foregroundColorSpan : foregroundColorSpans) {
            spannable.removeSpan(foregroundColorSpan);
        }
        int color = styleConfig.getUncheckedStyle().getColor();
        if (color != 0) {
            spannable.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Returns null when the view has no layout yet, the text is not Spanned, no task span lies on
     * the touched line, or the touch falls outside the leading margin.
     */
    public final TaskListHitTestResult hitTest(TextView textView, float x, float y) {
        TaskListSpan deepestSpan;
        Intrinsics.checkNotNullParameter(textView, "textView");
        Layout layout = textView.getLayout();
        if (layout == null) {
            return null;
        }
        CharSequence text = textView.getText();
        Spanned spanned = text instanceof Spanned ? (Spanned) text : null;
        if (spanned == null) {
            return null;
        }
        // This converts view coordinates to layout coordinates: padding is subtracted and scroll
        // is added. For example, x 50 with left padding 16 and scrollX 0 gives 34.
        int localX = ((int) x) - textView.getTotalPaddingLeft() + textView.getScrollX();
        int lineForVertical = layout.getLineForVertical(((int) y) - textView.getTotalPaddingTop() + textView.getScrollY());
        // Nested items can give several task spans on one line, so every span that intersects the
        // line's character range is fetched.
        TaskListSpan[] taskSpans = spanned.getSpans(layout.getLineStart(lineForVertical), layout.getLineEnd(lineForVertical), TaskListSpan.class);
        Intrinsics.checkNotNullExpressionValue(taskSpans, "getSpans(...)");
        if (taskSpans.length == 0) {
            deepestSpan = null;
        } else {
            // This keeps the span with the largest indent. The comparison is strict, so on a tie
            // the earlier span in the array wins. For example, indents 0, 2, 2 select the second
            // span.
            TaskListSpan candidate = taskSpans[0];
            int lastIndex = ArraysKt.getLastIndex(taskSpans);
            if (lastIndex == 0) {
                deepestSpan = candidate;
            } else {
                int indent = candidate.getIndent();
                if (1 <= lastIndex) {
                    int index = 1;
                    while (true) {
                        TaskListSpan current = taskSpans[index];
                        int currentIndent = current.getIndent();
                        if (indent < currentIndent) {
                            indent = currentIndent;
                            candidate = current;
                        }
                        if (index == lastIndex) {
                            break;
                        }
                        index++;
                    }
                }
                deepestSpan = candidate;
            }
        }
        if (deepestSpan == null) {
            return null;
        }
        // Only touches in the leading margin of the paragraph (where the checkbox is drawn) count.
        if (layout.getParagraphDirection(lineForVertical) == Layout.DIR_RIGHT_TO_LEFT) {
            // Right to left, the margin is on the right, so touches at or left of its edge are
            // rejected.
            if (localX <= layout.getWidth() - (((int) layout.getLineRight(lineForVertical)) - layout.getParagraphRight(lineForVertical))) {
                return null;
            }
        } else if (localX >= layout.getParagraphLeft(lineForVertical) - ((int) layout.getLineLeft(lineForVertical))) {
            return null;
        }
        // The item text runs up to the first newline, or is the whole span text if there is none,
        // and is then trimmed. For example, "Buy milk \nnested" gives "Buy milk".
        String itemText = spanned.subSequence(spanned.getSpanStart(deepestSpan), spanned.getSpanEnd(deepestSpan)).toString();
        return new TaskListHitTestResult(deepestSpan.getTaskIndex(), deepestSpan.isChecked(), StringsKt.trim(StringsKt.substringBefore(itemText, '\n', itemText)).toString());
    }

    /**
     * Returns false when the text is not Spannable, no span has taskIndex, or the replacement span
     * cannot be found again. Returns true when the task is already in the requested state, in
     * which case the view is not touched, or after a successful update.
     */
    public final boolean setTaskChecked(TextView textView, int taskIndex, boolean checked, StyleConfig styleConfig) {
        TaskListSpan taskListSpan;
        TaskListSpan appliedSpan;
        Intrinsics.checkNotNullParameter(textView, "textView");
        Intrinsics.checkNotNullParameter(styleConfig, "styleConfig");
        CharSequence text = textView.getText();
        if (!(text instanceof Spannable)) {
            return false;
        }
        // All edits go into this copy. The view keeps its old text until setText below, so every
        // early false return leaves the view unchanged.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
        // The first span in getSpans order whose task index matches is the one used.
        TaskListSpan[] taskSpans = spannableStringBuilder.getSpans(0, spannableStringBuilder.length(), TaskListSpan.class);
        Intrinsics.checkNotNull(taskSpans);
        int length = taskSpans.length;
        int index = 0;
        while (true) {
            if (index >= length) {
                taskListSpan = null;
                break;
            }
            taskListSpan = taskSpans[index];
            if (taskListSpan.getTaskIndex() == taskIndex) {
                break;
            }
            index++;
        }
        if (taskListSpan == null) {
            return false;
        }
        if (taskListSpan.isChecked() == checked) {
            return true;
        }
        int spanStart = spannableStringBuilder.getSpanStart(taskListSpan);
        int spanEnd = spannableStringBuilder.getSpanEnd(taskListSpan);
        int indent = taskListSpan.getIndent();
        TextStyleCache textStyleCache = new TextStyleCache(styleConfig);
        TaskCheckedStyle checkedStyle = styleConfig.getCheckedStyle();
        TaskUncheckedStyle uncheckedStyle = styleConfig.getUncheckedStyle();
        Context context = textView.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
        // The span is replaced rather than changed. The new one keeps the old indent and range but
        // takes styles from the current styleConfig and the view's context.
        TaskListSpan newSpan = new TaskListSpan(checkedStyle, uncheckedStyle, indent, context, textStyleCache, taskIndex, checked);
        spannableStringBuilder.removeSpan(taskListSpan);
        // Exclusive at both ends, so text typed at either edge of the item is not covered by the
        // new span.
        spannableStringBuilder.setSpan(newSpan, spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // This re-reads the range to confirm that the new span is attached with the requested
        // state before any styling is applied.
        TaskListSpan[] replacedSpans = spannableStringBuilder.getSpans(spanStart, spanEnd, TaskListSpan.class);
        Intrinsics.checkNotNull(replacedSpans);
        int replacedCount = replacedSpans.length;
        int replacedIndex = 0;
        while (true) {
            if (replacedIndex >= replacedCount) {
                appliedSpan = null;
                break;
            }
            appliedSpan = replacedSpans[replacedIndex];
            if (appliedSpan.getTaskIndex() == taskIndex) {
                break;
            }
            replacedIndex++;
        }
        if (appliedSpan == null || appliedSpan.isChecked() != checked) {
            return false;
        }
        TaskCheckedStyle currentCheckedStyle = styleConfig.getCheckedStyle();
        // Color and strikethrough are used only when checking. When unchecking, applyStyleRanges
        // calls resetSpans, which uses the unchecked color instead.
        int checkedColor = currentCheckedStyle.getCheckedColor();
        boolean strikethrough = currentCheckedStyle.isStrikethrough();
        // These are list-item spans that intersect the task's range; a larger indent than the
        // task's marks one as nested inside it.
        Object[] listItemSpans = spannableStringBuilder.getSpans(spanStart, spanEnd, ListItemSpan.class);
        Intrinsics.checkNotNullExpressionValue(listItemSpans, "getSpans(...)");
        // Nested list items keep their own styling, so their ranges are skipped.
        ArrayList nestedItems = new ArrayList();
        int listItemCount = listItemSpans.length;
        for (int i = 0; i < listItemCount; i++) {
            if (((ListItemSpan) listItemSpans[i]).getIndent() > indent) {
                nestedItems.add(listItemSpans[i]);
            }
        }
        ArrayList nestedRanges = new ArrayList(CollectionsKt.collectionSizeOrDefault(nestedItems, 10));
        for (Object item : nestedItems) {
            ListItemSpan listItemSpan = (ListItemSpan) item;
            nestedRanges.add(TuplesKt.to(spannableStringBuilder.getSpanStart(listItemSpan), spannableStringBuilder.getSpanEnd(listItemSpan)));
        }
        // Ranges are sorted by start because the left-to-right walk in applyStyleRanges depends on
        // that order.
        applyStyleRanges(spannableStringBuilder, spanStart, spanEnd, CollectionsKt.sortedWith(nestedRanges, new PairFirstComparator()), checked, checkedColor, strikethrough, styleConfig);
        // The view's original text is still in place here, so the old image-span offsets are taken
        // from it before setText.
        Spannable spannable = (Spannable) text;
        Object[] oldImageSpans = spannable.getSpans(0, spannable.length(), ImageSpan.class);
        Intrinsics.checkNotNullExpressionValue(oldImageSpans, "getSpans(...)");
        Iterable imageSpans = ArraysKt.toList(oldImageSpans);
        // This is a capacity hint of at least 16 for the map from each old image span to its start
        // offset.
        int capacity = RangesKt.coerceAtLeast(MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(imageSpans, 10)), 16);
        Map startBySpan = new LinkedHashMap(capacity);
        for (Object span : imageSpans) {
            startBySpan.put(span, Integer.valueOf(spannable.getSpanStart((ImageSpan) span)));
        }
        // The new image spans are looked up in the builder after this call and matched against the
        // recorded offsets.
        textView.setText(spannableStringBuilder);
        // Reattach each image span to the matching span of the new text, or to itself if none matches.
        ImageSpan[] newImageSpans = spannableStringBuilder.getSpans(0, spannableStringBuilder.length(), ImageSpan.class);
        for (ImageSpan imageSpan : (Iterable<ImageSpan>) imageSpans) {
            Intrinsics.checkNotNull(newImageSpans);
            int newImageCount = newImageSpans.length;
            int newImageIndex = 0;
            ImageSpan replacement;
            while (true) {
                if (newImageIndex >= newImageCount) {
                    replacement = null;
                    break;
                }
                replacement = newImageSpans[newImageIndex];
                // A new span matches only if its source is equal and it starts where the old span
                // started. For example, with the same image at offsets 5 and 30, the old span at
                // 30 pairs only with the new span at 30.
                if (Intrinsics.areEqual(replacement.getSource(), imageSpan.getSource())) {
                    int newStart = spannableStringBuilder.getSpanStart(replacement);
                    Integer oldStart = (Integer) startBySpan.get(imageSpan);
                    if (oldStart != null && newStart == oldStart.intValue()) {
                        break;
                    }
                }
                newImageIndex++;
            }
            if (replacement != null) {
                imageSpan = replacement;
            }
            // load runs once per old image span, on its match or on itself.
            imageSpan.load(textView);
        }
        // Forces a redraw so the new checkbox state and styling show.
        textView.invalidate();
        return true;
    }
}

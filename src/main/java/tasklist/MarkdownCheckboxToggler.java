/*
 * Rewrites one task checkbox in Markdown text. Every bullet item that starts with a bracketed box
 * is found in document order, nested items included. The box at the given position is replaced
 * with a checked or unchecked box, and all other text is left as it was.
 */
package tasklist;

import kotlin.jvm.internal.Intrinsics;

import kotlin.sequences.SequencesKt;

import kotlin.text.Regex;
import kotlin.text.RegexOption;
import kotlin.text.MatchResult;
import kotlin.text.StringsKt;

import java.util.List;

public final class MarkdownCheckboxToggler {
    /**
     * MULTILINE makes ^ match at each line start. Group 1 is the bullet prefix: optional spaces or
     * tabs, then one of -, * or +, then at least one space or tab. The box itself may be [ ], [x]
     * or [X].
     */
    private static final Regex CHECKBOX_PATTERN = new Regex("^([ \\t]*[-*+][ \\t]+)\\[[ xX]]", RegexOption.MULTILINE);
    public static final MarkdownCheckboxToggler INSTANCE = new MarkdownCheckboxToggler();

    private MarkdownCheckboxToggler() {
    }

    /**
     * An index below 0 or past the last match returns the text unchanged. For example, with "- [ ]
     * a\n  * [x] b", index 1 and checked false, the result is "- [ ] a\n  * [ ] b".
     */
    public final String toggleCheckbox(String markdown, int index, boolean checked) {
        Intrinsics.checkNotNullParameter(markdown, "markdown");
        List matches = SequencesKt.toList(CHECKBOX_PATTERN.findAll(markdown, 0));
        if (index >= 0 && index < matches.size()) {
            MatchResult matchResult = (MatchResult) matches.get(index);
            StringBuilder replacement = new StringBuilder();
            replacement.append(matchResult.getGroupValues().get(1));
            replacement.append('[');
            replacement.append(checked ? "x" : " ");
            replacement.append(']');
            // The match range covers the prefix through the closing bracket and is replaced by the
            // same prefix plus a three-character box, so the text length does not change.
            markdown = StringsKt.replaceRange(markdown, matchResult.getRange(), replacement.toString()).toString();
        }
        return markdown;
    }
}

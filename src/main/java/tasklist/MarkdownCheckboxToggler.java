package tasklist;

import Fd.s_2;

import Ye.l_2;

import Ze.p_2;
import Ze.r_2;

import java.util.List;

public final class MarkdownCheckboxToggler {
    /**
     * Matches, at each line start, optional indent, a -, * or + bullet, spacing, then [ ], [x] or
     * [X].
     */
    private static final p_2 CHECKBOX_PATTERN = new p_2("^([ \\t]*[-*+][ \\t]+)\\[[ xX]]", r_2.MULTILINE);
    public static final MarkdownCheckboxToggler INSTANCE = new MarkdownCheckboxToggler();

    private MarkdownCheckboxToggler() {
    }

    public final String toggleCheckbox(String markdown, int index, boolean checked) {
        s_2.f(markdown, "markdown");
        List matches = l_2.T(p_2.f(CHECKBOX_PATTERN, markdown, 0, 2, null));
        // index counts matches in document order; a negative or too large index returns markdown
        // unchanged.
        if (index >= 0 && index < matches.size()) {
            Ze.l_2 matchResult = (Ze.l_2) matches.get(index);
            StringBuilder replacement = new StringBuilder();
            // Group 1 keeps the indent and bullet, so only the box changes; e.g. "  - [ ]" becomes
            // "  - [x]".
            replacement.append((String) matchResult.b().get(1));
            replacement.append('[');
            replacement.append(checked ? "x" : " ");
            replacement.append(']');
            markdown = Ze.s_2.H0(markdown, matchResult.c(), replacement.toString()).toString();
        }
        return markdown;
    }
}

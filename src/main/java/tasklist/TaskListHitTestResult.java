/*
 * An immutable value that describes a tap on a task item: its task index, its checked state and
 * the item's first-line text. TaskListSpans.hitTest creates it, and TaskListTouchHandler keeps it
 * from touch-down until release before passing its fields to the listener. equals, hashCode and
 * toString each use all three fields.
 */
package tasklist;

import kotlin.jvm.internal.Intrinsics;

public final class TaskListHitTestResult {
    private final boolean checked;
    private final String itemText;
    private final int taskIndex;

    public TaskListHitTestResult(int taskIndex, boolean checked, String itemText) {
        // A null itemText throws here, so getItemText never returns null.
        Intrinsics.checkNotNullParameter(itemText, "itemText");
        this.taskIndex = taskIndex;
        this.checked = checked;
        this.itemText = itemText;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TaskListHitTestResult)) {
            return false;
        }
        TaskListHitTestResult other = (TaskListHitTestResult) obj;
        if (this.taskIndex != other.taskIndex) {
            return false;
        }
        if (this.checked != other.checked) {
            return false;
        }
        return Intrinsics.areEqual(this.itemText, other.itemText);
    }

    public final boolean getChecked() {
        return this.checked;
    }

    public final String getItemText() {
        return this.itemText;
    }

    public final int getTaskIndex() {
        return this.taskIndex;
    }

    public int hashCode() {
        // This is the 31-multiplier hash over taskIndex, then checked, then itemText. For example,
        // taskIndex 2 with checked true (Boolean hash 1231) gives (2*31+1231)*31 = 40083, plus the
        // hash of itemText.
        return this.itemText.hashCode() + (((Integer.hashCode(this.taskIndex) * 31) + Boolean.hashCode(this.checked)) * 31);
    }

    public String toString() {
        return "TaskListHitTestResult(taskIndex=" + this.taskIndex + ", checked=" + this.checked + ", itemText=" + this.itemText + ")";
    }
}

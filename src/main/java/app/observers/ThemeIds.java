/*
 * Holds two mutable static style resource ids that any code may read or reassign.
 */
package app.observers;

public abstract class ThemeIds {
    public static int primaryStyleId = 2131951616;
    public static int secondaryStyleId = 2131951617;
}

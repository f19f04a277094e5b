/*
 * Five static int values read by field name; not final, so any code can reassign them.
 */
package resources;

public abstract class DrawableIds {
  public static int first=2131230967;
  public static int second=2131230968;
  public static int third=2131230973;
  public static int fourth=2131230977;
  public static int fifth=2131230982;
}

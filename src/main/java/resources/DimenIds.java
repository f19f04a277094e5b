/*
 * Three static int values read by field name; not final, so reassignable.
 */
package resources;

public abstract class DimenIds {
  public static int first=2131099724;
  public static int second=2131099729;
  public static int third=2131099734;
}

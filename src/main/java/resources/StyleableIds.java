/*
 * Two int fields and two three-element int arrays, all public, static and not final, so the values
 * and array contents can be changed.
 */
package resources;

public abstract class StyleableIds {
  public static int counter=0;
  public static int defaultValue=1;
  public static int[] firstAttrs = new int[] {
    2130968858,
    2130969330,
    2130969331,
  };
  public static int[] secondAttrs = new int[] {
    2130968750,
    2130968940,
    2130969796,
  };
}

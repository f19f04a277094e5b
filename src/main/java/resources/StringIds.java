/*
 * Seventeen static int values, first through seventeenth, read by field name. The fields are
 * public and not final, so they are not compile-time constants: they cannot serve as switch case
 * labels, and any code can reassign them.
 */
package resources;

public abstract class StringIds {
  public static int first=2131951752;
  public static int second=2131951753;
  public static int third=2131951754;
  public static int fourth=2131951755;
  public static int fifth=2131951756;
  public static int sixth=2131951757;
  public static int seventh=2131951758;
  public static int eighth=2131951759;
  public static int ninth=2131951761;
  public static int tenth=2131951762;
  public static int eleventh=2131951763;
  public static int twelfth=2131951764;
  public static int thirteenth=2131951765;
  public static int fourteenth=2131951766;
  public static int fifteenth=2131951767;
  public static int sixteenth=2131951768;
  public static int seventeenth=2131951769;
}

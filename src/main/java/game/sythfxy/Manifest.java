/*
 * Holds the package's custom permission name as a string constant.
 */
package game.sythfxy;

public final class Manifest {
  public static final class permission {
    public static final String sythfxy="getui.permission.GetuiService.game.sythfxy";
  }
}

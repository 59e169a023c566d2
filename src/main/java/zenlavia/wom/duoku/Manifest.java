/*
 * Holds the custom JPUSH_MESSAGE permission name as a compile-time string constant.
 */
package zenlavia.wom.duoku;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="zenlavia.wom.duoku.permission.JPUSH_MESSAGE";
  }
}

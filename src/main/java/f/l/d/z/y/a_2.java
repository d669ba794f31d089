package f.l.d.z.y;

import java.lang.reflect.AccessibleObject;

/**
 * Makes members accessible by calling setAccessible directly.
 */
public final class a_2 extends b_2 {
  /**
   * Calls setAccessible directly. A SecurityException reaches the caller.
   */
  @Override public void a(AccessibleObject accessibleObject) {
    accessibleObject.setAccessible(true);
  }
}

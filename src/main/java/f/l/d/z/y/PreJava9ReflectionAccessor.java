package f.l.d.z.y;

import java.lang.reflect.AccessibleObject;

/**
 * Makes members accessible by calling setAccessible directly.
 */
public final class PreJava9ReflectionAccessor extends ReflectionAccessor {
  /**
   * Calls setAccessible directly. A SecurityException reaches the caller.
   */
  @Override public void makeAccessible(AccessibleObject accessibleObject) {
    accessibleObject.setAccessible(true);
  }
}

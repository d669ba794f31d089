package f.l.d.z.y;

import java.lang.reflect.AccessibleObject;

/**
 * Makes members accessible on Java 9 and later, where the module system may refuse: a refused
 * member is left as it was.
 */
public final class Java9ReflectionAccessor extends ReflectionAccessor {
  @Override public void makeAccessible(AccessibleObject accessibleObject) {
    try {
      accessibleObject.setAccessible(true);
    } catch (RuntimeException e) {
      e.printStackTrace();
    }
  }
}

package f.l.d.z.y;

import java.lang.reflect.AccessibleObject;

/**
 * Makes members accessible on Java 9 and later, where the module system may refuse: a refused
 * member is left as it was.
 */
public final class c_2 extends b_2 {
  @Override public void a(AccessibleObject accessibleObject) {
    try {
      accessibleObject.setAccessible(true);
    } catch (RuntimeException e) {
      e.printStackTrace();
    }
  }
}

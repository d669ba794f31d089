package f.l.d.z.y;

import com.google.gson.internal.JavaVersion;

import java.lang.reflect.AccessibleObject;

public abstract class b_2 {
  // Chosen by the major Java version: below 9 the direct accessor is used.
  public static final b_2 a =
      JavaVersion.getMajorJavaVersion() < 9 ? new a_2() : new c_2();

  /**
   * Makes the given member accessible, using the implementation picked for the running Java
   * version.
   */
  public abstract void a(AccessibleObject accessibleObject);
}

package f.l.d.z.y;

import com.google.gson.internal.JavaVersion;

import java.lang.reflect.AccessibleObject;

public abstract class ReflectionAccessor {
  // Chosen by the major Java version: below 9 the direct accessor is used.
  public static final ReflectionAccessor INSTANCE =
      JavaVersion.getMajorJavaVersion() < 9 ? new PreJava9ReflectionAccessor() : new Java9ReflectionAccessor();

  /**
   * Makes the given member accessible, using the implementation picked for the running Java
   * version.
   */
  public abstract void makeAccessible(AccessibleObject accessibleObject);
}

/*
 * Adapts a plain Java Iterable to the Kotlin Sequence interface, so every iteration asks the
 * wrapped source for a fresh iterator.
 */
package app.iterable;

import java.util.Iterator;

import kotlin.sequences.Sequence;

public final class IterableWrapper implements Sequence {
   public final Iterable source;

   public IterableWrapper(Iterable source){
      this.source = source;
   }

   @Override
   public Iterator iterator() {
      return source.iterator();
   }
}

package app.iterable;

import java.util.Iterator;

import app.sequence.IterableSource;

/**
 * Each iterator() call delegates to the wrapped Iterable.
 */
public final class IterableWrapper implements IterableSource {
   public final Iterable source;

   public IterableWrapper(Iterable source){
      this.source = source;
   }

   @Override
   public Iterator iterator() {
      return source.iterator();
   }
}

/*
 * Merges an accumulator and an input, both of type A, into a B.
 */
package functional;

public interface Combiner< A, B > {
  B combine( A accumulator, A input );
}

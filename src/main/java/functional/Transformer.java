/*
 * Maps one input of type T to a result of type R.
 */
package functional;

public interface Transformer< T, R > {
  R transform( T input );
}

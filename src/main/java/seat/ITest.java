/*
 * Declares an interface whose only member is the int constant zero.
 */
package seat;

public interface ITest {
  static final int i = 0;
}

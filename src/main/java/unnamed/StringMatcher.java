/*
 * A predicate: implementations decide whether the given content matches.
 */
package unnamed;

public interface StringMatcher {

    boolean matches(String content);
}

/*
 * Declares an empty public class with no fields or methods.
 */
package kip.util;

public class Collections {
}

/*
 * One-method callback given a value and its key, returning an Object.
 */
package net.duohuo.common;

public interface ValueFix {
	Object fix(Object value, String key);
}

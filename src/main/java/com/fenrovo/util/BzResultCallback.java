/*
 * Declares a generic callback that receives a single result of type T.
 */
package com.fenrovo.util;

public interface BzResultCallback<T> {
	void onResult(T result);
}

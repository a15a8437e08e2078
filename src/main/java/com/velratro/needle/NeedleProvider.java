/*
 * Pairs a @Provides method with its owning object; newInstance invokes it with no arguments, even
 * when non-public, and returns its result.
 */
package com.velratro.needle;

import java.lang.reflect.Method;

class NeedleProvider {
	private final Object _provider;
	private final Method _method;

	public NeedleProvider(Object provider, Method method) {
		_provider = provider;
		_method = method;
	}

	public Object newInstance() throws Exception {
		_method.setAccessible(true);
		return _method.invoke(_provider);
	}
}

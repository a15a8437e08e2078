/*
 * Reflection-based dependency injector. create builds an object through a registered provider or a
 * chosen constructor and then fills its @Inject fields. inject fills the fields of an object that
 * already exists. Constructor parameters and field types are resolved recursively by type through
 * instantiate, and objects built from constructors are created new on each request and never
 * cached. inst returns a lazily created, process-wide default injector, and inst(id) returns a
 * named one.
 */
package com.velratro.needle;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

public class Needle {
	private static Needle _needleInst;
	/**
	 * Named injectors, kept apart from the default one and from each other.
	 */
	private static HashMap<String, Needle> _needleInsts = new HashMap<>();

	Map<Class<?>, NeedleProvider> _providers = new HashMap<>();

	public static Needle inst() {
		if(_needleInst == null) {
			_needleInst = new Needle();
		}
		return _needleInst;
	}

	public static Needle inst(String id) {
		if(!_needleInsts.containsKey(id)) {
			_needleInsts.put(id, new Needle());
		}
		return _needleInsts.get(id);
	}

	/**
	 * Drops the default injector, so the next inst() starts again with no providers.
	 */
	public static void release() {
		_needleInst = null;
	}

	public static void release(String id) {
		if(_needleInsts.containsKey(id)) {
			_needleInsts.remove(id);
		}
	}

	public <T> T create(Class<T> clazz) {
		return (T)instantiate(clazz);
	}

	public void inject(Object containerInstance) {
		populateInjectFields(containerInstance.getClass(), containerInstance);
	}

	public Needle registerProvider(Object provider) {
		Class<?> clazz = provider.getClass();

		for(Method method : clazz.getDeclaredMethods()) {
			if(method.isAnnotationPresent(Provides.class)) {
				NeedleProvider needleProvider = new NeedleProvider(provider, method);

				if(_providers.containsKey(method.getReturnType())) {
					throw new NeedleException(String.format("Duplicate providers, %s provider already registered", method.getReturnType().getSimpleName()));
				}
				_providers.put(method.getReturnType(), needleProvider);
			}
		}
		return this;
	}

	/**
	 * A provider takes priority over constructors, and objects from providers get no field
	 * injection.
	 */
	private <T> Object instantiate(Class<T> clazz) {
		if(_providers.containsKey(clazz)) {
			return instantiateFromProvider(clazz);
		} else {
			T newInstance = (T)instantiateFromConstructor(clazz);
			// Fields are set after construction, so the constructor cannot yet see them.
			populateInjectFields(clazz, newInstance);
			return newInstance;
		}
	}

	private <T> Object instantiateFromConstructor(Class<T> clazz) {
		Constructor constructor = retreiveInjectConstructor(clazz);
		// Lets package-private constructors such as UseCase's be invoked.
		constructor.setAccessible(true);
		Object[] parameters = retrieveConstructorParams(constructor);
		try {
			return constructor.newInstance(parameters);
		} catch (Exception e) {
			throw new NeedleException(String.format("Error instantiating %s (%s)", clazz.getSimpleName(), e.getMessage()));
		}
	}

	private <T> Object instantiateFromProvider(Class<T> clazz) {
		try {
			return _providers.get(clazz).newInstance();
		} catch (Exception e) {
			throw new NeedleException(String.format("Error instantiating %s (%s)", clazz.getSimpleName(), e.getMessage()));
		}
	}

	private Object[] retrieveConstructorParams(Constructor constructor) {
		Class<?>[] constructorParams = constructor.getParameterTypes();
		Object[] params = new Object[constructorParams.length];
		for(int i = 0; i < constructorParams.length; i++) {
			params[i] = instantiate(constructorParams[i]);
		}
		return params;
	}

	private <T> void populateInjectFields(Class<T> clazz, Object containerInstance) {
		Field fields[] = clazz.getDeclaredFields();
		for(Field field : fields) {
			if(field.isAnnotationPresent(Inject.class)) {
				try {
					field.setAccessible(true);
					field.set(containerInstance, instantiate(field.getType()));
				} catch(Exception e) {
					throw new NeedleException(String.format("Error setting field %s in %s, %s", field.getName(), clazz.getSimpleName(), e.getMessage()));
				}
			}
		}
		if(clazz.getSuperclass() != null) {
			populateInjectFields(clazz.getSuperclass(), containerInstance);
		}
	}

	private <T> Constructor retreiveInjectConstructor(Class<T> clazz) {
		Constructor[] constructors = clazz.getDeclaredConstructors();
		Constructor injectConstructor = null;
		for(Constructor constructor : constructors) {
			if(constructor.isAnnotationPresent(Inject.class)) {
				if(injectConstructor != null && injectConstructor.isAnnotationPresent(Inject.class)) {
					throw new NeedleException(String.format("Multiple inject constuctors in class %s, classes can only declare one @Inject constructor", clazz.getSimpleName()));
				} else {
					injectConstructor = constructor;
				}
			} else if(injectConstructor == null && constructor.getParameterTypes().length == 0) {
				injectConstructor = constructor;
			}
		}

		if(injectConstructor == null) {
			throw new NeedleException(String.format("No @Inject constructor or no argument constructor defined in class %s", clazz.getSimpleName()));
		}
		return injectConstructor;
	}
}

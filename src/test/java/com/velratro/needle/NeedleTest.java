/*
 * Tests the Needle injector. It creates objects through their @Inject constructor and fills
 * @Inject fields, inherited ones included. It serves types from @Provides methods of registered
 * providers. It keeps the app-wide and named instances until they are released. It throws
 * NeedleException for a duplicate provider, for two @Inject constructors and for a class with no
 * constructor it can use.
 */
package com.velratro.needle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import javax.inject.Inject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NeedleTest {
	public static class Engine {
	}

	public static class Vehicle {
		@Inject
		Engine _engine;
	}

	public static class Car extends Vehicle {
		final Engine _constructorEngine;
		@Inject
		Engine _spare;

		@Inject
		Car(Engine engine) {
			_constructorEngine = engine;
		}
	}

	public interface Fuel {
	}

	public static class FuelProvider {
		/**
		 * A single Fuel that every provideFuel call returns, so the tests can check identity with
		 * assertSame.
		 */
		final Fuel fuel = new Fuel() {
		};

		@Provides
		Fuel provideFuel() {
			return fuel;
		}
	}

	public static class Tank {
		@Inject
		Fuel _fuel;
	}

	public static class TwoConstructors {
		@Inject
		TwoConstructors(Engine engine) {
		}

		@Inject
		TwoConstructors(Fuel fuel) {
		}
	}

	public static class NoUsableConstructor {
		NoUsableConstructor(String name) {
		}
	}

	@Test
	public void createsThroughTheInjectConstructorAndFillsInjectFieldsDownTheSuperclasses() {
		Car car = new Needle().create(Car.class);
		assertNotNull(car._constructorEngine);
		assertNotNull(car._spare);
		assertNotNull(car._engine);
	}

	@Test
	public void servesATypeFromItsRegisteredProvider() {
		FuelProvider provider = new FuelProvider();
		Needle needle = new Needle().registerProvider(provider);
		Tank tank = new Tank();
		needle.inject(tank);
		assertSame(provider.fuel, tank._fuel);
		assertSame(provider.fuel, needle.create(Fuel.class));
	}

	@Test
	public void keepsTheAppAndNamedInstancesApartUntilReleased() {
		Needle app = Needle.inst();
		Needle named = Needle.inst("test");
		assertSame(app, Needle.inst());
		assertSame(named, Needle.inst("test"));
		assertNotSame(app, named);
		Needle.release();
		Needle.release("test");
		// Once released, inst and inst("test") must build fresh instances.
		assertNotSame(app, Needle.inst());
		assertNotSame(named, Needle.inst("test"));
	}

	@Test
	public void reportsItsErrors() {
		Needle needle = new Needle().registerProvider(new FuelProvider());
		// The message names the provided type by its simple name, Fuel.
		assertEquals("Duplicate providers, Fuel provider already registered",
			assertThrows(NeedleException.class, () -> needle.registerProvider(new FuelProvider())).getMessage());
		assertThrows(NeedleException.class, () -> needle.create(TwoConstructors.class));
		assertThrows(NeedleException.class, () -> needle.create(NoUsableConstructor.class));
	}
}

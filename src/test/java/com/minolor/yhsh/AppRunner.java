package com.minolor.yhsh;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import shop.server.ShopServer;

/**
 * Runs the tests under Robolectric with the backend replacement started before any application
 * is: one server for the whole run, on a free loopback port that yhsh.api names. The server and
 * this runner stay outside Robolectric's sandbox, so the tests reach the same server.
 */
public class AppRunner extends RobolectricTestRunner {

	private static ShopServer server;

	public AppRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		server();
	}

	public static synchronized ShopServer server() {
		if (server == null) {
			try {
				server = ShopServer.start(0);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			System.setProperty("yhsh.api", server.base());
		}
		return server;
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("shop.server")
				.doNotAcquireClass(AppRunner.class.getName())
				.build();
	}
}

/*
 * Runs each test class that names it under Robolectric, first starting the shared StubServer and
 * publishing its base address in the sanitas.baseUrl system property.
 */
package com.torronia.sanitas;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.io.IOException;

import stub.StubServer;

/**
 * Robolectric runner of the app: it starts the stand-in web service once, points the app's base
 * address (UrlWS) at it, and lets the app's sandbox share that one server.
 */
public class AppRunner extends RobolectricTestRunner {

	public AppRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		try {
			// Set in the constructor so the property exists before any test method or app code
			// runs; if the server cannot start, the whole class fails as an initialization error.
			System.setProperty("sanitas.baseUrl", StubServer.shared().baseUrl());
		} catch (IOException e) {
			throw new InitializationError(e);
		}
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Classes loaded by Robolectric's instrumenting loader are separate copies with their own
		// statics; leaving the stub package out means tests and the app's code see the same
		// StubServer class, its one shared instance and its recorded reports.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("stub")
				.build();
	}
}

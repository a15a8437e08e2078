/*
 * Base for use cases: the constructor injects itself through Needle, and execute runs runner
 * synchronously.
 */
package com.velratro.airtimeplayer.usecase;

import com.velratro.needle.Needle;

import javax.inject.Inject;

public abstract class UseCase {

	@Inject
	UseCase() {
		Needle.inst()
			.inject(this);
	}

	public void execute() {
		runner();
	}

	protected abstract void runner();
}

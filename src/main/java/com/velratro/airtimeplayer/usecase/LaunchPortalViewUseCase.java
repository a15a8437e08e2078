/*
 * Stores a launch URI and, when executed, gives it to the observer to load. setLaunchUri returns
 * this, so execute can be chained onto it.
 */
package com.velratro.airtimeplayer.usecase;

public class LaunchPortalViewUseCase extends UseCase {
	public interface Observer {
		void navigateToUrl(String url);
	}

	private Observer _observer;
	private String _launchUri;

	public LaunchPortalViewUseCase setLaunchUri(String launchUri) {
		_launchUri = launchUri;
		return this;
	}

	@Override
	protected void runner() {
		_observer.navigateToUrl(_launchUri);
	}

	public void setObserver(Observer observer) {
		_observer = observer;
	}
}

/*
 * Connects the portal view to its two use cases. It registers itself as the observer of both in
 * its constructor and forwards their callbacks to the view. setView must be called before
 * setLaunchUri or before any link is checked, because both can call the view synchronously.
 */
package com.velratro.airtimeplayer.ui;

import com.velratro.airtimeplayer.usecase.LaunchPortalViewUseCase;
import com.velratro.airtimeplayer.usecase.NavigateToUrlUseCase;

import javax.inject.Inject;

public class PortalPresenter implements LaunchPortalViewUseCase.Observer, NavigateToUrlUseCase.Observer {
	private IPortalView _view;

	private final LaunchPortalViewUseCase _launchPortalViewUseCase;
	private final NavigateToUrlUseCase _navigateToUrlUseCase;

	@Inject
	public PortalPresenter(LaunchPortalViewUseCase launchPortalViewUseCase, NavigateToUrlUseCase navigateToUrlUseCase) {
		_launchPortalViewUseCase = launchPortalViewUseCase;
		_launchPortalViewUseCase.setObserver(this);
		_navigateToUrlUseCase = navigateToUrlUseCase;
		_navigateToUrlUseCase.setObserver(this);
	}

	public void setView(IPortalView view) {
		_view = view;
	}

	public void setLaunchUri(String launchUri) {
		_launchPortalViewUseCase.setLaunchUri(launchUri)
			.execute();
	}

	@Override
	public void navigateToUrl(String url) {
		_view.navigateToUrl(url);
	}

	/**
	 * Returns true when the link was intercepted, in which case finishWithData has already reached
	 * the view.
	 */
	public boolean allowNavigateToUrl(String url) {
		return _navigateToUrlUseCase.allowNavigateToUrl(url);
	}

	@Override
	public void finishWithData(String values) {
		_view.finishWithData(values);
	}
}

package com.velratro.airtimeplayer.usecase;

public class NavigateToUrlUseCase extends UseCase {
	public interface Observer {
		void finishWithData(String values);
	}

	private Observer _observer;
	private String _url;

	public boolean allowNavigateToUrl(String url) {
		if(url.startsWith("geewv://")) {
			_url = url;
			execute();
			return true;
		} else if(url.startsWith("intent://") && url.contains("scheme=geewv")) {
			_url = url.replace("intent://", "geewv://");
			execute();
			return true;
		}
		return false;
	}

	public void setObserver(Observer observer) {
		_observer = observer;
	}

	@Override
	protected void runner() {
		_observer.finishWithData(_url);
	}
}

/*
 * View that portal logic drives: load a URL, or finish returning values.
 */
package com.velratro.airtimeplayer.ui;

public interface IPortalView {
	void navigateToUrl(String url);

	void finishWithData(String values);
}

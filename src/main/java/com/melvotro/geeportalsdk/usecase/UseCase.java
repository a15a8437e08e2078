package com.melvotro.geeportalsdk.usecase;

import com.melvotro.geeportalsdk.wrapper.AsyncTaskWrapper;
import com.melvotro.geeportalsdk.wrapper.MainThreadWrapper;

import javax.inject.Inject;

/**
 * Base of the SDK's use cases: execute runs runner off the main thread, and outcomes are relayed
 * to the main thread through runOnMainThread or _mainThreadWrapper.
 */
public abstract class UseCase {

    @Inject
    protected MainThreadWrapper _mainThreadWrapper;

    @Inject
    AsyncTaskWrapper _asyncTaskWrapper;

    public void execute() {
        _asyncTaskWrapper.execute(new AsyncTaskWrapper.Callback() {
            @Override
            public void doInBackground() {
                runner();
            }
        });
    }

    protected void runOnMainThread(Runnable runnable) {
        _mainThreadWrapper.post(runnable);
    }

    protected abstract void runner();
}

/*
 * Turns two receivers' events into app actions. A PA state of "enable" opens PaActivity and
 * "disable" broadcasts its stop action, while websocket connection changes are passed to an
 * optional observer. The constructor subscribes this object to both receivers, so events flow as
 * soon as it is built.
 */
package com.melvotro.geeportalsdk.domain;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.melvotro.geeportalsdk.ui.PaActivity;
import com.melvotro.geeportalsdk.usecase.ResumePlaybackUseCase;
import com.melvotro.geeportalsdk.wrapper.PaStateReceiver;
import com.melvotro.geeportalsdk.wrapper.WebSocketStateReceiver;

import javax.inject.Inject;

public class WebSocketMonitor implements PaStateReceiver.Observer, WebSocketStateReceiver.Observer {
    private PaStateReceiver _paStateReceiver;
    private WebSocketStateReceiver _webSocketStateReceiver;
    private ResumePlaybackUseCase _resumePlaybackUseCase;

    private Observer _observer;
    private final Context _context;

    @Inject
    public WebSocketMonitor(
            PaStateReceiver paStateReceiver,
            WebSocketStateReceiver webSocketStateReceiver,
            ResumePlaybackUseCase resumePlaybackUseCase,
            Context context) {
        this._paStateReceiver = paStateReceiver;
        this._paStateReceiver.setObserver(this);
        this._webSocketStateReceiver = webSocketStateReceiver;
        this._webSocketStateReceiver.setObserver(this);
        this._resumePlaybackUseCase = resumePlaybackUseCase;
        this._context = context;
    }

    @Override
    public void paStateChanged(String state, Context context) {
        // Any state other than "enable" or "disable" is ignored. The activity is started from the
        // receiver's context in a new task, which Android requires when that context is not an
        // activity.
        if (state.equals("enable")) {
            Intent paActivityIntent = new Intent();
            paActivityIntent.setClass(context, PaActivity.class);
            paActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(paActivityIntent);
        }
        else if (state.equals("disable")) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
            // Sent through LocalBroadcastManager, so only receivers registered in this process for
            // this action see it.
            Intent localIntent = new Intent("com.melvotro.geeportalsdk.ui.PaActivity.action.STOP");
            localBroadcastManager.sendBroadcast(localIntent);
        }
    }

    @Override
    public void connStateChanged(String state) {
        // Connection events that arrive before setObserver are dropped, not queued; states other
        // than "enable" and "disable" are ignored.
        if (_observer == null) {
            return;
        }
        if (state.equals("enable")) {
            _observer.setWebsocketConnected();
        } else if (state.equals("disable")) {
            _observer.setWebsocketDisconnected();
        }
    }

    public void setObserver(Observer observer) {
        this._observer = observer;
    }


    public interface Observer {
        void setWebsocketConnected();

        void setWebsocketDisconnected();
    }
}

/*
 * Stand-in (stubs/) for the aircraft's PA (passenger announcement) server, which can't be had
 * here: a socket.io server on this machine only that emits "pa_state" with {"value": STATE} to
 * every connected client when it is told to.
 */
package com.velratro.standin;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Collections;

public class PaServer {
    private final SocketIOServer _server;
    private final int _port;

    public PaServer() throws IOException {
        try (ServerSocket probe = new ServerSocket(0)) {
            _port = probe.getLocalPort();
        }
        Configuration configuration = new Configuration();
        configuration.setHostname("127.0.0.1");
        configuration.setPort(_port);
        _server = new SocketIOServer(configuration);
        _server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + _port;
    }

    public int connectedClients() {
        return _server.getAllClients().size();
    }

    /** Emits pa_state with the value, for example "enable" or "disable". */
    public void send(String state) {
        System.out.println("[PA stand-in] pa_state " + state);
        _server.getBroadcastOperations().sendEvent("pa_state", Collections.singletonMap("value", state));
    }

    public void stop() {
        _server.stop();
    }
}

/*
 * Tests WebSocketDelegate's static client against a local server on a port the system chooses.
 * Each UZModuleContext callback turns its event into one line, either "name evenType data
 * deleteJs" or "name error code deleteJs", and queues it. next waits up to 10 s for the next line,
 * so the assertions follow the order in which events arrive from the client's thread. The tests
 * cover relaying of messages and pings, closing the old connection on a second open, and error
 * code 1 when the connection fails.
 */
package com.minetix.zhaofei.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONObject;
import org.junit.Test;

public class WebSocketDelegateTest {
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();

    private UZModuleContext context(String name) throws Exception {
        // A Connected event with no data gives "listener Connected  false" with two spaces,
        // because optString returns an empty string for a missing key.
        return new UZModuleContext("{}", (JSONObject ret, JSONObject err, boolean deleteJs) -> events.add(name + " "
                + (err != null ? "error " + err.optInt("code") : ret.optString("evenType") + " " + ret.optString("data"))
                + " " + deleteJs));
    }

    private String next() throws InterruptedException {
        // poll returns null after 10 s with no event, and the assertEquals that follows then
        // fails.
        return events.poll(10, TimeUnit.SECONDS);
    }

    /** A started local server that sends "hello" to each client and closes on its first message. */
    public static WebSocketServer startHelloServer() throws InterruptedException {
        CountDownLatch started = new CountDownLatch(1);
        // Port 0 lets the system pick a free port, which the tests read back through getPort.
        WebSocketServer server = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
            @Override public void onOpen(WebSocket conn, ClientHandshake handshake) { conn.send("hello"); }
            @Override public void onClose(WebSocket conn, int code, String reason, boolean remote) { }
            // Because the server closes on the first message it receives, the client's "bye" ends
            // in a Closed event.
            @Override public void onMessage(WebSocket conn, String message) { conn.close(); }
            @Override public void onError(WebSocket conn, Exception ex) { }
            @Override public void onStart() { started.countDown(); }
        };
        server.start();
        // Waits for onStart, for at most 10 s.
        started.await(10, TimeUnit.SECONDS);
        return server;
    }

    @Test
    public void relaysEventsToTheListenerAndPongsToThePingContext() throws Exception {
        WebSocketServer server = startHelloServer();
        WebSocketDelegate.moduleListenerContext = context("listener");
        WebSocketDelegate.modulePingContext = context("ping");
        try {
            WebSocketDelegate.open("ws://127.0.0.1:" + server.getPort());
            // Listener events arrive with deleteJs false: first Connected, then the server's
            // "hello".
            assertEquals("listener Connected  false", next());
            assertEquals("listener ReturnData hello false", next());

            WebSocketDelegate.webSocketClient.sendPing();
            // The pong goes to the ping context, and its callback carries deleteJs true.
            assertEquals("ping Pong  true", next());

            WebSocketDelegate.webSocketClient.send("bye");
            assertEquals("listener Closed  false", next());
        } finally {
            server.stop();
        }
    }

    @Test
    public void openingAgainClosesThePreviousConnectionAndKeepsTheNewOne() throws Exception {
        WebSocketServer server = startHelloServer();
        WebSocketDelegate.moduleListenerContext = context("listener");
        try {
            WebSocketDelegate.open("ws://127.0.0.1:" + server.getPort());
            assertEquals("listener Connected  false", next());
            assertEquals("listener ReturnData hello false", next());
            WebSocketDelegate.open("ws://127.0.0.1:" + server.getPort());
            // Comparing as a Set accepts the old connection's Closed event and the new
            // connection's events in any order. Set.of throws IllegalArgumentException if two of
            // the lines are equal.
            assertEquals(Set.of("listener Closed  false", "listener Connected  false", "listener ReturnData hello false"),
                    Set.of(next(), next(), next()));
            assertTrue(WebSocketDelegate.webSocketClient.isOpen());
        } finally {
            server.stop();
        }
    }

    @Test
    public void failedConnectionIsAnErrorWithCodeOne() throws Exception {
        int freePort;
        // The socket is closed straight after its port is read, so the later connection finds
        // nothing listening on that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            freePort = socket.getLocalPort();
        }
        WebSocketDelegate.moduleListenerContext = context("listener");
        WebSocketDelegate.open("ws://127.0.0.1:" + freePort);
        // The failed connection reaches the listener as an error with code 1 and deleteJs false.
        assertEquals("listener error 1 false", next());
    }
}

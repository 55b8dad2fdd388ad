/*
 * Keeps one WebSocket client in a static field and turns its events into JSON for two static
 * module contexts, which this class only reads. open builds a client for a URL, closes the one it
 * replaces and starts connecting. The open, message, close and error callbacks go through
 * sendListenerContext to the listener context, while pong frames go only to the ping context. All
 * state is static, so every instance of this delegate shares one connection and one pair of
 * contexts.
 */
package com.minetix.zhaofei.websocket;

import android.app.Activity;
import android.content.Context;

import com.uzmap.pkg.uzcore.uzmodule.AppInfo;
import com.uzmap.pkg.uzcore.uzmodule.ApplicationDelegate;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.net.URI;
import java.net.URISyntaxException;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

public class WebSocketDelegate extends ApplicationDelegate {

    /**
     * The current client, or null before the first open and after the current client closes; open
     * replaces it and the client's own onClose clears it.
     */
    public static WebSocketClient webSocketClient;
    /**
     * Receives open, message, close and error events; while it is null, sendListenerContext drops
     * them.
     */
    public static UZModuleContext moduleListenerContext;
    public static UZModuleContext modulePingContext;


    @Override
    public void onApplicationCreate(Context context, AppInfo appInfo) {

    }

    @Override
    public void onActivityResume(Activity activity, AppInfo appInfo) {

    }

    @Override
    public void onActivityPause(Activity activity, AppInfo appInfo) {

    }

    @Override
    public void onActivityFinish(Activity activity, AppInfo appInfo) {

    }

    @Override
    public boolean supportMulti() {
        return true;
    }

    /**
     * Replaces the static client with a new RFC 6455 client for the URL, closes the previous one and
     * starts connecting. A malformed URL is only logged, and the previous client stays as it was.
     */
    public static void open(String  url){
        // The old client is held so it is closed only after the new one is built; if the URI
        // throws, the field is unchanged and the old connection stays open.
        WebSocketClient previous = webSocketClient;
        try {
            webSocketClient = new WebSocketClient(new URI(url),new Draft_6455()) {
                @Override
                public void onOpen(ServerHandshake handshakedata) {
                    // Every event uses the key "evenType" with that exact spelling, and "status"
                    // is true for every event but errors.
                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("status", true);
                        ret.put("evenType", "Connected");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    sendListenerContext(ret, null);
                }

                @Override
                public void onMessage(String message) {
                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("status", true);
                        ret.put("evenType", "ReturnData");
                        ret.put("data",message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    sendListenerContext(ret, null);
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    try {
                        // Clears the shared reference, when it is still this client, so a later open
                        // starts from null. Local and remote closes both take this path.
                        if (webSocketClient == this) {
                            webSocketClient = null;
                        }
                    } catch (Exception e) {
                    }
                    // The "Closed" event is sent even when the reference was not cleared, so a
                    // client replaced by open still reports its close to the listener.
                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("status", true);
                        ret.put("evenType", "Closed");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    sendListenerContext(ret, null);
                }

                @Override
                public void onError(Exception ex) {
                    ex.printStackTrace();
                    JSONObject ret = new JSONObject();
                    // A null exception message leaves "msg" out, because org.json's put removes a
                    // key given null. The non-null err then makes sendListenerContext call error
                    // instead of success.
                    JSONObject err = new JSONObject();
                    try {
                        ret.put("status", false);
                        err.put("code", 1);
                        err.put("msg", ex.getMessage());
                    } catch (JSONException e) {
                        ex.printStackTrace();
                    }
                    sendListenerContext(ret, err);
                }

                @Override
                public void onWebsocketPong(WebSocket conn, Framedata f) {
                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("status", true);
                        ret.put("evenType", "Pong");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Pongs skip sendListenerContext and pass true as the second argument of
                    // success.
                    if (modulePingContext != null) {
                        modulePingContext.success(ret, true);
                    }
                }
            };
            // The old client is closed after the new one is assigned, so its onClose sees a
            // different reference and leaves the new client in place.
            if (previous != null) {
                previous.close();
            }
            // connect returns at once and runs the handshake on the library's own thread, so the
            // callbacks above run there, not on the caller's thread.
            webSocketClient.connect();

        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls success when err is null and otherwise error with both objects, always passing false
     * as the last argument; with no listener set the event is dropped.
     */
    public static void sendListenerContext(final JSONObject ret, final JSONObject err) {
        if (moduleListenerContext != null) {
            if (err == null) {
                moduleListenerContext.success(ret, false);
            } else {
                moduleListenerContext.error(ret, err, false);
            }
        }
    }
}

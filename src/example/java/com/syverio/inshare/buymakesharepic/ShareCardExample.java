/*
 * Stands in for the APICloud host in two Robolectric runs. makePicture runs the application hook
 * on a plain Activity and builds TaoBaoShareMoudle on a UZWebView. It writes a red PNG into the
 * cache directory as the goods image and calls jsmethod_makePicture with JSON parameters. The
 * callback prints either the result or the error, and sets a flag that waitFor polls while it runs
 * the main looper. webSocketRelay points WebSocketDelegate's static contexts at printers, opens a
 * connection to the local hello server, pings it and sends "bye". It uses fixed sleeps instead of
 * waits.
 */
package com.syverio.inshare.buymakesharepic;


import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.lanvavia.RecordingResult;
import com.minetix.zhaofei.websocket.WebSocketDelegate;
import com.minetix.zhaofei.websocket.WebSocketDelegateTest;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.AppInfo;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.File;
import java.io.FileOutputStream;

import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The README's example: does the APICloud host's part for the share card and the WebSocket relay. */
@RunWith(RobolectricTestRunner.class)
public class ShareCardExample {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // so that the card is drawn into the PNG
    public void makePicture() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The application hook runs before the module is built, so anything it sets up exists when
        // the module is called.
        new TradeSharePicApplication().onApplicationCreate(activity.getApplication(), new AppInfo());
        TaoBaoShareMoudle module = new TaoBaoShareMoudle(new UZWebView(activity));

        File dir = activity.getCacheDir();
        File image = new File(dir, "good.png");
        // RGB_565 has no alpha channel. PNG is lossless, so the quality of 100 has no effect on
        // the output.
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.RGB_565);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // imgUrls is a JSON array that holds a local file path. The card is written to the JVM's
        // temp directory as card.png.
        JSONObject params = new JSONObject().put("imgUrls", new JSONArray().put(image.getPath()))
                .put("goodTitle", "好物").put("oldPrice", "19.9").put("finalPrice", "9.9")
                .put("discountPrice", "10").put("discountType", "券").put("expressType", "包邮")
                .put("qrCode", "https://example.com/item/1").put("savePath", System.getProperty("java.io.tmpdir")).put("fileName", "card.png");
        // A one-element array lets the lambda set the flag, because a local variable captured by a
        // lambda must be effectively final.
        boolean[] answered = {false};
        module.jsmethod_makePicture(new UZModuleContext(params.toString(), (ret, err, deleteJs) -> {
            System.out.println("makePicture -> " + (err != null ? "error " + err : ret));
            answered[0] = true;
        }));
        // Returns once the callback has run, or when waitFor's step limit is reached.
        RecordingResult.waitFor(() -> answered[0]);
    }

    @Test
    public void webSocketRelay() throws Exception {
        WebSocketServer server = WebSocketDelegateTest.startHelloServer();
        // These contexts are static fields, so they are set before open and stay set after the
        // test.
        WebSocketDelegate.moduleListenerContext = new UZModuleContext("{}",
                (ret, err, deleteJs) -> System.out.println("listener -> " + ret + (err != null ? " " + err : "")));
        WebSocketDelegate.modulePingContext = new UZModuleContext("{}",
                (ret, err, deleteJs) -> System.out.println("ping -> " + ret));
        WebSocketDelegate.open("ws://127.0.0.1:" + server.getPort());
        // The hello server sends "hello" on open and closes on its first message, so "bye" should
        // end with the listener printing a close event.
        Thread.sleep(1000);
        WebSocketDelegate.webSocketClient.sendPing();
        Thread.sleep(500);
        WebSocketDelegate.webSocketClient.send("bye");
        Thread.sleep(1000);
        server.stop();
    }
}

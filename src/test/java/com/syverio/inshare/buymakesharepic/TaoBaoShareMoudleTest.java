/*
 * Drives the picture-composing module's makePicture call under Robolectric and checks the card it
 * produces. Each test builds a JSON request with params, which writes one 60x60 PNG per requested
 * goods image into a temporary folder and points savePath at that folder. makePicture then blocks
 * until the module's callback fills ret or err. Afterwards the tests read the module's private
 * layout field by reflection to see which image views got drawables, and they check the
 * error-correction level that ErWeiMaUtil keeps in a static field.
 */
package com.syverio.inshare.buymakesharepic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanvavia.RecordingResult;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.syverio.inshare.buymakesharepic.util.ConformBitmapUtil;
import com.syverio.inshare.buymakesharepic.util.ErWeiMaUtil;
import com.uzmap.pkg.R;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.AppInfo;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaoBaoShareMoudleTest {
    /**
     * A new folder per test, so the good<i>.png inputs and the card.png output start from an empty
     * directory; newFile throws if a name was already created in the same test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private TaoBaoShareMoudle module;
    /**
     * Set from the module's callback; makePicture resets this and err to null before each call.
     */
    private JSONObject ret;
    private JSONObject err;

    @Before
    public void host() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The application hook runs with an empty AppInfo before the module is built on a web view
        // of the same set-up activity.
        new TradeSharePicApplication().onApplicationCreate(activity.getApplication(), new AppInfo());
        module = new TaoBaoShareMoudle(new UZWebView(activity));
    }

    /**
     * Lists one PNG path per image in imgUrls, so 0 gives an empty array, and passes the error
     * level through as given so tests can send unknown values such as X; the other text fields are
     * fixed.
     */
    private JSONObject params(int images, String level) throws Exception {
        JSONArray imgUrls = new JSONArray();
        for (int i = 0; i < images; i++) {
            File file = folder.newFile("good" + i + ".png");
            Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.RGB_565);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            imgUrls.put(file.getPath());
        }
        return new JSONObject().put("imgUrls", imgUrls).put("qrCode", "https://example.com/item/1")
                .put("erWeiMaErrorL", level).put("savePath", folder.getRoot().getPath())
                .put("fileName", "card.png").put("goodTitle", "好物").put("oldPrice", "19.9")
                .put("finalPrice", "9.9").put("discountPrice", "10").put("discountType", "券");
    }

    private void makePicture(JSONObject params) throws Exception {
        // Both are cleared first so the wait below ends only on this call's answer, not on one
        // left by an earlier call in the same test.
        ret = err = null;
        // The lambda's parameters shadow the fields of the same names, so the assignments go
        // through this.
        module.jsmethod_makePicture(new UZModuleContext(params.toString(), (ret, err, deleteJs) -> {
            this.ret = ret;
            this.err = err;
        }));
        // Blocks until either field is set, so the assertions never run against a call still in
        // progress.
        RecordingResult.waitFor(() -> ret != null || err != null);
    }

    private ImageView view(int id) throws Exception {
        // layout is private to the module, so it is opened by reflection; an id outside that
        // layout would make findViewById return null and the caller's getDrawable throw.
        Field layout = TaoBaoShareMoudle.class.getDeclaredField("layout");
        layout.setAccessible(true);
        return ((LinearLayout) layout.get(module)).findViewById(id);
    }

    @Test
    public void fileModeWritesTheCardAsAPng() throws Exception {
        // One image at level M: the image goes to _image_onlyone and the four-image row stays
        // empty.
        makePicture(params(1, "M"));
        assertNull(err);
        assertEquals(true, ret.get("status"));
        File card = new File(folder.getRoot(), "card.png");
        assertEquals(card.getPath(), ret.get("filePath"));
        Bitmap png = BitmapFactory.decodeFile(card.getPath());
        assertTrue(png.getWidth() > 0 && png.getHeight() > 0);
        assertNotNull(view(R.id._image_onlyone).getDrawable());
        assertNull(view(R.id._image_good1).getDrawable());
        assertNotNull(view(R.id._image_erweima).getDrawable());
        assertEquals(ErrorCorrectionLevel.M, ErWeiMaUtil.errorCorrectionLevel);
    }

    @Test
    public void insertImageAnswersAMediaStoreUriAndFourImagesFillTheirViews() throws Exception {
        // Four images and the unknown level X: all four row views are filled, the single view
        // stays empty, and the final assertion shows X ends up as level H.
        makePicture(params(4, "X").put("insertImage", true));
        assertNull(err);
        assertTrue(ret.getString("filePath").startsWith("content://media/"));
        for (int id : new int[] {R.id._image_good1, R.id._image_good2, R.id._image_good3, R.id._image_good4}) {
            assertNotNull(view(id).getDrawable());
        }
        assertNull(view(R.id._image_onlyone).getDrawable());
        // the row takes the single image's area, leaving no empty band above it
        assertEquals(view(R.id._image_onlyone).getTop(), ((View) view(R.id._image_good1).getParent()).getTop());
        assertEquals(ErrorCorrectionLevel.H, ErWeiMaUtil.errorCorrectionLevel);
    }

    @Test
    public void noImageAMissingImageAndAFifthImageStillGiveACard() throws Exception {
        // Zero images, five images and a path to a file that does not exist each still answer
        // status true; with five, the fourth row view is still filled.
        makePicture(params(0, "H"));
        assertEquals(true, ret.get("status"));
        makePicture(params(5, "H"));
        assertEquals(true, ret.get("status"));
        assertNotNull(view(R.id._image_good4).getDrawable());
        makePicture(params(0, "H").put("imgUrls", new JSONArray().put(folder.getRoot() + "/missing.png")));
        assertEquals(true, ret.get("status"));
    }

    @Test
    public void fileNameKeepsAnImageExtensionAndOtherwiseGetsPng() {
        // A jpeg name is kept, share.v2.gif comes back as share.png, and an empty name also yields
        // share.png.
        ConformBitmapUtil.setFileName("share.jpeg");
        assertEquals("share.jpeg", ConformBitmapUtil.getFileName());
        ConformBitmapUtil.setFileName("share.v2.gif");
        assertEquals("share.png", ConformBitmapUtil.getFileName());
        ConformBitmapUtil.setFileName("");
        assertEquals("share.png", ConformBitmapUtil.getFileName());
    }
}

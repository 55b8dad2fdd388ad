/*
 * Shows the module's dialog fragments in a FragmentActivity under Robolectric and checks their
 * texts, visibilities and which OnClickListener callback each button reaches. Every callback
 * appends its name to callbacks, so a test can assert the exact order of clicks across several
 * dialogs. show() and clickDismisses() idle the main looper after each step because fragment
 * transactions run there, and a dialog counts as dismissed once it is no longer added. Further
 * tests cover restoring dialogs after the activity is recreated, and GoodsDialog's title icon,
 * recommendations, collection icon and rounded picture.
 */
package com.talnevio.flutter.modal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.lanvavia.RecordingResult;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private FragmentActivity activity;
    /**
     * JUnit makes a new instance per test, so this list starts empty in each one.
     */
    private final List<String> callbacks = new ArrayList<>();
    private final OnClickListener listener = new OnClickListener() {
        @Override public void onConfirm() { callbacks.add("onConfirm"); }
        @Override public void close() { callbacks.add("close"); }
        @Override public void onDownOrder() { callbacks.add("onDownOrder"); }
        @Override public void onCouponClick() { callbacks.add("onCouponClick"); }
        @Override public void onGoodsClick() { callbacks.add("onGoodsClick"); }
        @Override public void onMoreClick() { callbacks.add("onMoreClick"); }
        // The flag is written into the entry, so the asserted order also checks the value passed.
        @Override public void onCollectionClick(boolean isCollection) { callbacks.add("onCollectionClick " + isCollection); }
    };

    @Before
    public void launch() {
        // The recreation test replaces this with an activity from a controller it keeps.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /**
     * Each dialog is shown under the tag dialog; idling runs the pending transaction, so getView
     * is non-null afterwards.
     */
    private View show(DialogFragment dialog) {
        dialog.show(activity.getSupportFragmentManager(), "dialog");
        shadowOf(Looper.getMainLooper()).idle();
        return dialog.getView();
    }

    /** Clicks the button and tells whether the click dismissed the dialog. */
    private boolean clickDismisses(DialogFragment dialog, int id) {
        // isAdded turns false only once the dismissal has run, hence the idle before reading it.
        dialog.getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return !dialog.isAdded();
    }

    private GoodsDialog goodsDialog(String pic, String discount, String commission) {
        // The id 7, the title and the HTML price are fixed, the third argument is null, and pic,
        // discount and commission vary per test.
        GoodsDialog dialog = new GoodsDialog("7", pic, null, "好物", discount, commission, "<b>¥9.9</b>");
        dialog.setOnClickListener(listener);
        return dialog;
    }

    @Test
    public void confirmDialogButtonsReachTheirCallbacksAndDismiss() {
        // The confirm text is shown on down_order_btn, and clicking that button calls onConfirm
        // and dismisses.
        ConfirmDialog confirm = new ConfirmDialog("标题", "消息", "取消", "好的", true, true, true);
        confirm.setOnClickListener(listener);
        View view = show(confirm);
        assertEquals("好的", ((TextView) view.findViewById(R.id.down_order_btn)).getText().toString());
        assertTrue(clickDismisses(confirm, R.id.down_order_btn));

        // With a null title and null button texts, the cancel button open_details_btn still calls
        // close and dismisses.
        ConfirmDialog cancel = new ConfirmDialog(null, "消息", null, null, true, true, true);
        cancel.setOnClickListener(listener);
        show(cancel);
        assertTrue(clickDismisses(cancel, R.id.open_details_btn));
        assertEquals(List.of("onConfirm", "close"), callbacks);
    }

    @Test
    public void confirmDialogHidesTitleAndButtonsAsItsFlagsSay() {
        // With the first two flags false, title and open_details_btn are GONE while down_order_btn
        // stays visible.
        View view = show(new ConfirmDialog("标题", "消息", "取消", "好的", false, false, true));
        assertEquals(View.GONE, view.findViewById(R.id.title).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.open_details_btn).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.down_order_btn).getVisibility());
    }

    @Test
    public void searchGoodsDialogButtonsReachTheirCallbacksAndDismiss() {
        // Each click dismisses, so a new dialog is needed per button; the three buttons give
        // onConfirm, close and close.
        for (int id : new int[] {R.id.down_order_btn, R.id.open_details_btn, R.id.close_btn}) {
            SearchGoodsDialog dialog = new SearchGoodsDialog("找到了");
            dialog.setOnClickListener(listener);
            View view = show(dialog);
            assertEquals("找到了", ((TextView) view.findViewById(R.id.msg)).getText().toString());
            assertTrue(clickDismisses(dialog, id));
        }
        assertEquals(List.of("onConfirm", "close", "close"), callbacks);
    }

    @Test
    public void searchGoodsAndConfirmDialogsComeBackWithTheirTextsWhenTheActivityIsRecreated() {
        // show() uses the activity field, so it is set from a kept controller that can recreate
        // the same activity.
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        activity = controller.get();
        show(new SearchGoodsDialog("找到了"));
        // A separate tag tells this dialog apart from the search dialog once the fragments are
        // rebuilt.
        new ConfirmDialog("标题", "消息", "取消", "好的", false, true, true).show(activity.getSupportFragmentManager(), "confirm");
        // The framework rebuilds the fragments without their constructor arguments, so texts and
        // flags must come back from the dialogs' saved state.
        activity = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        View search = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getView();
        assertEquals("找到了", ((TextView) search.findViewById(R.id.msg)).getText().toString());
        DialogFragment confirm = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("confirm");
        assertEquals("消息", ((TextView) confirm.getView().findViewById(R.id.msg)).getText().toString());
        // The false title flag is restored as well, and the restored confirm button still
        // dismisses.
        assertEquals(View.GONE, confirm.getView().findViewById(R.id.title).getVisibility());
        assertTrue(clickDismisses(confirm, R.id.down_order_btn));
    }

    @Test
    public void goodsDialogButtonsReachTheirCallbacks() {
        // Coupon, goods, more and collection clicks keep the dialog open; only down_order_btn
        // dismisses it, so the last two buttons need fresh dialogs.
        GoodsDialog dialog = goodsDialog(null, "10元券", "佣金1元");
        show(dialog);
        assertFalse(clickDismisses(dialog, R.id.ct_coupon));
        assertFalse(clickDismisses(dialog, R.id.ct_goods));
        assertFalse(clickDismisses(dialog, R.id.more_btn));
        assertFalse(clickDismisses(dialog, R.id.collection_btn));
        assertTrue(clickDismisses(dialog, R.id.down_order_btn));
        for (int id : new int[] {R.id.open_details_btn, R.id.close_btn}) {
            GoodsDialog next = goodsDialog(null, "10元券", "佣金1元");
            show(next);
            assertTrue(clickDismisses(next, id));
        }
        // The collection state starts as not collected, hence onCollectionClick false.
        assertEquals(List.of("onCouponClick", "onGoodsClick", "onMoreClick", "onCollectionClick false",
                "onDownOrder", "onConfirm", "close"), callbacks);
    }

    @Test
    public void goodsDialogStartsItsTitleWithTheIconAndHidesEmptyDiscountAndCommission() {
        // An empty discount and a null commission both hide their views.
        View view = show(goodsDialog(null, "", null));
        Spanned title = (Spanned) ((TextView) view.findViewById(R.id.title)).getText();
        // The icon span sits on the title's first two characters.
        ImageSpan[] icon = title.getSpans(0, 2, ImageSpan.class);
        // 22dp rounded to pixels: density 1.0 gives (int)(22 + 0.5) = 22, density 1.5 gives
        // (int)(33 + 0.5) = 33.
        int size = (int) (22 * activity.getResources().getDisplayMetrics().density + 0.5f);
        assertEquals(new Rect(0, 0, size, size), icon[0].getDrawable().getBounds());
        assertEquals(View.GONE, view.findViewById(R.id.discount).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.ic_list_quan_left).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.commission).getVisibility());
        // The HTML price is rendered, so the bold tags do not appear in the text.
        assertEquals("¥9.9", ((TextView) view.findViewById(R.id.price)).getText().toString());
    }

    @Test
    public void goodsDialogShowsRecommendationsGivenBeforeAndAfterItsView() {
        GoodsDialog before = goodsDialog(null, "", "");
        // Given before show(): label fills label_1, the empty label2 hides label_2, the null goods
        // map keeps ct_goods hidden and true shows more_btn.
        before.setMoreRecommend(Map.of("label", "满减", "label2", ""), null, true);
        View view = show(before);
        assertEquals(View.VISIBLE, view.findViewById(R.id.ct_body).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.ct_coupon).getVisibility());
        assertEquals("满减", ((TextView) view.findViewById(R.id.label_1)).getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.label_2).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.ct_goods).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.more_btn).getVisibility());

        GoodsDialog after = goodsDialog(null, "", "");
        view = show(after);
        // Without recommendations, ct_body starts hidden.
        assertEquals(View.GONE, view.findViewById(R.id.ct_body).getVisibility());
        // Given after the view exists, so the dialog must update it in place; end_price 4.9
        // appears as 券后价¥4.9, and false hides more_btn.
        after.setMoreRecommend(null, Map.of("item_pic", "", "item_title", "推荐", "discount_tips", "减5",
                "end_price", "4.9"), false);
        assertEquals(View.VISIBLE, view.findViewById(R.id.ct_goods).getVisibility());
        assertEquals("券后价¥4.9", ((TextView) view.findViewById(R.id.ct_price)).getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.more_btn).getVisibility());
    }

    @Test
    public void goodsDialogSwitchesTheCollectionIcon() {
        GoodsDialog dialog = goodsDialog(null, "", "");
        ImageButton button = show(dialog).findViewById(R.id.collection_btn);
        // The pixel at (1,1) tells the two collection icons apart before and after
        // setCollectionBtn(true).
        assertEquals(0xFF969696, pixel(button));
        dialog.setCollectionBtn(true);
        assertEquals(0xFFF5AA00, pixel(button));
        // The click reports the state set just before it, so the callback gets true.
        assertFalse(clickDismisses(dialog, R.id.collection_btn));
        assertEquals(List.of("onCollectionClick true"), callbacks);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // to read the rounded copy's pixels
    public void goodsDialogShowsItsPictureCroppedToTheViewWithRoundedCorners() throws Exception {
        // A solid 400x400 source, larger than the view, so the shown bitmap must be fitted to the
        // view's size.
        File file = File.createTempFile("pic", ".png");
        Bitmap source = Bitmap.createBitmap(400, 400, Bitmap.Config.RGB_565);
        source.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageView pic = show(goodsDialog(file.getPath(), "", "")).findViewById(R.id.pic);
        // The picture arrives later than the view, hence the wait.
        RecordingResult.waitFor(() -> pic.getDrawable() != null);
        assertNotNull(pic.getDrawable());
        Bitmap shown = ((BitmapDrawable) pic.getDrawable()).getBitmap();
        assertEquals(pic.getWidth() + "x" + pic.getHeight(), shown.getWidth() + "x" + shown.getHeight());
        // The centre keeps the source colour while the top-left corner is fully transparent, as
        // the rounded corners leave it.
        assertEquals(Color.BLUE, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        assertEquals(0, Color.alpha(shown.getPixel(0, 0)));
    }

    /**
     * Reads a pixel near the corner of the drawable's bitmap; the drawable must be a
     * BitmapDrawable.
     */
    private static int pixel(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(1, 1);
    }
}

/*
 * Shows each of the three dialogs from a FragmentActivity and clicks the given view ids in order.
 * All three share one listener that prints the name of each callback it receives, so the output
 * shows which callback each click reached. click runs the main looper after show and after each
 * click, so pending fragment work and click handlers finish before the next step.
 */
package com.talnevio.flutter.modal;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The README's example: shows each dialog from a FragmentActivity and prints what clicks reach. */
@RunWith(RobolectricTestRunner.class)
public class DialogsExample {
    /**
     * Each override prints only its own name. onCollectionClick also prints the flag it receives.
     */
    private final OnClickListener printer = new OnClickListener() {
        @Override public void onConfirm() { System.out.println("onConfirm"); }
        @Override public void close() { System.out.println("close"); }
        @Override public void onDownOrder() { System.out.println("onDownOrder"); }
        @Override public void onCouponClick() { System.out.println("onCouponClick"); }
        @Override public void onGoodsClick() { System.out.println("onGoodsClick"); }
        @Override public void onMoreClick() { System.out.println("onMoreClick"); }
        @Override public void onCollectionClick(boolean isCollection) { System.out.println("onCollectionClick " + isCollection); }
    };

    @Test
    public void showEachDialog() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        ConfirmDialog confirm = new ConfirmDialog("提示", "确定要下单吗？", "取消", "确定", true, true, true);
        confirm.setOnClickListener(printer);
        click(activity, confirm, R.id.down_order_btn);

        SearchGoodsDialog search = new SearchGoodsDialog("搜索到以下商品");
        search.setOnClickListener(printer);
        click(activity, search, R.id.close_btn);

        GoodsDialog goods = new GoodsDialog("1", null, null, "好物", "10元券", "佣金1元", "<b>¥9.9</b>");
        goods.setOnClickListener(printer);
        goods.setMoreRecommend(Map.of("label", "满减", "label2", "包邮"), null, true);
        // All four ids are clicked in this order on the same shown dialog.
        click(activity, goods, R.id.ct_coupon, R.id.more_btn, R.id.collection_btn, R.id.down_order_btn);
    }

    private static void click(FragmentActivity activity, DialogFragment dialog, int... ids) {
        // The fragment tag is the dialog's simple class name, for example "GoodsDialog".
        dialog.show(activity.getSupportFragmentManager(), dialog.getClass().getSimpleName());
        // show commits its fragment transaction asynchronously. Idling the looper runs that
        // transaction, so getView returns the inflated view and is not null.
        shadowOf(Looper.getMainLooper()).idle();
        for (int id : ids) {
            // findViewById returns null when the id is not in the dialog's layout, and
            // performClick then throws NullPointerException.
            dialog.getView().findViewById(id).performClick();
            // Idling after each click runs any work the click posted to the main thread before the
            // next click.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}

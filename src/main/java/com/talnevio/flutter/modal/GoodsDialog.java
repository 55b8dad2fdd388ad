/*
 * Shows a non-cancelable product popup with a picture, a title with a leading icon, an optional
 * title image, discount, commission and an HTML price. It can also show a recommendation area with
 * a coupon, a recommended product and a more button. onCreateView fills the fixed parts from the
 * constructor fields, wires every clickable view to onClick, then applies the stored
 * recommendation data and collection state. setMoreRecommend and setCollectionBtn may run before
 * or after the view exists. They store their values, and the shared init methods redraw only when
 * a view is available.
 */
package com.talnevio.flutter.modal;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;

import java.util.Map;

public class GoodsDialog extends DialogFragment implements View.OnClickListener {
	String id;
	String pic;
	String titleIcon;
	String title;
	String discountText;
	String commissionText;
	String priceText;
	boolean isCollection;
	/**
	 * Raw maps read by key in initMoreRecommendData. The coupon map supplies label and label2, and
	 * the goods map supplies item_pic, item_title, discount_tips and end_price.
	 */
	Map recommendCoupon;
	Map recommendGoods;
	boolean showMore;
	private OnClickListener onClickListener;

	public GoodsDialog(String mId, String mPic, String mTitleIcon, String mTitle, String mDiscountText, String mCommissionText, String mPriceText) {
		id = mId;
		pic = mPic;
		titleIcon = mTitleIcon;
		title = mTitle;
		discountText = mDiscountText;
		commissionText = mCommissionText;
		priceText = mPriceText;
	}

	/**
	 * Rounds to the nearest pixel. At density 2.75, 8dp gives 22.0 + 0.5 = 22.5, cast to 22, and
	 * 22dp gives 60.5 + 0.5 = 61. Needs getContext(), so it only works while the fragment is
	 * attached.
	 */
	private int dp2px(float dp) {
		Resources resources = getContext().getResources();
		return (int) (dp * resources.getDisplayMetrics().density + 0.5f);
	}

	private void setCommission(View v) {
		TextView e_commission = v.findViewById(R.id.commission);

		if (TextUtils.isEmpty(commissionText)) {
			e_commission.setVisibility(View.GONE);
		} else {
			e_commission.setText(commissionText);
		}
	}

	private void setDiscount(View v) {
		TextView e_discount = v.findViewById(R.id.discount);

		// With no discount text, the two side decorations are hidden along with it.
		if (TextUtils.isEmpty(discountText)) {
			View e_ic_list_quan_left = v.findViewById(R.id.ic_list_quan_left);
			View e_ic_list_quan_right = v.findViewById(R.id.ic_list_quan_right);

			e_discount.setVisibility(View.GONE);
			e_ic_list_quan_left.setVisibility(View.GONE);
			e_ic_list_quan_right.setVisibility(View.GONE);
		} else {
			e_discount.setText(discountText);
		}
	}

	private void setPic(View v) {
		if (TextUtils.isEmpty(pic)) return;

		RoundCornersTransform picRound = new RoundCornersTransform(getContext(), dp2px(8f));
		picRound.setNeedCorner(false, false, false, false);

		ImageView e_pic = v.findViewById(R.id.pic);

		// The bitmap is neither stored in nor read from Glide's memory cache.
		Glide.with(this).asBitmap().skipMemoryCache(true)
				.load(pic)
				.transform(picRound)
				.into(e_pic);
	}

	private void setPrice(View v) {
		TextView e_price = v.findViewById(R.id.price);

		// Html.fromHtml renders the markup, and any img tags are resolved through HtmlImageGetter;
		// no custom tag handler is passed.
		e_price.setText(Html.fromHtml(priceText, new HtmlImageGetter(getContext(), "price"), null));
	}

	private void setTitle(View v) {
		if (TextUtils.isEmpty(title)) return;

		TextView e_title = v.findViewById(R.id.title);

		// the leading "ss" is replaced by the icon span
		SpannableStringBuilder s = new SpannableStringBuilder("ss" + title);
		Drawable d = getResources().getDrawable(R.drawable.icon);

		int dp = dp2px(22f);
		// An ImageSpan draws its drawable at these bounds, so the icon is a 22dp square. The span
		// covers indices 0 to 2, exactly the two placeholder characters, and EXCLUSIVE_EXCLUSIVE
		// keeps text inserted at either edge out of it.
		d.setBounds(0, 0, dp, dp);
		ImageSpan span = new ImageSpan(d);
		s.setSpan(span, 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		e_title.setText(s);
	}

	private void setTitleIcon(View v) {
		if (TextUtils.isEmpty(titleIcon)) return;

		ImageView e_title_icon = v.findViewById(R.id.title_icon);

		Glide.with(this)
				.load(titleIcon)
				.into(e_title_icon);
	}

	public String getDialogId() {
		return id;
	}

	public void initCollectionBtn(View v) {
		// Uses the view being built in onCreateView or, when passed null, falls back to getView().
		// If neither exists, the state is only stored and applied later.
		if (v == null) {
			v = getView();
		}

		if (v == null) return;

		ImageButton e_collection = v.findViewById(R.id.collection_btn);

		// The icon follows the flag set through setCollectionBtn; nothing in this class toggles it
		// on tap.
		if (isCollection) {
			e_collection.setImageResource(R.drawable.tb_dialog_collection_icon_act);
		} else {
			e_collection.setImageResource(R.drawable.tb_dialog_collection_icon_def);
		}
	}

	public void initMoreRecommendData(View v) {
		if (v == null) {
			v = getView();
		}

		if (v == null) return;

		// Sections are only switched to visible here, never hidden, so a later call with null maps
		// leaves sections shown earlier in place.
		View e_body = v.findViewById(R.id.ct_body);

		if (recommendCoupon != null) {
			View e_ct_coupon = e_body.findViewById(R.id.ct_coupon);

			TextView e_label_1 = e_body.findViewById(R.id.label_1);
			TextView e_label_2 = e_body.findViewById(R.id.label_2);

			String label = recommendCoupon.get("label").toString();
			String label2 = recommendCoupon.get("label2").toString();

			e_ct_coupon.setVisibility(View.VISIBLE);

			if (!TextUtils.isEmpty(label)) {
				e_label_1.setVisibility(View.VISIBLE);

				e_label_1.setText(label);
			}

			if (!TextUtils.isEmpty(label2)) {
				e_label_2.setVisibility(View.VISIBLE);

				e_label_2.setText(label2);
			}
		}

		if (recommendGoods != null) {
			View e_ct_goods = v.findViewById(R.id.ct_goods);

			e_ct_goods.setVisibility(View.VISIBLE);

			ImageView e_ct_pic = e_ct_goods.findViewById(R.id.ct_pic);
			TextView e_ct_title = e_ct_goods.findViewById(R.id.ct_title);
			TextView e_ct_discount = e_ct_goods.findViewById(R.id.ct_discount);
			TextView e_ct_price = e_ct_goods.findViewById(R.id.ct_price);

			String ct_pic = (String) recommendGoods.get("item_pic");
			String ct_title = (String) recommendGoods.get("item_title");
			String ct_discount = (String) recommendGoods.get("discount_tips");
			String ct_price = (String) recommendGoods.get("end_price");

			// 8dp 圆角
			RoundCornersTransform picRound= new RoundCornersTransform(getContext(), dp2px(8f));
			picRound.setNeedCorner(false, false, false, false);

			Glide.with(this).asBitmap().skipMemoryCache(true)
					.load(ct_pic)
					.transform(picRound)
					.into(e_ct_pic);

			e_ct_title.setText(ct_title);
			e_ct_discount.setText(ct_discount);
			// The end price follows a fixed label and currency sign; for example, end_price 9.9
			// shows that label then 9.9.
			e_ct_price.setText("券后价¥" + ct_price);
		}

		if (showMore) {
			View e_more_btn = v.findViewById(R.id.more_btn);

			e_more_btn.setVisibility(View.VISIBLE);
		}

		// The body container appears when at least one of the two sections has data; showMore
		// alone does not reveal it.
		if (recommendCoupon != null || recommendGoods != null) {
			e_body.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// Without a listener no tap has any effect, not even the close button, because dismiss is
		// only called inside these branches.
		if (onClickListener != null) {
			int id = v.getId();

			if (id == R.id.down_order_btn) {
				dismiss();
				onClickListener.onDownOrder();
			} else if (id == R.id.open_details_btn) {
				dismiss();
				onClickListener.onConfirm();
			} else if (id == R.id.close_btn) {
				dismiss();
				onClickListener.close();
			} else if (id == R.id.ct_coupon) {
				onClickListener.onCouponClick();
			} else if (id == R.id.ct_goods) {
				onClickListener.onGoodsClick();
			} else if (id == R.id.more_btn) {
				onClickListener.onMoreClick();
			} else if (id == R.id.collection_btn) {
				onClickListener.onCollectionClick(isCollection);
			}
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Back press and outside taps cannot close the dialog; it closes only through the three
		// dismissing buttons.
		setCancelable(false);
	}

	@Override
	@Nullable
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		Window window = getDialog().getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		View view = inflater.inflate(R.layout.dialog_goods_modal, null, false);

		setPic(view);
		setTitle(view);
		setTitleIcon(view);
		setDiscount(view);
		setCommission(view);
		setPrice(view);

		View e_close_btn = view.findViewById(R.id.close_btn);
		TextView e_open_details_btn = view.findViewById(R.id.open_details_btn);
		TextView e_down_order_btn = view.findViewById(R.id.down_order_btn);
		View e_ct_coupon = view.findViewById(R.id.ct_coupon);
		View e_ct_goods = view.findViewById(R.id.ct_goods);
		View e_more_btn = view.findViewById(R.id.more_btn);
		ImageButton e_collection_btn = view.findViewById(R.id.collection_btn);

		e_open_details_btn.setOnClickListener(this);
		e_down_order_btn.setOnClickListener(this);
		e_close_btn.setOnClickListener(this);
		e_ct_coupon.setOnClickListener(this);
		e_ct_goods.setOnClickListener(this);
		e_more_btn.setOnClickListener(this);
		e_collection_btn.setOnClickListener(this);

		// Runs after the listeners are attached and is given the new view directly, because
		// getView() is still null until onCreateView returns.
		initMoreRecommendData(view);
		initCollectionBtn(view);

		return view;
	}

	public void setCollectionBtn(boolean _isCollection) {
		isCollection = _isCollection;

		initCollectionBtn(null);
	}

	public void setMoreRecommend(Map _recommendCoupon, Map _recommendGoods, boolean _showMore) {
		recommendCoupon = _recommendCoupon;
		recommendGoods = _recommendGoods;
		showMore = _showMore;

		if (getView() == null) return;

		initMoreRecommendData(null);
	}

	public void setOnClickListener(OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}
}

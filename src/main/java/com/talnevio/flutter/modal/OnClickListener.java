package com.talnevio.flutter.modal;

/**
 * The callbacks that the buttons of ConfirmDialog, SearchGoodsDialog and GoodsDialog reach.
 */
public interface OnClickListener {
	void onConfirm();

	void close();

	void onDownOrder();

	void onCouponClick();

	void onGoodsClick();

	void onMoreClick();

	void onCollectionClick(boolean isCollection);
}

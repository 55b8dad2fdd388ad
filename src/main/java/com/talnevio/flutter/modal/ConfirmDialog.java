/*
 * Shows a non-cancelable confirmation popup with an optional title, a message and up to two
 * buttons, and reports the tapped button to a listener. Texts and show flags come from the
 * constructor, are written to the saved-state bundle under the same keys that onCreate reads back,
 * and are applied to the inflated layout in onCreateView. Every button tap first dismisses the
 * dialog, then calls onConfirm for the confirm button or close for anything else.
 */
package com.talnevio.flutter.modal;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

public class ConfirmDialog extends DialogFragment implements View.OnClickListener {
	/**
	 * Not part of the saved state, so after the fragment manager recreates the dialog this stays
	 * null until setOnClickListener is called again, and taps then only dismiss.
	 */
	private OnClickListener onClickListener;
	private String title;
	private String msg;
	private String cancelBtnText;
	private String confirmBtnText;
	private boolean showTitle;
	private boolean showCancelBtn;
	private boolean showConfirmBtn;

	/** For the fragment manager, which recreates the dialog with the texts and flags it saved. */
	public ConfirmDialog() {
	}

	public ConfirmDialog(String mTitle, String mMsg, String mCancelBtnText, String mConfirmBtnText, boolean mShowTitle, boolean mShowCancelBtn, boolean mShowConfirmBtn) {
		title = mTitle;
		msg = mMsg;
		cancelBtnText = mCancelBtnText;
		confirmBtnText = mConfirmBtnText;
		showTitle = mShowTitle;
		showCancelBtn = mShowCancelBtn;
		showConfirmBtn = mShowConfirmBtn;
	}

	@Override
	public void onClick(View v) {
		dismiss();

		if (onClickListener != null) {
			int id = v.getId();

			// The cancel button carries the open_details_btn id, so it reaches close() through the
			// else branch.
			if (id == R.id.down_order_btn) {
				onClickListener.onConfirm();
			} else {
				onClickListener.close();
			}
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Null on first creation, when the fields keep the constructor's values.
		if (savedInstanceState != null) {
			title = savedInstanceState.getString("title");
			msg = savedInstanceState.getString("msg");
			cancelBtnText = savedInstanceState.getString("cancelBtnText");
			confirmBtnText = savedInstanceState.getString("confirmBtnText");
			showTitle = savedInstanceState.getBoolean("showTitle");
			showCancelBtn = savedInstanceState.getBoolean("showCancelBtn");
			showConfirmBtn = savedInstanceState.getBoolean("showConfirmBtn");
		}
		// Back press and outside taps cannot close the dialog, so the buttons are the only way
		// out.
		setCancelable(false);
	}

	@Override
	@Nullable
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The dialog already exists by the time onCreateView runs; clearing its window background
		// leaves only the inflated layout drawn.
		Window window = getDialog().getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		View view = inflater.inflate(R.layout.dialog_confirm_modal, null, false);

		TextView tvTitle = view.findViewById(R.id.title);
		TextView tvMsg = view.findViewById(R.id.msg);
		TextView cancelBtn = view.findViewById(R.id.open_details_btn);
		TextView confirmBtn = view.findViewById(R.id.down_order_btn);

		// A hidden element is removed from the layout, while a shown one with empty text keeps
		// whatever text the layout defines. The same rule applies to both buttons below.
		if (!showTitle) {
			tvTitle.setVisibility(View.GONE);
		} else if (!TextUtils.isEmpty(title)) {
			tvTitle.setText(title);
		}

		tvMsg.setText(msg);

		if (!showCancelBtn) {
			cancelBtn.setVisibility(View.GONE);
		} else if (!TextUtils.isEmpty(cancelBtnText)) {
			cancelBtn.setText(cancelBtnText);
		}

		if (!showConfirmBtn) {
			confirmBtn.setVisibility(View.GONE);
		} else if (!TextUtils.isEmpty(confirmBtnText)) {
			confirmBtn.setText(confirmBtnText);
		}

		cancelBtn.setOnClickListener(this);
		confirmBtn.setOnClickListener(this);

		return view;
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("title", title);
		outState.putString("msg", msg);
		outState.putString("cancelBtnText", cancelBtnText);
		outState.putString("confirmBtnText", confirmBtnText);
		outState.putBoolean("showTitle", showTitle);
		outState.putBoolean("showCancelBtn", showCancelBtn);
		outState.putBoolean("showConfirmBtn", showConfirmBtn);
	}

	public void setOnClickListener(OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}
}

/*
 * Shows a non-cancelable popup with one message and three buttons, and reports the tap to a
 * listener. The message survives recreation through the saved-state bundle under the key msg,
 * which onCreate reads back. Every tap dismisses the dialog first. The order button then calls
 * onConfirm, while the details and close buttons both call close.
 */
package com.talnevio.flutter.modal;

import android.content.res.Resources;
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

public class SearchGoodsDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Not saved with the message, so a recreated dialog has no listener until one is set again,
     * and taps then only dismiss.
     */
    private OnClickListener onClickListener;
    private String msg;

    /** For the fragment manager, which recreates the dialog with the message it saved. */
    public SearchGoodsDialog() {
    }

    public SearchGoodsDialog(String mMsg) {
        msg = mMsg;
    }

    private int dp2px(float dp) {
        Resources resources = getContext().getResources();
        return (int) (dp * resources.getDisplayMetrics().density + 0.5f);
    }

    private void setMsg(View v) {
        // An empty message leaves the layout's default text in place.
        if (TextUtils.isEmpty(msg)) return;

        TextView e_msg = v.findViewById(R.id.msg);

        e_msg.setText(msg);
    }

    @Override
    public void onClick(View v) {
        dismiss();

        if (onClickListener != null) {
            int id = v.getId();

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
        if (savedInstanceState != null) {
            msg = savedInstanceState.getString("msg");
        }
        // Back press and outside taps are ignored, so the buttons are the only way out.
        setCancelable(false);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Clearing the window background leaves only the inflated layout visible.
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View view = inflater.inflate(R.layout.dialog_search_modal, null, false);

        setMsg(view);

        View e_close_btn = view.findViewById(R.id.close_btn);
        TextView e_open_details_btn = view.findViewById(R.id.open_details_btn);
        TextView e_down_order_btn = view.findViewById(R.id.down_order_btn);

        e_open_details_btn.setOnClickListener(this);
        e_down_order_btn.setOnClickListener(this);
        e_close_btn.setOnClickListener(this);

        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("msg", msg);
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}

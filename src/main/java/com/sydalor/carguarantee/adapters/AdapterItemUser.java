/*
 * Shows each saved user as one item_user row whose single text joins last name, name and personal
 * code, for example Иванов Иван (123456). Taps reach the listener set through setCallbackListener.
 */
package com.sydalor.carguarantee.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.sydalor.carguarantee.R;
import com.sydalor.carguarantee.items.ItemUser;

import java.util.ArrayList;

/**
 * Rows of the saved users: last name, name and personal code.
 */
public class AdapterItemUser extends AdapterItem<ItemUser> {

    public interface OnCallbackListener extends Callback {
    }

    public AdapterItemUser(Context context, ArrayList<ItemUser> items) {
        super(context, items, R.layout.item_user);
    }

    public void setCallbackListener(OnCallbackListener callbackListener) {
        setCallback(callbackListener);
    }

    /**
     * A null field prints as the word null inside the row text, because Java string concatenation
     * renders null that way.
     */
    @Override
    void bind(View row, ItemUser item) {
        ((TextView) row.findViewById(R.id.tvUser)).setText(item.lastName + " " + item.name + " (" + item.personalCode + ")");
    }
}

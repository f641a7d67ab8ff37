/*
 * Shows each saved request as one item_request row with its status, event id, creation date and
 * time, and serial number. Taps reach the listener given to setCallbackListener, which passes it
 * to the base adapter.
 */
package com.sydalor.carguarantee.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.sydalor.carguarantee.R;
import com.sydalor.carguarantee.items.ItemRequest;

import java.util.ArrayList;

/**
 * Rows of the saved requests: status, event id, creation date and time, serial number.
 */
public class AdapterItemRequest extends AdapterItem<ItemRequest> {

    /**
     * Adds nothing to Callback, so setCallbackListener accepts a type named for this adapter only.
     */
    public interface OnCallbackListener extends Callback {
    }

    public AdapterItemRequest(Context context, ArrayList<ItemRequest> items) {
        super(context, items, R.layout.item_request);
    }

    public void setCallbackListener(OnCallbackListener callbackListener) {
        setCallback(callbackListener);
    }

    @Override
    void bind(View row, ItemRequest item) {
        ((TextView) row.findViewById(R.id.tvStatus)).setText(item.requestStatus);
        ((TextView) row.findViewById(R.id.tvEventId)).setText("Событие: " + item.event_id);
        ((TextView) row.findViewById(R.id.tvCreated)).setText("Создана: " + item.create_date + " " + item.create_time);
        ((TextView) row.findViewById(R.id.tvSerialNumber)).setText("Серийный номер: " + item.serial_number);
    }
}

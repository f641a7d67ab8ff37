/*
 * Binds the activity's view fields to widgets found by id in a layout, and clears them again on
 * unbind. The activity calls ButterKnife.bind right after setContentView, and that order matters:
 * the lookups need the layout already inflated into the window. Every listener the activity sets
 * up reads these fields, so they must be filled before any of them runs.
 */
package com.sydalor.carguarantee.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sydalor.carguarantee.R;

public class Activity2DetailsList_ViewBinding implements Unbinder {
    private Activity2DetailsList target;

    /**
     * Uses the window's decor view as the search root, so the whole inflated content layout is
     * searched.
     */
    public Activity2DetailsList_ViewBinding(Activity2DetailsList target) {
        this(target, target.getWindow().getDecorView());
    }

    public Activity2DetailsList_ViewBinding(Activity2DetailsList target, View source) {
        this.target = target;

        // Each lookup throws an exception that carries the quoted field description if the id is
        // absent or the view has another type.
        target.llData = Utils.findRequiredViewAsType(source, R.id.llData, "field 'llData'", LinearLayout.class);
        target.llProgress = Utils.findRequiredViewAsType(source, R.id.llProgress, "field 'llProgress'", LinearLayout.class);
        target.llData2 = Utils.findRequiredViewAsType(source, R.id.llData2, "field 'llData2'", LinearLayout.class);
        target.llBtnTalePhoto = Utils.findRequiredViewAsType(source, R.id.llBtnTalePhoto, "field 'llBtnTalePhoto'", LinearLayout.class);
        target.tvPhotoNumCount = Utils.findRequiredViewAsType(source, R.id.tvPhotoNumCount, "field 'tvPhotoNumCount'", TextView.class);
        target.llBtnOk = Utils.findRequiredViewAsType(source, R.id.llBtnOk, "field 'llBtnOk'", LinearLayout.class);

        target.tvHelp0 = Utils.findRequiredViewAsType(source, R.id.tvHelp0, "field 'tvHelp0'", TextView.class);
        target.tvHelp1 = Utils.findRequiredViewAsType(source, R.id.tvHelp1, "field 'tvHelp1'", TextView.class);
        target.tvHelp2 = Utils.findRequiredViewAsType(source, R.id.tvHelp2, "field 'tvHelp2'", TextView.class);
        target.tvHelp3 = Utils.findRequiredViewAsType(source, R.id.tvHelp3, "field 'tvHelp3'", TextView.class);
        target.tvHelp4 = Utils.findRequiredViewAsType(source, R.id.tvHelp4, "field 'tvHelp4'", TextView.class);
        target.ivHelp4 = Utils.findRequiredViewAsType(source, R.id.ivHelp4, "field 'ivHelp4'", ImageView.class);
        target.llBtnNextHelp = Utils.findRequiredViewAsType(source, R.id.llBtnNextHelp, "field 'llBtnNextHelp'", LinearLayout.class);
        target.tvBtnNextHelp = Utils.findRequiredViewAsType(source, R.id.tvBtnNextHelp, "field 'tvBtnNextHelp'", TextView.class);
        target.llBtnGo = Utils.findRequiredViewAsType(source, R.id.llBtnGo, "field 'llBtnGo'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        Activity2DetailsList target = this.target;
        // A second unbind throws, because the first one sets target to null just below.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Dropping the references lets the views be released; any code that reads these fields
        // afterwards gets null.
        target.llData = null;
        target.llProgress = null;
        target.llData2 = null;
        target.llBtnTalePhoto = null;
        target.tvPhotoNumCount = null;
        target.llBtnOk = null;

        target.tvHelp0 = null;
        target.tvHelp1 = null;
        target.tvHelp2 = null;
        target.tvHelp3 = null;
        target.tvHelp4 = null;
        target.ivHelp4 = null;
        target.llBtnNextHelp = null;
        target.tvBtnNextHelp = null;
        target.llBtnGo = null;
    }
}

/*
 * Wires the start screen's seven LinearLayout fields to their views and clears them again. The
 * constructors look up each ID under the given root, and the one-argument form uses the activity
 * window's decor view as that root. unbind nulls every field and forgets the target, so a second
 * unbind throws.
 */
package com.sydalor.carguarantee.authorization;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sydalor.carguarantee.R;

public class ActivityAuthorization0Start_ViewBinding implements Unbinder {
    private ActivityAuthorization0Start target;

    @UiThread
    public ActivityAuthorization0Start_ViewBinding(ActivityAuthorization0Start target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ActivityAuthorization0Start_ViewBinding(ActivityAuthorization0Start target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the ID is missing under source or its view is not a
        // LinearLayout; the quoted field name appears in that error.
        target.llProgress = Utils.findRequiredViewAsType(source, R.id.llProgress, "field 'llProgress'", LinearLayout.class);
        target.llData = Utils.findRequiredViewAsType(source, R.id.llData, "field 'llData'", LinearLayout.class);
        target.llFirm = Utils.findRequiredViewAsType(source, R.id.llFirm, "field 'llFirm'", LinearLayout.class);
        target.llPolitica = Utils.findRequiredViewAsType(source, R.id.llPolitica, "field 'llPolitica'", LinearLayout.class);
        target.llCallNext = Utils.findRequiredViewAsType(source, R.id.llCallNext, "field 'llCallNext'", LinearLayout.class);
        target.llVersion = Utils.findRequiredViewAsType(source, R.id.llVersion, "field 'llVersion'", LinearLayout.class);
        target.llBtnStart = Utils.findRequiredViewAsType(source, R.id.llBtnStart, "field 'llBtnStart'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ActivityAuthorization0Start target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target here is what makes the check above reject any repeated unbind.
        this.target = null;

        target.llProgress = null;
        target.llData = null;
        target.llFirm = null;
        target.llPolitica = null;
        target.llCallNext = null;
        target.llVersion = null;
        target.llBtnStart = null;
    }
}

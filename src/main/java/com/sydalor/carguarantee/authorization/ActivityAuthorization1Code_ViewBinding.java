/*
 * Connects the four view fields of ActivityAuthorization1Code to their views by id, and can
 * disconnect them again. The one-argument constructor searches the activity's decor view. Each
 * lookup fails if its view is missing or of another type. unbind nulls the fields and may run only
 * once: a second call throws IllegalStateException.
 */
package com.sydalor.carguarantee.authorization;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sydalor.carguarantee.R;

public class ActivityAuthorization1Code_ViewBinding implements Unbinder {
  private ActivityAuthorization1Code target;

  public ActivityAuthorization1Code_ViewBinding(ActivityAuthorization1Code target) {
    this(target, target.getWindow().getDecorView());
  }

  public ActivityAuthorization1Code_ViewBinding(ActivityAuthorization1Code target, View source) {
    this.target = target;

    target.llProgress = Utils.findRequiredViewAsType(source, R.id.llProgress, "field 'llProgress'", LinearLayout.class);
    target.llData = Utils.findRequiredViewAsType(source, R.id.llData, "field 'llData'", LinearLayout.class);
    target.etCode = Utils.findRequiredViewAsType(source, R.id.etCode, "field 'etCode'", EditText.class);
    target.llBtnNext = Utils.findRequiredViewAsType(source, R.id.llBtnNext, "field 'llBtnNext'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ActivityAuthorization1Code target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields is what makes a second unbind throw.
    this.target = null;

    target.llProgress = null;
    target.llData = null;
    target.etCode = null;
    target.llBtnNext = null;
  }
}

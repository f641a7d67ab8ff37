/*
 * Binds eleven views of Activity1Info by id into its package-private fields, searching the given
 * root view or, through the one-argument constructor, the activity's decor view. Each lookup goes
 * through Utils.findRequiredViewAsType, so a missing id or a view of another type fails the whole
 * binding with an exception. unbind nulls the same eleven fields and clears target, so it can run
 * only once.
 */
package com.sydalor.carguarantee.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sydalor.carguarantee.R;

public class Activity1Info_ViewBinding implements Unbinder {
  private Activity1Info target;

  @UiThread
  public Activity1Info_ViewBinding(Activity1Info target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Activity1Info_ViewBinding(Activity1Info target, View source) {
    this.target = target;

    // Field names and ids match one to one; a view added here needs a matching null assignment in
    // unbind.
    target.llProgress = Utils.findRequiredViewAsType(source, R.id.llProgress, "field 'llProgress'", LinearLayout.class);
    target.llData = Utils.findRequiredViewAsType(source, R.id.llData, "field 'llData'", LinearLayout.class);
    target.etCreateTime = Utils.findRequiredViewAsType(source, R.id.etCreateTime, "field 'etCreateTime'", EditText.class);
    target.etCreateDate = Utils.findRequiredViewAsType(source, R.id.etCreateDate, "field 'etCreateDate'", EditText.class);
    target.etEventId = Utils.findRequiredViewAsType(source, R.id.etEventId, "field 'etEventId'", EditText.class);
    target.llAddEventId = Utils.findRequiredViewAsType(source, R.id.llAddEventId, "field 'llAddEventId'", LinearLayout.class);
    target.etCarVin = Utils.findRequiredViewAsType(source, R.id.etCarVin, "field 'etCarVin'", EditText.class);
    target.etMilleage = Utils.findRequiredViewAsType(source, R.id.etMilleage, "field 'etMilleage'", EditText.class);
    target.etDopInfo = Utils.findRequiredViewAsType(source, R.id.etDopInfo, "field 'etDopInfo'", EditText.class);
    target.llBtnNext = Utils.findRequiredViewAsType(source, R.id.llBtnNext, "field 'llBtnNext'", LinearLayout.class);
    target.llEt1 = Utils.findRequiredViewAsType(source, R.id.llEt1, "field 'llEt1'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    Activity1Info target = this.target;
    // target is null only after an earlier unbind, so a repeated call throws instead of silently
    // doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llProgress = null;
    target.llData = null;
    target.etCreateTime = null;
    target.etCreateDate = null;
    target.etEventId = null;
    target.llAddEventId = null;
    target.etCarVin = null;
    target.etMilleage = null;
    target.etDopInfo = null;
    target.llBtnNext = null;
    target.llEt1 = null;
  }
}

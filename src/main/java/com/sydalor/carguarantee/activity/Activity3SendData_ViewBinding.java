/*
 * Looks up the eight views by id and assigns them to the activity's package-private fields, then
 * nulls them again on unbind. The one-argument constructor searches the window's decor view, so it
 * only finds views after setContentView. findRequiredViewAsType throws if a view is missing or of
 * the wrong type.
 */
package com.sydalor.carguarantee.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sydalor.carguarantee.R;

public class Activity3SendData_ViewBinding implements Unbinder {
  private Activity3SendData target;

  public Activity3SendData_ViewBinding(Activity3SendData target) {
    // Delegates with the decor view as the search root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  public Activity3SendData_ViewBinding(Activity3SendData target, View source) {
    this.target = target;

    target.llProgress = Utils.findRequiredViewAsType(source, R.id.llProgress, "field 'llProgress'", LinearLayout.class);
    target.llData = Utils.findRequiredViewAsType(source, R.id.llData, "field 'llData'", LinearLayout.class);
    target.llBtnNext = Utils.findRequiredViewAsType(source, R.id.llBtnNext, "field 'llBtnNext'", LinearLayout.class);
    target.chBox1 = Utils.findRequiredViewAsType(source, R.id.chBox1, "field 'chBox1'", CheckBox.class);
    target.chBox2 = Utils.findRequiredViewAsType(source, R.id.chBox2, "field 'chBox2'", CheckBox.class);
    target.progressBar1 = Utils.findRequiredViewAsType(source, R.id.progressBar1, "field 'progressBar1'", ProgressBar.class);
    target.progressBar2 = Utils.findRequiredViewAsType(source, R.id.progressBar2, "field 'progressBar2'", ProgressBar.class);
    target.tvSend2 = Utils.findRequiredViewAsType(source, R.id.tvSend2, "field 'tvSend2'", TextView.class);
  }

  @Override
  public void unbind() {
    Activity3SendData target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the activity's references to its views.
    target.llProgress = null;
    target.llData = null;
    target.llBtnNext = null;
    target.chBox1 = null;
    target.chBox2 = null;
    target.progressBar1 = null;
    target.progressBar2 = null;
    target.tvSend2 = null;
  }
}

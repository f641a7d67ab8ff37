/*
 * Binds the three views of Activity0Start by id and writes them into its package-private fields,
 * searching the given root view or, by default, the activity's decor view.
 * Utils.findRequiredViewAsType throws when an id is missing or names another view type. unbind
 * clears those fields and can run only once; a second call throws IllegalStateException.
 */
package com.sydalor.carguarantee.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sydalor.carguarantee.R;

public class Activity0Start_ViewBinding implements Unbinder {
  private Activity0Start target;

  @UiThread
  public Activity0Start_ViewBinding(Activity0Start target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Activity0Start_ViewBinding(Activity0Start target, View source) {
    this.target = target;

    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
    target.llSendAll = Utils.findRequiredViewAsType(source, R.id.llSendAll, "field 'llSendAll'", LinearLayout.class);
    target.llBtnCreate = Utils.findRequiredViewAsType(source, R.id.llBtnCreate, "field 'llBtnCreate'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    Activity0Start target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.llSendAll = null;
    target.llBtnCreate = null;
  }
}

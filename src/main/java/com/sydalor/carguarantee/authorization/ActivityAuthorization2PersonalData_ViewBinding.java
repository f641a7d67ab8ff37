/*
 * Wires each of the activity's bound view fields to its view by looking up the matching id under a
 * root view, and clears those fields again on unbind. Each lookup goes through ButterKnife's
 * Utils.findRequiredViewAsType, which fails at bind time if the id is missing or the view has
 * another type. The one-argument constructor uses the window's decor view as the root, so
 * setContentView must already have run.
 */
package com.sydalor.carguarantee.authorization;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sydalor.carguarantee.R;

public class ActivityAuthorization2PersonalData_ViewBinding implements Unbinder {
  private ActivityAuthorization2PersonalData target;

  public ActivityAuthorization2PersonalData_ViewBinding(ActivityAuthorization2PersonalData target) {
    this(target, target.getWindow().getDecorView());
  }

  public ActivityAuthorization2PersonalData_ViewBinding(ActivityAuthorization2PersonalData target, View source) {
    this.target = target;

    target.llProgress = Utils.findRequiredViewAsType(source, R.id.llProgress, "field 'llProgress'", LinearLayout.class);
    target.llData = Utils.findRequiredViewAsType(source, R.id.llData, "field 'llData'", LinearLayout.class);
    target.llCmeData = Utils.findRequiredViewAsType(source, R.id.llCmeData, "field 'llCmeData'", LinearLayout.class);
    target.chbCme = Utils.findRequiredViewAsType(source, R.id.chbCme, "field 'chbCme'", CheckBox.class);
    target.llListView = Utils.findRequiredViewAsType(source, R.id.llListView, "field 'llListView'", LinearLayout.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
    target.etLastname = Utils.findRequiredViewAsType(source, R.id.etLastname, "field 'etLastname'", EditText.class);
    target.etName = Utils.findRequiredViewAsType(source, R.id.etName, "field 'etName'", EditText.class);
    target.etCode = Utils.findRequiredViewAsType(source, R.id.etCode, "field 'etCode'", EditText.class);
    target.etCmeLogin = Utils.findRequiredViewAsType(source, R.id.etCmeLogin, "field 'etCmeLogin'", EditText.class);
    target.etCmePassword = Utils.findRequiredViewAsType(source, R.id.etCmePassword, "field 'etCmePassword'", EditText.class);
    target.llBtnNewUser = Utils.findRequiredViewAsType(source, R.id.llBtnNewUser, "field 'llBtnNewUser'", LinearLayout.class);
    target.llBtnNext = Utils.findRequiredViewAsType(source, R.id.llBtnNext, "field 'llBtnNext'", LinearLayout.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
  }

  @Override
  public void unbind() {
    ActivityAuthorization2PersonalData target = this.target;
    // A second unbind call throws, because target is set to null before the fields are cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llProgress = null;
    target.llData = null;
    target.llCmeData = null;
    target.chbCme = null;
    target.llListView = null;
    target.scrollView = null;
    target.etLastname = null;
    target.etName = null;
    target.etCode = null;
    target.etCmeLogin = null;
    target.etCmePassword = null;
    target.llBtnNewUser = null;
    target.llBtnNext = null;
    target.listView = null;
  }
}

/*
 * Sets the settings screen's two view fields when the screen is created and clears them in unbind;
 * there are no click listeners to remove.
 */
package com.tortetec.dorrara.wificam.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tortetec.dorrara.wificam.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;

/**
 * Binds the settings screen's top bar and group list into the activity's fields.
 */
public class WifiSettingsActivity_ViewBinding implements Unbinder {
  private WifiSettingsActivity target;

  public WifiSettingsActivity_ViewBinding(WifiSettingsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public WifiSettingsActivity_ViewBinding(WifiSettingsActivity target, View source) {
    this.target = target;

    // Both lookups throw if the id is missing or the view has another class.
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
    target.mGroupListView = Utils.findRequiredViewAsType(source, R.id.groupListView, "field 'mGroupListView'", QMUIGroupListView.class);
  }

  @Override
  public void unbind() {
    WifiSettingsActivity target = this.target;
    // A second unbind throws here because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBar = null;
    target.mGroupListView = null;
  }
}

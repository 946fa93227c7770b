/*
 * Binds WifiAboutActivity's top bar and group list fields to views found by id, and clears them
 * again in unbind.
 */
package com.tortetec.dorrara.wificam.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tortetec.dorrara.wificam.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;

public class WifiAboutActivity_ViewBinding implements Unbinder {
  private WifiAboutActivity target;

  public WifiAboutActivity_ViewBinding(WifiAboutActivity target) {
    // Uses the window's decor view as the lookup root, so the content view must already be set or
    // the lookups below throw.
    this(target, target.getWindow().getDecorView());
  }

  public WifiAboutActivity_ViewBinding(WifiAboutActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type; the quoted
    // text names the field in that error.
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
    target.mGroupListView = Utils.findRequiredViewAsType(source, R.id.groupListView, "field 'mGroupListView'", QMUIGroupListView.class);
  }

  @Override
  public void unbind() {
    WifiAboutActivity target = this.target;
    // A second unbind throws, because the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBar = null;
    target.mGroupListView = null;
  }
}

package com.tortetec.dorrara.wificam.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tortetec.dorrara.wificam.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

/**
 * Connects the about screen's top bar and version label to the activity's fields. It looks each
 * one up by id in the given view, or in the window's decor view by default, and throws if an id is
 * missing or the view has the wrong type. unbind clears both fields again.
 */
public class AboutActivity_ViewBinding implements Unbinder {
  private AboutActivity target;

  @UiThread
  public AboutActivity_ViewBinding(AboutActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AboutActivity_ViewBinding(AboutActivity target, View source) {
    this.target = target;

    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
    target.mTvAppVersion = Utils.findRequiredViewAsType(source, R.id.app_tv, "field 'mTvAppVersion'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AboutActivity target = this.target;
    // Unbinding is allowed only once; a second call finds target already cleared and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBar = null;
    target.mTvAppVersion = null;
  }
}

package com.tortetec.dorrara.wificam.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tortetec.dorrara.wificam.R;

/**
 * Connects PlayPictureActivity's pager and toolbar fields by looking up their ids in the given
 * view, or in the window's decor view by default. A missing view or a wrong type throws straight
 * away. unbind nulls both fields again and may be called only once.
 */
public class PlayPictureActivity_ViewBinding implements Unbinder {
  private PlayPictureActivity target;

  @UiThread
  public PlayPictureActivity_ViewBinding(PlayPictureActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PlayPictureActivity_ViewBinding(PlayPictureActivity target, View source) {
    this.target = target;

    target.picPager = Utils.findRequiredViewAsType(source, R.id.picPager, "field 'picPager'", ViewPager.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PlayPictureActivity target = this.target;
    // A second unbind finds target already null and throws, rather than clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.picPager = null;
    target.toolbar = null;
  }
}

/*
 * Connects the album screen's views to the activity's fields and click handling when the screen is
 * created, and disconnects them in unbind. The second constructor does the work against a given
 * root view, and the first passes the window's decor view. Each clickable view is kept in its own
 * field so that unbind can remove its listener. unbind clears target first, so a second call fails
 * instead of running again.
 */
package com.tortetec.dorrara.wificam.activity;

import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tortetec.dorrara.wificam.R;

/**
 * Binds the local album screen. Every clickable view goes to the one onClick, which dispatches on
 * the view id.
 */
public class WifiMyphotoActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how unbind detects a second call.
   */
  private WifiMyphotoActivity target;

  private View cktvFrontView;

  private View cktvBackView;

  private View tvSelectView;

  private View tvDeleteView;

  private View tvSelectAllView;

  private View tvCloseView;

  public WifiMyphotoActivity_ViewBinding(WifiMyphotoActivity target) {
    // The decor view is the window's root, so every id looked up below must be somewhere in the
    // activity's window.
    this(target, target.getWindow().getDecorView());
  }

  public WifiMyphotoActivity_ViewBinding(final WifiMyphotoActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has another type, and the
    // quoted text names the field in that error.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    // The view is looked up once and then used for the field, through castView, as well as for the
    // listener.
    view = Utils.findRequiredView(source, R.id.cktv_front, "field 'mCkTextFront' and method 'onClick'");
    target.mCkTextFront = Utils.castView(view, R.id.cktv_front, "field 'mCkTextFront'", CheckedTextView.class);
    cktvFrontView = view;
    // DebouncingOnClickListener ignores clicks that come right after one it has just handled, so a
    // quick double tap runs onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // p0 is the clicked view itself, which onClick needs in order to tell the six views apart.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cktv_back, "field 'mCkTextBack' and method 'onClick'");
    target.mCkTextBack = Utils.castView(view, R.id.cktv_back, "field 'mCkTextBack'", CheckedTextView.class);
    cktvBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_select, "field 'mCkTextSelectMode' and method 'onClick'");
    target.mCkTextSelectMode = Utils.castView(view, R.id.tv_select, "field 'mCkTextSelectMode'", CheckedTextView.class);
    tvSelectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_delete, "field 'mTvDelete' and method 'onClick'");
    target.mTvDelete = Utils.castView(view, R.id.tv_delete, "field 'mTvDelete'", TextView.class);
    tvDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_select_all, "field 'mTvSelectAll' and method 'onClick'");
    target.mTvSelectAll = Utils.castView(view, R.id.tv_select_all, "field 'mTvSelectAll'", TextView.class);
    tvSelectAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Not clickable, so only the field is set and nothing is kept for unbind.
    target.mBottomLayout = Utils.findRequiredView(source, R.id.bottom_layout, "field 'mBottomLayout'");
    // tv_close has no field. Its View is kept only so unbind can clear the listener.
    view = Utils.findRequiredView(source, R.id.tv_close, "method 'onClick'");
    tvCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    WifiMyphotoActivity target = this.target;
    // target is cleared first, so a second unbind throws here instead of clearing the fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fields are set to null so the activity stops holding its views after unbind.
    target.recyclerView = null;
    target.tv_title = null;
    target.mCkTextFront = null;
    target.mCkTextBack = null;
    target.mCkTextSelectMode = null;
    target.mTvDelete = null;
    target.mTvSelectAll = null;
    target.mBottomLayout = null;

    // Each listener captures target, so removing them stops the views from keeping the activity
    // reachable.
    cktvFrontView.setOnClickListener(null);
    cktvFrontView = null;
    cktvBackView.setOnClickListener(null);
    cktvBackView = null;
    tvSelectView.setOnClickListener(null);
    tvSelectView = null;
    tvDeleteView.setOnClickListener(null);
    tvDeleteView = null;
    tvSelectAllView.setOnClickListener(null);
    tvSelectAllView = null;
    tvCloseView.setOnClickListener(null);
    tvCloseView = null;
  }
}

/*
 * Wires WifiActivity's fields and click handlers to views found by id under a root view, and
 * undoes the wiring in unbind. Eight buttons get click listeners: the two video zoom buttons call
 * OnButtonClick and the other six call OnClick. Of these, only btRecord is also stored in a field
 * on the activity. The binder keeps its own reference to each clickable view so that unbind can
 * detach listeners even from views the activity has no field for.
 */
package com.tortetec.dorrara.wificam.activity;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tortetec.dorrara.wificam.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;

public class WifiActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled in unbind; a null value marks the binding as already
   * cleared.
   */
  private WifiActivity target;

  /**
   * Clickable views held only so unbind can remove their listeners.
   */
  private View btRecordView;

  private View btSwitchView;

  private View btPhotoView;

  private View btFileListView;

  private View btSwitchLandView;

  private View btPhotoLandView;

  private View videoZoomView;

  private View videoZoomLandView;

  public WifiActivity_ViewBinding(WifiActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * target is final because the anonymous listeners below capture it.
   */
  public WifiActivity_ViewBinding(final WifiActivity target, View source) {
    this.target = target;

    View view;
    target.surface_frame = Utils.findRequiredViewAsType(source, R.id.video_surface_frame, "field 'surface_frame'", FrameLayout.class);
    target.topController = Utils.findRequiredViewAsType(source, R.id.topController, "field 'topController'", FrameLayout.class);
    target.record_time = Utils.findRequiredViewAsType(source, R.id.record_time, "field 'record_time'", TextView.class);
    // Looked up once as a plain View; castView then checks that it is a Button before assigning
    // the field, and the same view gets the listener.
    view = Utils.findRequiredView(source, R.id.btRecord, "field 'btRecord' and method 'OnClick'");
    target.btRecord = Utils.castView(view, R.id.btRecord, "field 'btRecord'", Button.class);
    btRecordView = view;
    // Clicks arrive in doClick through ButterKnife's debouncing listener, and the clicked view is
    // passed on so OnClick can tell the buttons apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
    // Bound as a plain View, so no type check is made.
    target.mRightLayoutLand = Utils.findRequiredView(source, R.id.right_layout_land, "field 'mRightLayoutLand'");
    target.ijkVideoView = Utils.findRequiredViewAsType(source, R.id.ijkVideoView, "field 'ijkVideoView'", IjkVideoView.class);
    view = Utils.findRequiredView(source, R.id.btSwitch, "method 'OnClick'");
    btSwitchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btPhoto, "method 'OnClick'");
    btPhotoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btFileList, "method 'OnClick'");
    btFileListView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    // The landscape switch and photo buttons share the OnClick handler with their portrait
    // counterparts, so the handler can only tell them apart by id.
    view = Utils.findRequiredView(source, R.id.btSwitch_land, "method 'OnClick'");
    btSwitchLandView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btPhoto_land, "method 'OnClick'");
    btPhotoLandView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    // The zoom buttons route to OnButtonClick rather than OnClick.
    view = Utils.findRequiredView(source, R.id.video_zoom, "method 'OnButtonClick'");
    videoZoomView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnButtonClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.video_zoom_land, "method 'OnButtonClick'");
    videoZoomLandView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnButtonClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    WifiActivity target = this.target;
    // Calling unbind twice throws, because the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Field references on the activity are dropped first; then each stored view loses its
    // listener, which also drops that listener's captured reference to target.
    target.surface_frame = null;
    target.topController = null;
    target.record_time = null;
    target.btRecord = null;
    target.mTopBar = null;
    target.mRightLayoutLand = null;
    target.ijkVideoView = null;

    btRecordView.setOnClickListener(null);
    btRecordView = null;
    btSwitchView.setOnClickListener(null);
    btSwitchView = null;
    btPhotoView.setOnClickListener(null);
    btPhotoView = null;
    btFileListView.setOnClickListener(null);
    btFileListView = null;
    btSwitchLandView.setOnClickListener(null);
    btSwitchLandView = null;
    btPhotoLandView.setOnClickListener(null);
    btPhotoLandView = null;
    videoZoomView.setOnClickListener(null);
    videoZoomView = null;
    videoZoomLandView.setOnClickListener(null);
    videoZoomLandView = null;
  }
}

/*
 * Binds the FAQ activity's webView and mTopBar fields to their layout views, using the window's
 * decor view when given only the activity. unbind clears both fields and throws if it is called a
 * second time.
 */
package com.tortetec.dorrara.wificam.activity;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tortetec.dorrara.wificam.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class UserQuestionAcvticity_ViewBinding implements Unbinder {
  private UserQuestionAcvticity target;

  public UserQuestionAcvticity_ViewBinding(UserQuestionAcvticity target) {
    this(target, target.getWindow().getDecorView());
  }

  public UserQuestionAcvticity_ViewBinding(UserQuestionAcvticity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the view is absent or of another type, naming the field in
    // its message.
    target.webView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webView'", WebView.class);
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
  }

  @Override
  public void unbind() {
    UserQuestionAcvticity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind hit the exception above.
    this.target = null;

    target.webView = null;
    target.mTopBar = null;
  }
}

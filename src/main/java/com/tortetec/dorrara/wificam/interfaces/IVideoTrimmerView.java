/*
 * Contract with a single onDestroy callback for a video trimmer view.
 */
package com.tortetec.dorrara.wificam.interfaces;

public interface IVideoTrimmerView {
  void onDestroy();
}

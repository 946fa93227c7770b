/*
 * Callbacks for the start, the finish with a result URL, and the cancel of a trim.
 */
package com.tortetec.dorrara.wificam.interfaces;

public interface VideoTrimListener {
  void onStartTrim();

  void onFinishTrim(String url);

  void onCancel();
}

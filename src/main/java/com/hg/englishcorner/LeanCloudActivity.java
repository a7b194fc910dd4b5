/*
 * Shows a single screen from the activity_leancloud layout, with the window title bar removed.
 */
package com.hg.englishcorner;

import android.content.Context;
import android.os.Bundle;
import android.view.Window;

public class LeanCloudActivity extends AbstractBaseActivity {

  private Context mContext;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mContext = this;
    // Must come before setContentView, because Android rejects window feature requests made after
    // content is added.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_leancloud);
  }
}

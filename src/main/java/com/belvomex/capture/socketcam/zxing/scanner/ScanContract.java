/*
 * Lets ScanOptions launch a scan through the AndroidX activity-result API. The launcher calls
 * createIntent to build the scan Intent, then hands the returned code and Intent to parseResult
 * for a ScanIntentResult.
 */
package com.belvomex.capture.socketcam.zxing.scanner;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

public class ScanContract extends ActivityResultContract<ScanOptions, ScanIntentResult> {

  @Override
  public Intent createIntent(Context context, ScanOptions input) {
    return input.createScanIntent(context);
  }

  @Override
  public ScanIntentResult parseResult(int resultCode, Intent intent) {
    return ScanIntentResult.parseActivityResult(resultCode, intent);
  }
}

/*
 * Enforces a per-vendor limit on how many ad loads may start within a time window, shared
 * process-wide through a ContentProvider's call method. Each vendor name maps to an in-memory
 * queue of load timestamps, with the map created in onCreate. The synchronized call checks the
 * limit and records the new load in one step. The standard query, insert, update and delete
 * methods do nothing and return empty results.
 */
package com.bravoria.adadapter;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.tormerio.commons.utils.HSLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 这里在做全局的广告加载频次管理。
 */
public class FrequencyCapProvider extends ContentProvider{

  private Map<String, Queue<Long>> queues;



  /**
   * Builds the content URI for this provider from the app package name plus a fixed suffix.
   */
  public static Uri getContentUri(Context context) {
    String authority = context.getPackageName() + ".acb.adadpater.frequency_cap_provider";
    return Uri.parse("content://" + authority + "/frequency_cap");
  }

  @Override
  public synchronized Bundle call(String method, String arg, Bundle extras) {

    // Returns null, not a false result, for any other method name, missing extras or a missing
    // FrequencyConfig. A cap of zero or less means unlimited.
    Bundle bundle = null;
    if (TextUtils.equals(method, "canLoadAdAndRecordLoadingAd")) {
      if (extras != null) {
        FrequencyConfig  frequencyConfig = (FrequencyConfig) extras.getSerializable("adapterconfig");
        if (frequencyConfig == null) {
          return bundle;
        }
        int frequencyCap = frequencyConfig.getFrequencyCap();
        int interval = frequencyConfig.getFrequencyInterval();

        if (frequencyCap <= 0) {
          return buildResult(true);
        }

        Queue<Long> queue = queues.get(frequencyConfig.getVendorName());
        if (queue == null) {
          queue = new LinkedBlockingQueue<>();
          queues.put(frequencyConfig.getVendorName(), queue);
        }

        // Example with cap 3 and interval 10: if three loads are recorded and the oldest is at
        // most 600000 ms old, the load is refused without being recorded. Otherwise the oldest
        // entry and any others older than the window are dropped, and the current time is added.
        if (queue.size() >= frequencyCap) {
          long currentTimeMillis = System.currentTimeMillis();
          if ((currentTimeMillis - queue.peek()) <= interval * DateUtils.MINUTE_IN_MILLIS) {
            HSLog.i("ContentValues", "fetchAds(), too frequency, break, vendor = "
                + frequencyConfig.getVendorName() + ", current time millis = " + currentTimeMillis);
            return buildResult(false);
          }

          queue.poll();
          while (queue.peek() != null && (currentTimeMillis - queue.peek()) > interval * DateUtils.MINUTE_IN_MILLIS) {
            queue.poll();
          }
        }
        queue.add(System.currentTimeMillis());
        bundle = buildResult(true);
      }
    }
    return bundle;
  }

  private Bundle buildResult(boolean result) {
    Bundle bundle = new Bundle();
    bundle.putBoolean("CanLoadAd", result);
    return bundle;
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    return 0;
  }

  @Override
  public String getType(Uri uri) {
    return null;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    return null;
  }

  @Override
  public boolean onCreate() {
    queues = new HashMap<>();
    return true;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    return null;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    return 0;
  }
}

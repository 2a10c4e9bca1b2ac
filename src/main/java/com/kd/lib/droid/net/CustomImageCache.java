/*
 * Caches decoded bitmaps in memory for Volley's ImageLoader and keeps a running total of their
 * byte size. putBitmap updates that total under the object's lock, and then trimMemory evicts
 * least recently used entries until the total fits the limit.
 */
package com.kd.lib.droid.net;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import com.android.volley.toolbox.ImageLoader;

import java.util.LinkedHashMap;
import java.util.Map;

import kr.co.kdsoft.droidlib.GlobalContextApplication;

final class CustomImageCache implements ImageLoader.ImageCache {

  /**
   * One eighth of the app's memory class, in bytes: a memory class of 64 gives 64 * 1024 * 1024 /
   * 8 = 8,388,608 bytes.
   */
  private static final int MAX_MEMORY_CACHE_SIZE = ((ActivityManager)GlobalContextApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass() * 1024 * 1024 / 8;

  /**
   * The true flag orders entries by access, so iteration starts at the least recently used key,
   * which is the one evicted first.
   */
  private final LinkedHashMap<String, Bitmap> memoryMap = new LinkedHashMap<String, Bitmap>(0, 0.75f, true);

  private int memorySize;

  private void trimMemory() {
    while (true) {
      synchronized (this) {
        // A negative total, or a nonzero total with no entries, means the sizes were counted
        // inconsistently.
        if (memorySize < 0 || (memoryMap.isEmpty() && memorySize != 0)) {
          throw new IllegalStateException(getClass().getName()
              + ".getByteCount() is reporting inconsistent results!");
        }

        if (memorySize <= MAX_MEMORY_CACHE_SIZE || memoryMap.isEmpty()) {
          break;
        }

        // Evict the least recently used entry (access-ordered map)
        Map.Entry<String, Bitmap> toEvict = memoryMap.entrySet().iterator().next();
        String key = toEvict.getKey();
        Bitmap value = toEvict.getValue();
        memoryMap.remove(key);
        memorySize -= getByteCount(value);
      }
    }
  }

  @TargetApi(Build.VERSION_CODES.KITKAT)
  private static final int getByteCount(Bitmap bitmap) {
    // From KitKat the allocation size is counted, and it can exceed the pixel data size of a
    // reused bitmap.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      return bitmap.getAllocationByteCount();
    }

    return bitmap.getByteCount();
  }

  @Override
  public Bitmap getBitmap(String key) {
    Bitmap mapValue = memoryMap.get(key);
    if (mapValue != null) {
      return mapValue;
    }

    synchronized (this) {
      mapValue = memoryMap.get(key);
      if (mapValue != null) {
        return mapValue;
      }
    }

    return null;
  }

  @Override
  public void putBitmap(String key, Bitmap value) {
    synchronized (this) {
      memorySize += getByteCount(value);
      // When a key is replaced, the old bitmap's size is subtracted so that each key is counted
      // once.
      Bitmap previous = memoryMap.put(key, value);
      if (previous != null) {
        memorySize -= getByteCount(previous);
      }
    }

    trimMemory();
  }
}

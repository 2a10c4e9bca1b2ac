/*
 * Robolectric test of the bitmap cache's byte cap, its least-recently-used eviction and its
 * failure once an entry's size changes behind it.
 */
package com.kd.lib.droid.net;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomImageCacheTest {

  /** Half a MiB each: four fill the 2 MiB cap of a memory class of 16. */
  private static Bitmap quarter() {
    return Bitmap.createBitmap(512, 256, Bitmap.Config.ARGB_8888);
  }

  @Test
  public void keepsTheCapEvictingTheLeastRecentlyUsed() {
    CustomImageCache cache = new CustomImageCache();
    for (String key : new String[] {"a", "b", "c", "d"}) {
      cache.putBitmap(key, quarter());
    }
    // Reading a makes b the oldest entry, so adding e evicts b.
    cache.getBitmap("a");
    cache.putBitmap("e", quarter());
    assertNull(cache.getBitmap("b"));
    assertNotNull(cache.getBitmap("a"));

    // Replacing a with an equal-sized bitmap leaves the total unchanged, so c is not evicted.
    cache.putBitmap("a", quarter());
    assertNotNull(cache.getBitmap("c"));

    // Shrinking d after it was counted puts the cache's total out of step with its entries, so the
    // 4 MiB put must throw.
    cache.getBitmap("d").reconfigure(1, 1, Bitmap.Config.ARGB_8888);
    try {
      cache.putBitmap("f", Bitmap.createBitmap(1024, 1024, Bitmap.Config.ARGB_8888));
      fail();
    } catch (IllegalStateException expected) {
    }
  }
}

/*
 * Robolectric tests that send real requests through NetworkUtil to a MockWebServer. One checks
 * that a cookie set on a Volley response is sent by later Volley requests and by the exposed
 * OkHttp client. The other checks that an image is fetched once and then served from the loader's
 * cache. Volley delivers on the main looper, so results are awaited by advancing it.
 */
package com.kd.lib.droid.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import okio.Buffer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilTest {

  @Rule
  public final MockWebServer server = new MockWebServer();

  /**
   * Polls up to 500 times, sleeping 10 ms and running 200 ms of main-looper time so Volley's
   * posted callbacks fire; returns null if nothing arrived.
   */
  private static <T> T await(AtomicReference<T> answer) throws InterruptedException {
    for (int i = 0; i < 500 && answer.get() == null; i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }
    return answer.get();
  }

  private Object send(String path) throws InterruptedException {
    AtomicReference<Object> answer = new AtomicReference<Object>();
    // The one reference takes either the body string or the VolleyError, so callers tell them
    // apart by type.
    NetworkUtil.request(new StringRequest(server.url(path).toString(), answer::set, answer::set));
    return await(answer);
  }

  @Test
  public void requestsShareCookiesWithTheDirectClient() throws Exception {
    server.enqueue(new MockResponse().addHeader("Set-Cookie", "session=42").setBody("hello"));
    server.enqueue(new MockResponse().setResponseCode(404));
    // Responses are served in queue order, one each to /a, /b and /c.
    server.enqueue(new MockResponse());

    assertEquals("hello", send("/a"));
    VolleyError error = (VolleyError) send("/b");
    assertEquals(404, error.networkResponse.statusCode);
    assertEquals(200, NetworkUtil.getOkHttpClient()
        .newCall(new Request.Builder().url(server.url("/c")).build()).execute().code());

    // The first request carries no cookie, while the Volley request and the direct client call
    // after it both send the cookie from /a.
    for (String cookie : new String[] {null, "session=42", "session=42"}) {
      assertEquals(cookie, server.takeRequest().getHeader("Cookie"));
    }
  }

  @Test
  public void imageIsDecodedOnceThenServedFromTheCache() throws Exception {
    Bitmap image = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
    image.eraseColor(Color.RED);
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    image.compress(Bitmap.CompressFormat.PNG, 100, png);
    server.enqueue(new MockResponse().setBody(new Buffer().write(png.toByteArray())));
    String url = server.url("/image.png").toString();

    Bitmap first = await(load(url));
    assertEquals(3, first.getWidth());
    assertEquals(2, first.getHeight());
    assertEquals(Color.RED, first.getPixel(1, 1));
    // The cached bitmap is delivered synchronously, so get() already holds the same instance, and
    // a request count of 1 shows that no second fetch happened.
    assertSame(first, load(url).get());
    assertEquals(1, server.getRequestCount());
  }

  private static AtomicReference<Bitmap> load(String url) {
    final AtomicReference<Bitmap> bitmap = new AtomicReference<Bitmap>();
    NetworkUtil.getImageLoader().get(url, new ImageLoader.ImageListener() {
      @Override
      public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
        // Volley first reports a null bitmap while the fetch is pending, so await keeps polling
        // until the decoded one arrives.
        bitmap.set(response.getBitmap());
      }

      @Override
      public void onErrorResponse(VolleyError error) {
        throw new AssertionError(error);
      }
    });
    return bitmap;
  }
}

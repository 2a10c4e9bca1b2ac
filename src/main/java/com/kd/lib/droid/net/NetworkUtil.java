/*
 * Builds one process-wide Volley setup when the class loads. It installs a cookie manager that
 * accepts all cookies, an OkHttp-backed network, a started request queue with no response cache,
 * and an image loader that uses the in-memory bitmap cache. Callers add requests through request
 * or through the exposed queue.
 */
package com.kd.lib.droid.net;

import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NoCache;
import com.squareup.okhttp.OkHttpClient;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

public final class NetworkUtil {
  static {
    CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
  }

  private static final OkHttpStack sOkHttpStack = new OkHttpStack();

  private static final Network sNetwork = new BasicNetwork(sOkHttpStack);

  /**
   * Declared after sNetwork because createRequestQueue reads it, and static fields initialize in
   * textual order.
   */
  private static final RequestQueue sRequestQueue = createRequestQueue();

  private static final ImageLoader sImageLoader = new ImageLoader(sRequestQueue, new CustomImageCache());

  public static final RequestQueue getRequestQueue() {
    return sRequestQueue;
  }

  public static final ImageLoader getImageLoader() {
    return sImageLoader;
  }

  public static final OkHttpClient getOkHttpClient() {
    return sOkHttpStack.getClient();
  }

  public static void request(Request<?> request) {
    sRequestQueue.add(request);
  }

  private static final RequestQueue createRequestQueue() {
    final RequestQueue requestQueue = new RequestQueue(new NoCache(), sNetwork);
    // The queue is started here, so requests added later are dispatched without further setup.
    requestQueue.start();
    return requestQueue;
  }
}

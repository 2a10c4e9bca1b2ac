package com.kd.lib.droid.net;

import com.android.volley.toolbox.HurlStack;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Volley's HurlStack with every connection opened by one OkHttp client; the client has no cookie
 * handler of its own, so it uses the default that NetworkUtil sets.
 */
final class OkHttpStack extends HurlStack {

  private final OkUrlFactory urlFactory = new OkUrlFactory(new OkHttpClient());

  public OkHttpClient getClient() {
    return urlFactory.client();
  }

  @Override
  protected HttpURLConnection createConnection(URL url) throws IOException {
    return urlFactory.open(url);
  }
}

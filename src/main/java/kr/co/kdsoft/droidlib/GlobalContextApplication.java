/*
 * Stores the application context statically in onCreate so getContext can return it anywhere;
 * before onCreate it returns null.
 */
package kr.co.kdsoft.droidlib;

import android.app.Application;
import android.content.Context;

public class GlobalContextApplication extends Application {

  private static Context sContext;

  public static final Context getContext() {
    return sContext;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    sContext = getApplicationContext();
  }
}

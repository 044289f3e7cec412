package com.mibelor.dualaid.process;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * Per-process BP implementation keeping the Application; its lifecycle hooks are all native.
 */
public class VP extends BP {
  private final Application application;
  private boolean loaded;
  private String vmName;

  public VP(Application application) {
    this.application = application;
  }

  @Override
  public native void a(Context base, String pkgName);

  @Override
  public native void onCreate(Context base);

  @Override
  public native void d();

  @Override
  public native void b(Configuration config);
}

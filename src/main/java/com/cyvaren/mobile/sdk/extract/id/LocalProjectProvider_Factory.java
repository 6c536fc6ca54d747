package com.cyvaren.mobile.sdk.extract.id;

import android.content.Context;

import com.cyvaren.mobile.sdk.parser.NameParser;
import com.cyvaren.mobile.sdk.extract.id.bundle.IBundleCacheProvider;

import n.a.a;

public final class LocalProjectProvider_Factory implements a<LocalProjectProvider> {
  private final a<Context> contextProvider;

  private final a<IBundleCacheProvider> bundleCacheProvider;

  private final a<NameParser> nameParserProvider;

  public LocalProjectProvider_Factory(a<Context> contextProvider,
      a<IBundleCacheProvider> bundleCacheProvider, a<NameParser> nameParserProvider) {
    this.contextProvider = contextProvider;
    this.bundleCacheProvider = bundleCacheProvider;
    this.nameParserProvider = nameParserProvider;
  }

  @Override
  public LocalProjectProvider get() {
    // The constructor receives only the context. The cache provider and name parser are set as
    // fields afterwards, so the instance is not fully set up until both inject calls return.
    LocalProjectProvider instance = newLocalProjectProvider(contextProvider.get());
    LocalProjectProvider_MembersInjector.inject_cacheProvider(instance, bundleCacheProvider.get());
    LocalProjectProvider_MembersInjector.inject_nameParser(instance, nameParserProvider.get());
    return instance;
  }

  public static LocalProjectProvider_Factory create(a<Context> contextProvider,
      a<IBundleCacheProvider> bundleCacheProvider, a<NameParser> nameParserProvider) {
    return new LocalProjectProvider_Factory(contextProvider, bundleCacheProvider, nameParserProvider);
  }

  /**
   * Builds a bare instance. Callers using this directly must set the cache provider and name
   * parser themselves.
   */
  public static LocalProjectProvider newLocalProjectProvider(Context context) {
    return new LocalProjectProvider(context);
  }
}

/*
 * Builds a LocalProjectProvider whenever get() is called: the context goes to the constructor,
 * then the bundle cache provider and name parser are written into its fields through
 * LocalProjectProvider_MembersInjector's static setters. Each provider is asked once per get(),
 * and every call constructs a new instance.
 */
package com.cyvaren.mobile.sdk.extract.id;

import android.content.Context;

import com.cyvaren.mobile.sdk.parser.NameParser;
import com.cyvaren.mobile.sdk.extract.id.bundle.IBundleCacheProvider;

import javax.inject.Provider;

public final class LocalProjectProvider_Factory implements Provider<LocalProjectProvider> {
  private final Provider<Context> contextProvider;

  private final Provider<IBundleCacheProvider> bundleCacheProvider;

  private final Provider<NameParser> nameParserProvider;

  public LocalProjectProvider_Factory(Provider<Context> contextProvider,
      Provider<IBundleCacheProvider> bundleCacheProvider, Provider<NameParser> nameParserProvider) {
    this.contextProvider = contextProvider;
    this.bundleCacheProvider = bundleCacheProvider;
    this.nameParserProvider = nameParserProvider;
  }

  @Override
  public LocalProjectProvider get() {
    // Only the context goes through the constructor, so constructor code cannot use the cache
    // provider or name parser; they exist only once the two setters below have run.
    LocalProjectProvider instance = newLocalProjectProvider(contextProvider.get());
    LocalProjectProvider_MembersInjector.inject_cacheProvider(instance, bundleCacheProvider.get());
    LocalProjectProvider_MembersInjector.inject_nameParser(instance, nameParserProvider.get());
    return instance;
  }

  /**
   * Only stores the three providers; none of them is asked for a value until get() runs.
   */
  public static LocalProjectProvider_Factory create(Provider<Context> contextProvider,
      Provider<IBundleCacheProvider> bundleCacheProvider, Provider<NameParser> nameParserProvider) {
    return new LocalProjectProvider_Factory(contextProvider, bundleCacheProvider, nameParserProvider);
  }

  /**
   * Returns an instance with its field dependencies still unset, so any caller other than get()
   * must run the injector setters itself.
   */
  public static LocalProjectProvider newLocalProjectProvider(Context context) {
    return new LocalProjectProvider(context);
  }
}

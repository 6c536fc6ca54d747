/*
 * Writes the two field dependencies into a LocalProjectProvider that already exists. injectMembers
 * asks each provider for one value and hands it to a static setter. The factory uses those same
 * setters after construction, so both paths fill the same two fields. Each call overwrites
 * whatever values the fields held before.
 */
package com.cyvaren.mobile.sdk.extract.id;

import com.cyvaren.mobile.sdk.parser.NameParser;
import com.cyvaren.mobile.sdk.extract.id.bundle.IBundleCacheProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LocalProjectProvider_MembersInjector implements MembersInjector<LocalProjectProvider> {
  private final Provider<IBundleCacheProvider> bundleCacheProvider;

  private final Provider<NameParser> nameParserProvider;

  public LocalProjectProvider_MembersInjector(Provider<IBundleCacheProvider> bundleCacheProvider,
      Provider<NameParser> nameParserProvider) {
    this.bundleCacheProvider = bundleCacheProvider;
    this.nameParserProvider = nameParserProvider;
  }

  @Override
  public void injectMembers(LocalProjectProvider instance) {
    inject_cacheProvider(instance, bundleCacheProvider.get());
    inject_nameParser(instance, nameParserProvider.get());
  }

  /**
   * Returns the MembersInjector interface, so callers see only injectMembers and not the concrete
   * injector type.
   */
  public static MembersInjector<LocalProjectProvider> create(Provider<IBundleCacheProvider> bundleCacheProvider,
      Provider<NameParser> nameParserProvider) {
    return new LocalProjectProvider_MembersInjector(bundleCacheProvider, nameParserProvider);
  }

  /**
   * Assigns the field directly, which works only because the field is not private and this class
   * sits in the same package.
   */
  public static void inject_cacheProvider(LocalProjectProvider instance,
      IBundleCacheProvider bundleCacheProvider) {
    instance.bundleCacheProvider = bundleCacheProvider;
  }

  public static void inject_nameParser(LocalProjectProvider instance, NameParser nameParser) {
    instance.nameParser = nameParser;
  }
}

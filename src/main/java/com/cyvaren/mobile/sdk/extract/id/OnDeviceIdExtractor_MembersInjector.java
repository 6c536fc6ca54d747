/*
 * Fills the one field dependency of an existing OnDeviceIdExtractor. injectMembers asks the
 * provider for a value and passes it to the static setter, and the factory calls the same setter
 * right after construction.
 */
package com.cyvaren.mobile.sdk.extract.id;

import com.cyvaren.mobile.sdk._internal.extraction.id.IdExtractorProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class OnDeviceIdExtractor_MembersInjector implements MembersInjector<OnDeviceIdExtractor> {
  private final Provider<IdExtractorProvider> extractorProvider;

  public OnDeviceIdExtractor_MembersInjector(Provider<IdExtractorProvider> extractorProvider) {
    this.extractorProvider = extractorProvider;
  }

  @Override
  public void injectMembers(OnDeviceIdExtractor instance) {
    inject_extractorProvider(instance, extractorProvider.get());
  }

  public static MembersInjector<OnDeviceIdExtractor> create(Provider<IdExtractorProvider> extractorProvider) {
    return new OnDeviceIdExtractor_MembersInjector(extractorProvider);
  }

  /**
   * Assigns the field directly, so it must stay visible within this package.
   */
  public static void inject_extractorProvider(OnDeviceIdExtractor instance,
      IdExtractorProvider extractorProvider) {
    instance.extractorProvider = extractorProvider;
  }
}

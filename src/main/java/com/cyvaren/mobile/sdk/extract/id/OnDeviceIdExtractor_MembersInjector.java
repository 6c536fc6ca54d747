package com.cyvaren.mobile.sdk.extract.id;

import com.cyvaren.mobile.sdk._internal.extraction.id.IdExtractorProvider;

import j.b;

import n.a.a;

public final class OnDeviceIdExtractor_MembersInjector implements b<OnDeviceIdExtractor> {
  private final a<IdExtractorProvider> extractorProvider;

  public OnDeviceIdExtractor_MembersInjector(a<IdExtractorProvider> extractorProvider) {
    this.extractorProvider = extractorProvider;
  }

  @Override
  public void injectMembers(OnDeviceIdExtractor instance) {
    inject_extractorProvider(instance, extractorProvider.get());
  }

  public static b<OnDeviceIdExtractor> create(a<IdExtractorProvider> extractorProvider) {
    return new OnDeviceIdExtractor_MembersInjector(extractorProvider);
  }

  /**
   * Direct field write, so the field must stay visible within this package.
   */
  public static void inject_extractorProvider(OnDeviceIdExtractor instance,
      IdExtractorProvider extractorProvider) {
    instance.extractorProvider = extractorProvider;
  }
}

/*
 * Builds an OnDeviceIdExtractor whenever get() is called. The context and IProjectProvider are
 * passed to the constructor, and the IdExtractorProvider is written into a field afterwards
 * through OnDeviceIdExtractor_MembersInjector. Each of the three providers is asked once per call,
 * and each call returns a new instance.
 */
package com.cyvaren.mobile.sdk.extract.id;

import android.content.Context;

import com.cyvaren.mobile.sdk._internal.extraction.id.IdExtractorProvider;

import javax.inject.Provider;

public final class OnDeviceIdExtractor_Factory implements Provider<OnDeviceIdExtractor> {
  private final Provider<Context> contextProvider;

  private final Provider<IProjectProvider> projectProvider;

  private final Provider<IdExtractorProvider> extractorProvider;

  public OnDeviceIdExtractor_Factory(Provider<Context> contextProvider,
      Provider<IProjectProvider> projectProvider, Provider<IdExtractorProvider> extractorProvider) {
    this.contextProvider = contextProvider;
    this.projectProvider = projectProvider;
    this.extractorProvider = extractorProvider;
  }

  @Override
  public OnDeviceIdExtractor get() {
    // The project provider is needed at construction, while the extractor provider is set later,
    // so constructor code can use the former but not the latter.
    OnDeviceIdExtractor instance = newOnDeviceIdExtractor(contextProvider.get(), projectProvider.get());
    OnDeviceIdExtractor_MembersInjector.inject_extractorProvider(instance, extractorProvider.get());
    return instance;
  }

  public static OnDeviceIdExtractor_Factory create(Provider<Context> contextProvider,
      Provider<IProjectProvider> projectProvider, Provider<IdExtractorProvider> extractorProvider) {
    return new OnDeviceIdExtractor_Factory(contextProvider, projectProvider, extractorProvider);
  }

  /**
   * Builds the extractor without its extractorProvider field, so a caller using this directly must
   * set that field itself.
   */
  public static OnDeviceIdExtractor newOnDeviceIdExtractor(Context context,
      IProjectProvider projectProvider) {
    return new OnDeviceIdExtractor(context, projectProvider);
  }
}

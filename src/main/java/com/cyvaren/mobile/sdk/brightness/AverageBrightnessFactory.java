/*
 * Supplies AverageBrightness calculators through the javax.inject Provider interface. One shared
 * factory is reachable via getInstance, and both get and createAverageBrightness build a new
 * calculator on every call.
 */
package com.cyvaren.mobile.sdk.brightness;

import com.cyvaren.mobile.sdk.analysis.BrightnessCalculator;

import javax.inject.Provider;

public final class AverageBrightnessFactory implements Provider {
	
	public static AverageBrightnessFactory getInstance()
	{
		return INSTANCE;
	}
	
	@Override
	public Object get() {
		BrightnessCalculator instance = createAverageBrightness();

		return instance;
	}
	
	public AverageBrightness createAverageBrightness() {
		return new AverageBrightness();
	}


	private static final AverageBrightnessFactory INSTANCE = new AverageBrightnessFactory();
}

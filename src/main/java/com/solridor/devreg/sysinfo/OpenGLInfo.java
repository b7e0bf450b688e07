/*
 * Immutable record of the GL facts a scan collects: the supported version, the version, renderer
 * and vendor strings, the maximum texture size, the aliased point size range and the extension
 * list. The constructor stores each argument as given. toString joins them all into one line.
 */
package com.solridor.devreg.sysinfo;

import java.util.List;

/**
 * Holds what DeviceScanner.scanDevice asks the GL context and the ActivityManager.
 */
public class OpenGLInfo {
	/**
	 * This is a boxed Float and may be null. Unboxing it into a float would then throw
	 * NullPointerException.
	 */
	private final Float _glSupportedVersion;
	private final String _glVersionString;
	private final String _glRenderer;
	private final String _glVendor;
	private final int _glMaxTextureSize;
	/**
	 * The minimum and maximum of the aliased point size range are stored as two ints.
	 */
	private final int _glAliasedPointSizeRangeMin;
	private final int _glAliasedPointSizeRangeMax;
	/**
	 * The constructor keeps the caller's list itself, so later changes to it show through
	 * getGlAvailableExtensions.
	 */
	private final List<String> _glAvailableExtensions;

	public OpenGLInfo(Float glSupportedVersion, String glVersionString, String glRenderer, String glVendor, int glMaxTextureSize, int glAliasedPointSizeRangeMin, int glAliasedPointSizeRangeMax, List<String> glAvailableExtensions) {
		this._glSupportedVersion = glSupportedVersion;
		this._glVersionString = glVersionString;
		this._glRenderer = glRenderer;
		this._glVendor = glVendor;
		this._glMaxTextureSize = glMaxTextureSize;
		this._glAliasedPointSizeRangeMin = glAliasedPointSizeRangeMin;
		this._glAliasedPointSizeRangeMax = glAliasedPointSizeRangeMax;
		this._glAvailableExtensions = glAvailableExtensions;
	}

	public Float getGlSupportedVersion() {
		return _glSupportedVersion;
	}

	public String getGlVersionString() {
		return _glVersionString;
	}

	public String getGlRenderer() {
		return _glRenderer;
	}

	public String getGlVendor() {
		return _glVendor;
	}

	public int getGlMaxTextureSize() {
		return _glMaxTextureSize;
	}

	public int getGlAliasedPointSizeRangeMin() {
		return _glAliasedPointSizeRangeMin;
	}

	public int getGlAliasedPointSizeRangeMax() {
		return _glAliasedPointSizeRangeMax;
	}

	public List<String> getGlAvailableExtensions() {
		return _glAvailableExtensions;
	}

	@Override
	public String toString() {
		// The list prints through List.toString, for example [a, b], and a null version prints as
		// null.
		return "OpenGLInfo [_glSupportedVersion=" + _glSupportedVersion + ", _glVersionString=" + _glVersionString + ", _glRenderer=" + _glRenderer + ", _glVendor=" + _glVendor + ", _glMaxTextureSize=" + _glMaxTextureSize + ", _glAliasedPointSizeRangeMin=" + _glAliasedPointSizeRangeMin + ", _glAliasedPointSizeRangeMax=" + _glAliasedPointSizeRangeMax + ", _glAvailableExtensions=" + _glAvailableExtensions + "]";
	}
}

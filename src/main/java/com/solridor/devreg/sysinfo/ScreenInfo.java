/*
 * Immutable record of the display's width, height, refresh rate and x and y density, set once in
 * the constructor and printed whole by toString.
 */
package com.solridor.devreg.sysinfo;

/**
 * Holds the default display's size, refresh rate and density as DeviceScanner.scanDevice reads them.
 */
public class ScreenInfo {
	private final int _width;
	private final int _height;
	private final float _refreshRate;
	private final float _xDpi;
	private final float _yDpi;

	public ScreenInfo(int width, int height, float refreshRate, float xDpi, float yDpi) {
		this._width = width;
		this._height = height;
		this._refreshRate = refreshRate;
		this._xDpi = xDpi;
		this._yDpi = yDpi;
	}

	public int getWidth() {
		return _width;
	}

	public int getHeight() {
		return _height;
	}

	public float getRefreshRate() {
		return _refreshRate;
	}

	/**
	 * The getter names keep the lower-case x and y of the field names, so callers write getxDpi
	 * and getyDpi.
	 */
	public float getxDpi() {
		return _xDpi;
	}

	public float getyDpi() {
		return _yDpi;
	}

	@Override
	public String toString() {
		return "ScreenInfo [_width=" + _width + ", _height=" + _height + ", _refreshRate=" + _refreshRate + ", _xDpi=" + _xDpi + ", _yDpi=" + _yDpi + "]";
	}
}

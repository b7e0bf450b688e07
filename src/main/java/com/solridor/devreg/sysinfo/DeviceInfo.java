/*
 * Bundles one device scan, namely the kernel version, CPU, memory, screen and GL details, together
 * with a BuildInfo copy of the android.os.Build values. Every field is final and set once. The
 * getters return the stored objects themselves, so all callers share them.
 */
package com.solridor.devreg.sysinfo;

import android.os.Build;

/**
 * Everything DeviceScanner.scanDevice gathers, with the build values of android.os.Build.
 */
public class DeviceInfo {
	private final String _kernelVersion;
	private final CpuInfo _cpuInfo;
	private final MemInfo _memInfo;
	private final ScreenInfo _screenInfo;
	private final OpenGLInfo _glInfo;
	/**
	 * A new BuildInfo is built by each DeviceInfo's field initializer, so the Build values are
	 * copied when the DeviceInfo is constructed.
	 */
	private final BuildInfo _buildInfo = new BuildInfo();

	public DeviceInfo(String kernelVersion, CpuInfo cpuInfo, MemInfo memInfo, ScreenInfo screenInfo, OpenGLInfo glInfo) {
		this._kernelVersion = kernelVersion;
		this._cpuInfo = cpuInfo;
		this._memInfo = memInfo;
		this._screenInfo = screenInfo;
		this._glInfo = glInfo;
	}

	public String getKernelVersion() {
		return _kernelVersion;
	}

	public CpuInfo getCpuInfo() {
		return _cpuInfo;
	}

	public MemInfo getMemInfo() {
		return _memInfo;
	}

	public ScreenInfo getScreenInfo() {
		return _screenInfo;
	}

	public OpenGLInfo getGlInfo() {
		return _glInfo;
	}

	public BuildInfo getBuildInfo() {
		return _buildInfo;
	}

	/**
	 * The android.os.Build values, read when the DeviceInfo is made.
	 */
	public static class BuildInfo {
		/**
		 * These are instance fields, so the values travel with each BuildInfo object. Because
		 * Build's fields don't change while the process runs, every BuildInfo holds the same
		 * strings.
		 */
		public final String BOARD = Build.BOARD;
		public final String BRAND = Build.BRAND;
		public final String BUILD_ID = Build.ID;
		public final String BUILD_ID_FOR_DISPLAY = Build.DISPLAY;
		public final String CPU_ABI = Build.CPU_ABI;
		public final String DEVICE = Build.DEVICE;
		public final String FINGERPRINT = Build.FINGERPRINT;
		public final String MANUFACTURER = Build.MANUFACTURER;
		public final String MODEL = Build.MODEL;
		public final String OS_VERSION = Build.VERSION.RELEASE;
		public final String PRODUCT = Build.PRODUCT;
		public final String TAGS = Build.TAGS;
		public final String TYPE = Build.TYPE;
		public final String USER = Build.USER;
	}
}

/*
 * Collects device facts on Android and packs them into CpuInfo, MemInfo, ScreenInfo, OpenGLInfo
 * and DeviceInfo objects. scanCPU reads /proc/cpuinfo and the cpu0 cpufreq limits through
 * executeCommand, runs the parse helpers that fill static fields, then caches the resulting
 * CpuInfo for later calls. scanDevice reuses that CPU result, adds memory from /proc/meminfo, the
 * kernel string from /proc/version, display data from the activity's default display, and OpenGL
 * data from the given GL10 handle and ActivityManager. executeCommand reads a file directly for
 * cat and otherwise runs the command as a process.
 */
package com.solridor.devreg.sysinfo;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.nio.IntBuffer;
import java.util.LinkedList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public final class DeviceScanner {
	private static final String LOG_TAG = DeviceScanner.class.getSimpleName();

	/**
	 * Parse results, written only by handleCPUInfoTuple; scanCPU copies them into the cached
	 * CpuInfo once.
	 */
	private static String _processorName = null;
	private static int _numProcessors = 0;
	private static Float _bogoMips = null;
	private static List<String> _features = null;
	private static String _hardware = null;
	private static String _cpuArch = null;

	/**
	 * Once set, scanCPU returns it without rereading any file.
	 */
	private static CpuInfo _cpuInfo = null;

	public static CpuInfo scanCPU() {
		if (_cpuInfo != null) {
			return _cpuInfo;
		} else {
			Log.d(LOG_TAG, "Reading CPU related information...");
			String cpuInfoString = executeCommand("/system/bin/cat", "/proc/cpuinfo");
			parseCPUInfo(cpuInfoString);

			String cpuMinFreq = executeCommand("/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq");
			String cpuMaxFreq = executeCommand("/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");

			// Kept if the file is missing or unreadable, since parseInt of the empty string throws
			// and the catch ignores it; a read of "1512000" kHz gives 1512 MHz.
			int cpuMinFreqMHZ = 1001;
			try {
				cpuMinFreqMHZ = Integer.parseInt(cpuMinFreq.trim()) / 1000;
			} catch (Exception e) {

			}

			// Same rule for the maximum: for example "1700000" becomes 1700, and any failure keeps
			// 1002.
			int cpuMaxFreqMHZ = 1002;
			try {
				cpuMaxFreqMHZ = Integer.parseInt(cpuMaxFreq.trim()) / 1000;
			} catch (Exception e) {

			}
			_cpuInfo = new CpuInfo(_processorName, _numProcessors, _bogoMips, cpuMinFreqMHZ, cpuMaxFreqMHZ, _features, _hardware, _cpuArch);
			return _cpuInfo;
		}
	}

	public static DeviceInfo scanDevice(Activity activity, GL10 gl) {
		CpuInfo cpuInfo = scanCPU();
		Log.d(LOG_TAG, "Got the following CPU Info: " + cpuInfo);
		
		Log.d(LOG_TAG, "Reading Memory related information...");
		String memInfoString = executeCommand("/system/bin/cat", "/proc/meminfo");
		// -1 when no MemTotal line is found.
		int totalMemoryInKB = parseTotalMemoryKBfromMemInfo(memInfoString);
		MemInfo memInfo = new MemInfo(totalMemoryInKB);
		Log.d(LOG_TAG, "Got the following MEM Info: " + memInfo);
		
		Log.d(LOG_TAG, "Reading Kernel related information...");
		String kernelVersion = executeCommand("/system/bin/cat", "/proc/version");
		Log.d(LOG_TAG, "Got the following Kernel Info: " + kernelVersion);
		
		Log.d(LOG_TAG, "Reading Display related information...");
		int width = activity.getWindowManager().getDefaultDisplay().getWidth();
		int height = activity.getWindowManager().getDefaultDisplay().getHeight();
		float refreshRate = activity.getWindowManager().getDefaultDisplay().getRefreshRate();
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		float xDpi = dm.xdpi;
		float yDpi = dm.ydpi;
		ScreenInfo screenInfo = new ScreenInfo(width, height, refreshRate, xDpi, yDpi);
		Log.d(LOG_TAG, "Got the following Display Info: " + screenInfo);

		String extensions = gl.glGetString(GL10.GL_EXTENSIONS);
		// Splits on single spaces; String.split drops trailing empty strings, so "GL_A GL_B "
		// yields two entries.
		String[] extensionsArray = extensions.split(" ");
		List<String> glAvailableExtensions = new LinkedList<String>();
		for (String extension : extensionsArray) {
			glAvailableExtensions.add(extension);
		}

		String glVersionString = gl.glGetString(GL10.GL_VERSION);
		String glRenderer = gl.glGetString(GL10.GL_RENDERER);
		String glVendor = gl.glGetString(GL10.GL_VENDOR);

		// A fresh buffer starts at position 0, so get() reads the first value the query wrote.
		IntBuffer intBuffer = IntBuffer.allocate(1);
		gl.glGetIntegerv(GL10.GL_MAX_TEXTURE_SIZE, intBuffer);
		int glMaxTextureSize = intBuffer.get();
		
		// The point size range query yields two ints, minimum then maximum, which are read in that
		// order.
		intBuffer = IntBuffer.allocate(2);
		gl.glGetIntegerv(GL10.GL_ALIASED_POINT_SIZE_RANGE, intBuffer);
		int glAliasedPointSizeRangeMin = intBuffer.get();
		int glAliasedPointSizeRangeMax = intBuffer.get();
		
		// The configuration reports a version text such as "2.0", which is parsed here to 2.0f.
		Float glSupportedVersion = Float.parseFloat(((ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE)).getDeviceConfigurationInfo().getGlEsVersion());
		

		OpenGLInfo glInfo = new OpenGLInfo(glSupportedVersion, glVersionString, glRenderer, glVendor, glMaxTextureSize, glAliasedPointSizeRangeMin, glAliasedPointSizeRangeMax, glAvailableExtensions);
		Log.d(LOG_TAG, "Got the following OpenGL Info: " + glInfo);
		
		return new DeviceInfo(kernelVersion, cpuInfo, memInfo, screenInfo, glInfo);
	}

	private static void parseCPUInfo(String cpuInfo) {
		// Only lines with exactly one colon count. "Features\t:" with no value splits to one part
		// and is skipped, and a value that itself holds a colon is skipped too.
		String[] lines = cpuInfo.split("\n");
		for (String line : lines) {
			String[] tuple = line.trim().split(":");
			if (tuple.length == 2) {
				String left = tuple[0].trim();
				String right = tuple[1].trim();
				handleCPUInfoTuple(left, right);
			}
		}
	}

	private static void handleCPUInfoTuple(String left, String right) {
		// The prefix tests are case sensitive, so the "Processor" name line and the per-core
		// "processor : N" lines differ; four such lines give a count of 4. For repeated keys, the
		// last line wins.
		if (left.startsWith("Processor")) {
			_processorName = right;
		} else if (left.startsWith("processor")) {
			_numProcessors++;
		} else if (left.startsWith("BogoMIPS")) {
			// A non-numeric value throws out of scanCPU, leaving the cache unset.
			_bogoMips = Float.parseFloat(right);
		} else if (left.startsWith("Features")) {
			_features = new LinkedList<String>();
			// Consecutive spaces produce empty entries in the list.
			String[] featureStrings = right.split(" ");
			for (String feature : featureStrings) {
				_features.add(feature);
			}
		} else if (left.startsWith("Hardware")) {
			_hardware = right;
		} else if (left.startsWith("CPU architecture")) {
			_cpuArch = right;
		}

	}

	/**
	 * For "MemTotal:  1024000 kB", the right side is "1024000 kB" and its first word gives
	 * 1024000.
	 */
	private static int parseTotalMemoryKBfromMemInfo(String memInfo) {
		String[] lines = memInfo.split("\n");
		for (String line : lines) {
			String[] tuple = line.trim().split(":");
			if (tuple.length == 2) {
				String left = tuple[0].trim();
				String right = tuple[1].trim();
				if (left.startsWith("MemTotal")) {
					String[] totalMem = right.split(" ");
					return Integer.parseInt(totalMem[0].trim());
				}
			}
		}
		return -1;
	}

	/**
	 * Returns the text read, or an empty string when both ways fail.
	 */
	private static String executeCommand(String executable, String arg) {
		String result = "";
		// Compares by reference; the callers pass this same literal, and Java interns literals, so
		// the direct read is taken.
		if (executable == "/system/bin/cat") {
			try {
				BufferedReader reader = new BufferedReader(new FileReader(arg));

				//start reading 
				String line = "";
				while ((line = reader.readLine()) != null)
				{
					// Each line gets the platform line separator appended, because readLine strips
					// the original one.
					result += (line + String.format("%n"));
				}
				reader.close();
				Log.d(LOG_TAG, "Read the following information from file : " + result);
				return result;
			} catch (Exception e) {
				// Any read failure, including a missing file, falls through to running cat as a
				// process.
				e.printStackTrace();
			}
		}
		Process process = null;
		try {
			String[] args = {
					executable, arg
			};
			// Only standard output is read; the 1024-byte chunks are decoded with the default
			// charset.
			ProcessBuilder cmd = new ProcessBuilder(args);
			process = cmd.start();
			InputStream in = process.getInputStream();

			int read;
			byte[] buffer = new byte[1024];
			while ((read = in.read(buffer)) != -1) {
				result += new String(buffer, 0, read);
			}
			in.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			// Ends the process, if it still runs, and closes its streams on every path.
			if (process != null)
				process.destroy();
		}
		Log.d(LOG_TAG, "Read the following information from command line call: " + result);
		return result;
	}
}

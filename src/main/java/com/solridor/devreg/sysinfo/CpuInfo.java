/*
 * Holds one snapshot of CPU details: the processor name, the core count, the BogoMIPS value, the
 * min and max frequency in MHz, the feature words, the hardware and the architecture. All of these
 * are fixed in the constructor. The three feature queries share lazily filled flags, which
 * checkFeatures computes from the feature list on the first query that finds a list.
 */
package com.solridor.devreg.sysinfo;

import java.util.Iterator;
import java.util.List;

public class CpuInfo {
	private final String _processorName;
	private final int _numProcessors;
	/**
	 * Null when the source text had no BogoMIPS line.
	 */
	private final Float _bogoMips;
	/**
	 * Whole MHz, as passed in by the caller, with no range check.
	 */
	private final int _cpuMinFreqMHZ;
	private final int _cpuMaxFreqMHZ;
	/**
	 * The list passed in is stored as given, so later changes to it by its owner show through
	 * getFeatures; the flags ignore such changes once computed.
	 */
	private final List<String> _features;
	private final String _hardware;
	private final String _cpuArch;
	
	private boolean m_hasVFP = false;
	private boolean m_hasVFPv3 = false;
	private boolean m_hasNEON = false;
	
	/**
	 * Stays false while _features is null, so every query rescans, finds null again and returns
	 * false.
	 */
	private boolean hasCheckedFeatures = false;
	
	public CpuInfo(String processorName, int numProcessors, Float bogoMips, int cpuMinFreqMHZ, int cpuMaxFreqMHZ, List<String> features, String hardware, String cpuArch) {
		super();
		this._processorName = processorName;
		this._numProcessors = numProcessors;
		this._bogoMips = bogoMips;
		this._cpuMinFreqMHZ = cpuMinFreqMHZ;
		this._cpuMaxFreqMHZ = cpuMaxFreqMHZ;
		this._features = features;
		this._hardware = hardware;
		this._cpuArch = cpuArch;
	}
	
	public String getProcessorName() {
		return _processorName;
	}
	
	public int getNumProcessors() {
		return _numProcessors;
	}
	
	public Float getBogoMips() {
		return _bogoMips;
	}

	public int getCpuMinFreqMHZ() {
		return _cpuMinFreqMHZ;
	}

	public int getCpuMaxFreqMHZ() {
		return _cpuMaxFreqMHZ;
	}

	public List<String> getFeatures() {
		return _features;
	}

	public String getHardware() {
		return _hardware;
	}

	public String getCpuArch() {
		return _cpuArch;
	}

	/**
	 * Computes the three flags on first use only. Matching is exact apart from case, so "vfpv3"
	 * does not set hasVFP, and "vfpv3d16" sets none. A null list, as from a CPU info with no
	 * Features line, sets none.
	 */
	private void checkFeatures() {
		if (!hasCheckedFeatures && _features != null) {
			hasCheckedFeatures = true;
			Iterator<String> iter = _features.iterator();
			while (iter.hasNext()) {
				String str = iter.next();
				if (str.compareToIgnoreCase("vfp") == 0) {
					m_hasVFP = true;
				}
				if (str.compareToIgnoreCase("vfpv3") == 0) {
					m_hasVFPv3 = true;
				}
				if (str.compareToIgnoreCase("NEON") == 0) {
					m_hasNEON = true;
				}
			}
		}
	}
	
	/**
	 * Each flag query runs the lazy scan first, so the flag getters may be called in any order and
	 * the answer is the same.
	 */
	public boolean hasVFP() {
		checkFeatures();
		return m_hasVFP;
	}
	
	public boolean hasVFPv3() {
		checkFeatures();
		return m_hasVFPv3;
	}
	
	public boolean hasNEON() {
		checkFeatures();
		return m_hasNEON;
	}
	
	@Override
	public String toString() {
		// Uses the field names as labels; the scanner logs this string.
		return "CpuInfo [_processorName=" + _processorName + ", _numProcessors=" + _numProcessors + ", _bogoMips=" + _bogoMips + ", _cpuMinFreqMHZ=" + _cpuMinFreqMHZ + ", _cpuMaxFreqMHZ=" + _cpuMaxFreqMHZ + ", _features=" + _features + ", _hardware=" + _hardware + ", _cpuArch=" + _cpuArch + "]";
	}
	
	
}

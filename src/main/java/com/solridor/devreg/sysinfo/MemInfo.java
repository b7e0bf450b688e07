package com.solridor.devreg.sysinfo;

/**
 * Holds the total memory DeviceScanner.scanDevice reads from /proc/meminfo (-1 when none is found).
 */
public class MemInfo {
	private final int _totalMemoryInKB;

	public MemInfo(int totalMemoryInKB) {
		this._totalMemoryInKB = totalMemoryInKB;
	}

	public int getTotalMemoryInKB() {
		return _totalMemoryInKB;
	}

	@Override
	public String toString() {
		return "MemInfo [_totalMemoryInKB=" + _totalMemoryInKB + "]";
	}
}

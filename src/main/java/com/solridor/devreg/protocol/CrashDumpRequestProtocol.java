package com.solridor.devreg.protocol;

/**
 * Field names of the crash dump post; SolridorOnlineFacade sends each under its name().
 */
public enum CrashDumpRequestProtocol {
    DEVICE_FINGERPRINT,
    GAME_VERSION,
    CRASH_DATA
}

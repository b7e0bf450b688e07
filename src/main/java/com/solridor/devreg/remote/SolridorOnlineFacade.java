/*
 * Builds form fields from device data or from crash data, and posts them through HttpPostHelper to
 * a fixed service address. publishDeviceInfo returns the server's reply pairs, or an empty map if
 * anything fails. reportCrashDump ignores the reply. Both methods catch every exception and only
 * log it, so callers never see network or parse errors. Field names are the names of protocol enum
 * constants, and numeric values become decimal text through concatenation with "".
 */
package com.solridor.devreg.remote;

import android.util.Log;

import com.solridor.devreg.protocol.CrashDumpRequestProtocol;
import com.solridor.devreg.protocol.ServerProtocol;
import com.solridor.devreg.sysinfo.DeviceInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SolridorOnlineFacade {
    private static final String PROTOCOL_VERSION       = "1.0";

    private static final String DESTINATION_URL        = "https://devices.example/deviceregistry/service";
    /**
     * Added to the base address to form the separate crash-dump endpoint.
     */
    private static final String URL_CRASHDUMP_POSTFIX  = "/crashdump";

    /**
     * Ten seconds, which HttpPostHelper applies to connecting and to reading alike.
     */
    private static final int CONNECTION_TIMEOUT_MS = 10000;

    /**
     * The version and kernel fields are put first, then populateDataToSend adds the rest to the
     * same map. Keys are unique, so a later put with an equal key would replace an earlier value.
     */
    public static Map<String, String> publishDeviceInfo(DeviceInfo deviceInfo, String customData) {
        Map<String, String> responseData;

        try {
            final HttpPostHelper httpHelper = new HttpPostHelper(DESTINATION_URL, CONNECTION_TIMEOUT_MS);
            Map<String, String> dataToSend = new HashMap<String, String>();

            dataToSend.put(ServerProtocol.GLOBAL_PROTOCOL_VERSION.name(), PROTOCOL_VERSION);
            dataToSend.put(ServerProtocol.GLOBAL_KERNEL_VERSION.name(), deviceInfo.getKernelVersion());

            // When customData is null, the CUSTOM_DATA1 field is left out of the request.
            if (customData != null) {
                dataToSend.put(ServerProtocol.CUSTOM_DATA1.name(), customData);
            }

            populateDataToSend(deviceInfo, dataToSend);

            responseData = httpHelper.send(dataToSend);
        } catch (Exception e) {
            Log.e("SolridorOnlineFacade", "Unable to publish data to the server!", e);
            // Collections.emptyMap is immutable, so callers can read the failure result but cannot
            // add entries to it.
            responseData = Collections.emptyMap();
        }

        return responseData;
    }

    /**
     * A failure here, including an unreadable reply, is only logged. Nothing is returned, so the
     * caller cannot tell whether the upload worked.
     */
    public static void reportCrashDump(String deviceFingerprint, String gameVersion, String crashData) {
        try {
            final HttpPostHelper httpHelper = new HttpPostHelper(DESTINATION_URL + URL_CRASHDUMP_POSTFIX, CONNECTION_TIMEOUT_MS);
            Map<String, String> dataToSend = new HashMap<String, String>();

            dataToSend.put(CrashDumpRequestProtocol.DEVICE_FINGERPRINT.name(), deviceFingerprint);
            dataToSend.put(CrashDumpRequestProtocol.GAME_VERSION.name(), gameVersion);
            dataToSend.put(CrashDumpRequestProtocol.CRASH_DATA.name(), crashData);

            httpHelper.send(dataToSend);
        } catch (Exception e) {
            Log.e("SolridorOnlineFacade", "Unable to report crash dump data to the server!", e);
        }
    }

    /**
     * Every field it adds is read again from deviceInfo's getters on each call. Nothing is cached
     * here.
     */
    private static void populateDataToSend(DeviceInfo deviceInfo, Map<String, String> dataToSend) {
        dataToSend.put(ServerProtocol.BUILD_BOARD.name(), deviceInfo.getBuildInfo().BOARD);
        dataToSend.put(ServerProtocol.BUILD_BRAND.name(), deviceInfo.getBuildInfo().BRAND);
        dataToSend.put(ServerProtocol.BUILD_BUILD_ID.name(), deviceInfo.getBuildInfo().BUILD_ID);
        dataToSend.put(ServerProtocol.BUILD_BUILD_ID_FOR_DISPLAY.name(), deviceInfo.getBuildInfo().BUILD_ID_FOR_DISPLAY);
        dataToSend.put(ServerProtocol.BUILD_CPU_ABI.name(), deviceInfo.getBuildInfo().CPU_ABI);
        dataToSend.put(ServerProtocol.BUILD_DEVICE.name(), deviceInfo.getBuildInfo().DEVICE);
        dataToSend.put(ServerProtocol.BUILD_FINGERPRINT.name(), deviceInfo.getBuildInfo().FINGERPRINT);
        dataToSend.put(ServerProtocol.BUILD_MANUFACTURER.name(), deviceInfo.getBuildInfo().MANUFACTURER);
        dataToSend.put(ServerProtocol.BUILD_MODEL.name(), deviceInfo.getBuildInfo().MODEL);
        dataToSend.put(ServerProtocol.BUILD_OS_VERSION.name(), deviceInfo.getBuildInfo().OS_VERSION);
        dataToSend.put(ServerProtocol.BUILD_PRODUCT.name(), deviceInfo.getBuildInfo().PRODUCT);
        dataToSend.put(ServerProtocol.BUILD_TAGS.name(), deviceInfo.getBuildInfo().TAGS);
        dataToSend.put(ServerProtocol.BUILD_TYPE.name(), deviceInfo.getBuildInfo().TYPE);
        dataToSend.put(ServerProtocol.BUILD_USER.name(), deviceInfo.getBuildInfo().USER);

        dataToSend.put(ServerProtocol.CPU_ARCH.name(), deviceInfo.getCpuInfo().getCpuArch());
        // Concatenation with "" turns the numeric getter result into its decimal text before it
        // goes into the map.
        dataToSend.put(ServerProtocol.CPU_BOGO_MIPS.name(), "" + deviceInfo.getCpuInfo().getBogoMips());

        List<String> features = deviceInfo.getCpuInfo().getFeatures();
        // The features are joined with single spaces, so [neon, vfp] becomes "neon vfp". An empty
        // list gives "", and the field is still sent.
        String featuresString = "";

        // A CPU info with no Features line gives no list, and so no features.
        for (String nextFeature : features != null ? features : Collections.<String>emptyList()) {
            if (featuresString.length() > 0) {
                featuresString += " ";
            }

            featuresString += nextFeature;
        }

        dataToSend.put(ServerProtocol.CPU_FEATURES.name(), featuresString);

        dataToSend.put(ServerProtocol.CPU_HARDWARE.name(), deviceInfo.getCpuInfo().getHardware());
        dataToSend.put(ServerProtocol.CPU_MIN_FREQ_MHZ.name(), "" + deviceInfo.getCpuInfo().getCpuMinFreqMHZ());
        dataToSend.put(ServerProtocol.CPU_MAX_FREQ_MHZ.name(), "" + deviceInfo.getCpuInfo().getCpuMaxFreqMHZ());
        dataToSend.put(ServerProtocol.CPU_NUM_PROCESSORS.name(), "" + deviceInfo.getCpuInfo().getNumProcessors());
        dataToSend.put(ServerProtocol.CPU_PROCESSOR_NAME.name(), deviceInfo.getCpuInfo().getProcessorName());
        dataToSend.put(ServerProtocol.MEM_TOTAL_MEM_KB.name(),   "" + deviceInfo.getMemInfo().getTotalMemoryInKB());
        dataToSend.put(ServerProtocol.SCREEN_WIDTH.name(),  "" + deviceInfo.getScreenInfo().getWidth());
        dataToSend.put(ServerProtocol.SCREEN_HEIGHT.name(), "" + deviceInfo.getScreenInfo().getHeight());
        dataToSend.put(ServerProtocol.SCREEN_REFRESH_RATE.name(), "" + deviceInfo.getScreenInfo().getRefreshRate());
        dataToSend.put(ServerProtocol.SCREEN_X_DPI.name(),      "" + deviceInfo.getScreenInfo().getxDpi());
        dataToSend.put(ServerProtocol.SCREEN_Y_DPI.name(),      "" + deviceInfo.getScreenInfo().getyDpi());
        dataToSend.put(ServerProtocol.GL_ALIASED_POINT_SIZE_RANGE_MIN.name(), "" + deviceInfo.getGlInfo().getGlAliasedPointSizeRangeMin());
        dataToSend.put(ServerProtocol.GL_ALIASED_POINT_SIZE_RANGE_MAX.name(), "" + deviceInfo.getGlInfo().getGlAliasedPointSizeRangeMax());
        dataToSend.put(ServerProtocol.GL_MAX_TEXTURE_SIZE.name(),             "" + deviceInfo.getGlInfo().getGlMaxTextureSize());
        dataToSend.put(ServerProtocol.GL_RENDERER.name(),               deviceInfo.getGlInfo().getGlRenderer());

        List<String> glAvailableExtensions = deviceInfo.getGlInfo().getGlAvailableExtensions();
        String glExtensionsString = "";

        // The same space join is used for GL extensions. This loop has no null fallback, so it
        // needs a non-null list from getGlAvailableExtensions.
        for (String extension : glAvailableExtensions) {
            if (glExtensionsString.length() > 0) {
                glExtensionsString += " ";
            }

            glExtensionsString += extension;
        }

        // Sent even when there are no extensions, in which case the value is an empty string.
        dataToSend.put(ServerProtocol.GL_AVAILABLE_EXTENSIONS.name(), glExtensionsString);
        // The supported GL version goes through the same concatenation as the other numeric
        // fields.
        dataToSend.put(ServerProtocol.GL_SUPPORTED_VERSION.name(),    "" + deviceInfo.getGlInfo().getGlSupportedVersion());
        dataToSend.put(ServerProtocol.GL_VENDOR.name(),               deviceInfo.getGlInfo().getGlVendor());
        dataToSend.put(ServerProtocol.GL_VERSION_STRING.name(),       deviceInfo.getGlInfo().getGlVersionString());
    }
}

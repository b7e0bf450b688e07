/*
 * Tests CERenderer's surface creation and per-frame work, including the device registration it
 * posts to DeviceRegistryStandIn. Other tests cover the frame-rate cap and how DeviceScanner and
 * CpuInfo read and match CPU features.
 */
package com.solridor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.solridor.PoptheFrog.CEActivity;
import com.solridor.devreg.sysinfo.CpuInfo;
import com.solridor.devreg.sysinfo.DeviceScanner;
import com.solridor.host.DeviceRegistryStandIn;
import com.solridor.host.GL10StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

/** Rendering and device registration, and the CPU scan they rest on. */
@RunWith(RobolectricTestRunner.class)
public class RendererTest {

	@Test
	public void surfaceCreatedRegistersTheDeviceOnce() throws Exception {
		DeviceRegistryStandIn registry = DeviceRegistryStandIn.start();
		Game game = Game.start();
		CERenderer renderer = game.renderer();
		GL10 gl = GL10StandIn.create();
		int before = registry.registrations.size();

		renderer.onSurfaceCreated(gl, null);
		assertEquals(before + 1, registry.registrations.size());
		// The posted fields join the build model, the scanned CPU features, GL10StandIn's renderer
		// string and the 320-pixel screen width.
		Map<String, String> device = registry.registrations.get(before);
		assertEquals(android.os.Build.MODEL, device.get("BUILD_MODEL"));
		assertTrue(Arrays.asList(device.get("CPU_FEATURES").split(" ")).contains("neon"));
		assertEquals("Stand-in GPU", device.get("GL_RENDERER"));
		assertEquals("320", device.get("SCREEN_WIDTH"));
		// The hardwareScanned flag in pop.xml is what stops a later surface creation from
		// registering again.
		assertTrue(game.activity().getSharedPreferences("pop.xml", Context.MODE_PRIVATE).getBoolean("hardwareScanned", false));

		renderer.onSurfaceCreated(gl, null);
		assertEquals(before + 1, registry.registrations.size());
		// The engine is still initialised on every surface creation: its history holds exactly two
		// nativeInit lines.
		assertEquals(List.of("nativeInit", "nativeInit"), game.engine().stream().filter(line -> line.equals("nativeInit")).toList());
	}

	@Test
	public void framesHandTheEngineTheTouchesAndEmptyTheQueue() {
		Game game = Game.start();
		CERenderer renderer = game.renderer();
		GL10 gl = GL10StandIn.create();
		game.mark();
		renderer.onSurfaceChanged(gl, 480, 800);
		// One queued event made of four floats. The frame passes the count and those values on, as
		// "1 (3,0,12,34)".
		TouchHandler.noTouchEvents = 1;
		System.arraycopy(new float[] {3, 0, 12, 34}, 0, TouchHandler.touchEvents, 0, 4);
		renderer.onDrawFrame(gl);
		assertEquals(List.of("nativeResize 480 800", "nativeRender 1 (3,0,12,34)"), game.engine());
		// After the frame hands them over, the queue count is back to 0.
		assertEquals(0, TouchHandler.noTouchEvents);

		// 30 frames per second gives 1000 / 30 = 33.3 ms, kept as 33. The cap is set back to 60
		// afterwards.
		CEActivity.capFrameRateTo(30);
		assertEquals(33, CERenderer.capFrameRateTime);
		CEActivity.capFrameRateTo(60);
	}

	@Test
	public void scanCpuReadsTheDevicesProcessors() {
		CpuInfo cpu = DeviceScanner.scanCPU();
		// The scan finds two processors, 996.14 bogomips, arch "7" and all three float features.
		assertEquals(2, cpu.getNumProcessors());
		assertEquals(996.14f, cpu.getBogoMips(), 0.001f);
		assertEquals("7", cpu.getCpuArch());
		assertTrue(cpu.hasVFP() && cpu.hasVFPv3() && cpu.hasNEON());
	}

	@Test
	public void cpuFeaturesMatchExactly() {
		// "VFPv3" sets VFPv3 alone: it does not imply VFP, and "vfpv3d16" counts as neither VFP
		// nor NEON.
		CpuInfo cpu = new CpuInfo("ARMv7", 1, 1.0f, 1, 2, Arrays.asList("VFPv3", "vfpv3d16"), "board", "7");
		assertFalse(cpu.hasVFP());
		assertTrue(cpu.hasVFPv3());
		assertFalse(cpu.hasNEON());
		// an x86 CPU info has no Features line
		assertFalse(new CpuInfo("x86", 1, 1.0f, 1, 2, null, "board", "x86").hasVFP());
	}
}

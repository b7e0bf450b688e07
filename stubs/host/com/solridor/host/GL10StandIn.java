/*
 * Stand-in for the device's GPU behind a GL10 (a device is not rebuilt): Robolectric runs no GL
 * thread, so the start and the tests hand this to the renderer. It answers glGetString and
 * glGetIntegerv with made-up values, writing as GL does without moving the buffer's position;
 * every other GL call does nothing.
 */
package com.solridor.host;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

public class GL10StandIn {
	public static GL10 create() {
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, (proxy, method, args) -> {
			if (method.getName().equals("glGetString")) {
				switch ((Integer) args[0]) {
				case GL10.GL_EXTENSIONS: return "GL_OES_compressed_ETC1_RGB8_texture GL_OES_point_sprite";
				case GL10.GL_VERSION: return "OpenGL ES-CM 1.1";
				case GL10.GL_RENDERER: return "Stand-in GPU";
				case GL10.GL_VENDOR: return "Stand-in";
				default: return null;
				}
			}
			if (method.getName().equals("glGetIntegerv")) {
				IntBuffer out = (IntBuffer) args[1];
				if ((Integer) args[0] == GL10.GL_MAX_TEXTURE_SIZE) {
					out.put(out.position(), 2048);
				} else if ((Integer) args[0] == GL10.GL_ALIASED_POINT_SIZE_RANGE) {
					out.put(out.position(), 1).put(out.position() + 1, 64);
				}
			}
			return method.getName().equals("toString") ? "GL10StandIn" : null;
		});
	}
}

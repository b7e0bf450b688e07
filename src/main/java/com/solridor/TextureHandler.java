/*
 * Keeps a renderer reference and answers each texture load with a four-slot array whose first
 * entry is -1, after logging the request.
 */
package com.solridor;

import android.util.Log;

public class TextureHandler {

	static CERenderer m_demoRenderer = null;
	
	public static void setRenderer( CERenderer demoRenderer )
	{
		m_demoRenderer = demoRenderer;
	}
	
	public static int[] load_texture(final String fname, final int scaleDown, final int useNearestIfScaled ) {
		
		int tex_id[] = new int[4];
		tex_id[0] = -1;
		Log.v("CE", "load_texture " + fname + " scale " + scaleDown + " neareset" + useNearestIfScaled);
		
		return tex_id;
	}	
}

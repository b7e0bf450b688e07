/*
 * Empty Application subclass that adds nothing to the platform default.
 */
package com.solridor.PoptheFrog;

import android.app.Application;

public class CEApplication extends Application
{	
}

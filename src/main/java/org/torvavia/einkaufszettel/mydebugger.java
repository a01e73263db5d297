/*
 * Writes a message to the Android log at verbose level with tag "debug".
 */
package org.torvavia.einkaufszettel;

import android.util.Log;

public class mydebugger {
	public static void printMsg(String sMsg) {
		Log.v("debug", sMsg);
	}
}

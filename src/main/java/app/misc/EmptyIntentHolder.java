/*
 * Holds one empty Intent and one empty Bundle, created when the class loads.
 */
package app.misc;

import android.content.Intent;
import android.os.Bundle;

public class EmptyIntentHolder {
	public static final Intent emptyIntent;
	public static final Bundle emptyBundle;

	static  { emptyIntent = new Intent() ; emptyBundle = new Bundle() ; }
}

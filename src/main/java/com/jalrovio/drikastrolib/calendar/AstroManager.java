/*
 * Lazily created process-wide holder; its first creation also initializes the name resources and
 * display text singletons with the given context.
 */
package com.jalrovio.drikastrolib.calendar;

import android.content.Context;

import com.jalrovio.drikastrolib.resources.NameResources;
import com.jalrovio.drikastrolib.text.DisplayText;

/**
 * Singleton holding the shared name resources and display text.
 */
public final class AstroManager {
	public DisplayText displayText;
	private NameResources labels;
	private static AstroManager instance = null;
	
	private AstroManager(Context context) {		
		labels = NameResources.getInstance(context);
		displayText = DisplayText.getInstance(context);
	}
	
	public static AstroManager getInstance(Context context) {
		// Not synchronized. Only the context from the first call is used, and contexts passed
		// later are ignored.
		if (null == instance) {
			instance = new AstroManager(context);
		}
		return instance;
	}
}

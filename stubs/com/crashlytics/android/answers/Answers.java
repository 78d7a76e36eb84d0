// Stand-in for the Answers analytics service, which no registry here serves: it logs each event
// it is given (tag "Answers") instead of sending it.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
	private static final Answers INSTANCE = new Answers();

	public static Answers getInstance() {
		return INSTANCE;
	}

	public void logContentView(ContentViewEvent event) {
		Log.i("Answers", event.toString());
	}
}

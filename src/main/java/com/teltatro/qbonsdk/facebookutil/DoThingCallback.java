package com.teltatro.qbonsdk.facebookutil;

import com.facebook.Session;

/**
 * The Facebook action to run once the session is open with the permissions it needs.
 */
public interface DoThingCallback {
	public void doTheThing(Session session);
}

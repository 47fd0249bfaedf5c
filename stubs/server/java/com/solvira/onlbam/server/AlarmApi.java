package com.solvira.onlbam.server;

// The stub backend's notification list and settings methods.
final class AlarmApi {

	static void register(StubServer s) {
	}
}

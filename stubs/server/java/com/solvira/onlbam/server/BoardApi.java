package com.solvira.onlbam.server;

// The stub backend's Bamstagram post methods.
final class BoardApi {

	static void register(StubServer s) {
	}
}

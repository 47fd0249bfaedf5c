package com.solvira.onlbam.server;

// The stub backend's matching (matches, questions, heart rules) methods.
final class MatchApi {

	static void register(StubServer s) {
	}
}

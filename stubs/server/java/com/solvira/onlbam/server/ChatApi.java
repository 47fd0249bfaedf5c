package com.solvira.onlbam.server;

// The stub backend's profile, chat request and chat room, report methods.
final class ChatApi {

	static void register(StubServer s) {
	}
}

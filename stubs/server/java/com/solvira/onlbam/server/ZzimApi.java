package com.solvira.onlbam.server;

// The stub backend's zzim, photo and profile-card opening and Top5 methods.
final class ZzimApi {

	static void register(StubServer s) {
	}
}

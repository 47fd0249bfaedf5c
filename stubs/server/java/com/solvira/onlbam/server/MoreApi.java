package com.solvira.onlbam.server;

// The stub backend's More-screen (profile edit, referral, photos, blocking, notices) methods.
final class MoreApi {

	static void register(StubServer s) {
	}
}

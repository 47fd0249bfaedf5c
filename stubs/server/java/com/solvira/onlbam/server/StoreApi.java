package com.solvira.onlbam.server;

// The stub backend's store (products, orders, sales, heart history) methods.
final class StoreApi {

	static void register(StubServer s) {
	}
}

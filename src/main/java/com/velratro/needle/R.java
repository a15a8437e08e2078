package com.velratro.needle;

public final class R {
	private R() {
	}
}

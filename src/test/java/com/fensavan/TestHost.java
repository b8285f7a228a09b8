package com.fensavan;

import com.fensavan.example.ExampleServer;

/** The host of the whole test run, started once as the game starts the mod once. */
public final class TestHost {
    public static final ExampleServer HOST = start();

    private TestHost() {
    }

    private static ExampleServer start() {
        try {
            return new ExampleServer();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

package com.syrotro;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper, with short sleeps for work on other threads, until a condition holds. */
public final class Looping {
    public static void until(BooleanSupplier condition) throws InterruptedException {
        // Ten seconds at most, then AssertionError; the first idle runs what is already queued
        // before the condition is checked.
        long end = System.currentTimeMillis() + 10_000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}

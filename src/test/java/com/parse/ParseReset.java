package com.parse;

/** Lets tests undo Parse.initialize, which Main.onCreate runs once per test in one shared sandbox. */
public final class ParseReset {
    public static void reset() {
        ParseCorePlugins.getInstance().reset();
        ParsePlugins.reset();
    }
}

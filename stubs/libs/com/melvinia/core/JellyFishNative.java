// Stand-in for the native 3D engine's entry point: no native engine is loaded.
package com.melvinia.core;

public class JellyFishNative {
    public static String getEngineVersionStatic() {
        return "0 (stand-in)";
    }
}

// Stand-in, for the tests only: React Native's WritableNativeMap needs JNI, which a JVM lacks.
package com.facebook.react.bridge;

public class WritableNativeMap extends JavaOnlyMap {
}

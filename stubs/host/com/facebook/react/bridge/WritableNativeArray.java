// Stand-in, for the tests only: React Native's WritableNativeArray needs JNI, which a JVM lacks.
package com.facebook.react.bridge;

public class WritableNativeArray extends JavaOnlyArray {
}

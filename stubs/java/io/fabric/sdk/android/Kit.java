package io.fabric.sdk.android;

/** Stand-in for a Fabric kit (stubs/, see README). */
public abstract class Kit {
}

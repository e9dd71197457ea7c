// Stand-in for Fabric (Kit): a service Fabric can start.
package io.fabric.sdk.android;

public abstract class Kit {
}

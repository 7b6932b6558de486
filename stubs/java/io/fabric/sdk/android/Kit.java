// Stand-in for the Fabric SDK: the base type of the kits Fabric.with starts.
package io.fabric.sdk.android;

public abstract class Kit {
}

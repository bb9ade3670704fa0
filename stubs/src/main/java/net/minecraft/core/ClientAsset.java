// Stand-in for net.minecraft.core.ClientAsset: only the members this project calls.
package net.minecraft.core;

public class ClientAsset {
}

// Stand-in for net.minecraft.client.Options: only the members this project calls.
package net.minecraft.client;

public class Options {
}

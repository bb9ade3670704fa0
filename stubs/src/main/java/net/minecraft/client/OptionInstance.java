// Stand-in for net.minecraft.client.OptionInstance: only the members this project calls.
package net.minecraft.client;

public class OptionInstance {
}

// Stand-in for net.minecraft.client.Screenshot: only the members this project calls.
package net.minecraft.client;

public class Screenshot {
}

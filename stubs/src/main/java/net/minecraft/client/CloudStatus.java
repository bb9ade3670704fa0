// Stand-in for net.minecraft.client.CloudStatus: only the members this project calls.
package net.minecraft.client;

public class CloudStatus {
}

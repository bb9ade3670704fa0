// Stand-in for net.minecraft.client.User: only the members this project calls.
package net.minecraft.client;

public class User {
}

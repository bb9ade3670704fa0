// Stand-in for net.minecraft.resources.Identifier: only the members this project calls.
package net.minecraft.resources;

public class Identifier {
}

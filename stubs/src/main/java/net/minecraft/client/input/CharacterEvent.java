// Stand-in for net.minecraft.client.input.CharacterEvent: only the members this project calls.
package net.minecraft.client.input;

public class CharacterEvent {
}

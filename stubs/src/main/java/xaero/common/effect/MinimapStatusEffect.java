// Stand-in for Xaero's minimap's MinimapStatusEffect: one of its status effects, by name.
package xaero.common.effect;

public record MinimapStatusEffect(String name) {
}

// Stand-in for net.minecraft.resources.ResourceKey: a registry name and an identifier.
package net.minecraft.resources;

public final class ResourceKey<T> {
	private final Identifier registry;
	private final Identifier identifier;

	private ResourceKey(Identifier registry, Identifier identifier) {
		this.registry = registry;
		this.identifier = identifier;
	}

	/**
	 * Builds a new key on every call and relies on equals. The game interns keys, so each registry
	 * and identifier pair has one instance.
	 */
	public static <T> ResourceKey<T> create(ResourceKey<?> registryKey, Identifier identifier) {
		return new ResourceKey<>(registryKey.identifier, identifier);
	}

	public static <T> ResourceKey<T> createRegistryKey(Identifier registryName) {
		return new ResourceKey<>(Identifier.withDefaultNamespace("root"), registryName);
	}

	public Identifier identifier() {
		return identifier;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ResourceKey<?> k && k.registry.equals(registry) && k.identifier.equals(identifier);
	}

	@Override
	public int hashCode() {
		return 31 * registry.hashCode() + identifier.hashCode();
	}

	@Override
	public String toString() {
		return "ResourceKey[" + registry + " / " + identifier + "]";
	}
}

// Stand-in for com.mojang.renderpearl.api.textures.FilterMode: only the members this project calls.
package com.mojang.renderpearl.api.textures;

public enum FilterMode { NEAREST, LINEAR }

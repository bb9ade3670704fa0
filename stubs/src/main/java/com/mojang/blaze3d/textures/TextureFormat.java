// Stand-in for com.mojang.blaze3d.textures.TextureFormat: only the members this project calls.
package com.mojang.blaze3d.textures;

public enum TextureFormat { RGBA8, DEPTH32 }

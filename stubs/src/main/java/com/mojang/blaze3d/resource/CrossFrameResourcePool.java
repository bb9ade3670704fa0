// Stand-in for com.mojang.blaze3d.resource.CrossFrameResourcePool: only the members this project calls.
package com.mojang.blaze3d.resource;

public class CrossFrameResourcePool {
}

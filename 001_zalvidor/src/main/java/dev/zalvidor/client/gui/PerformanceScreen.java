/*
 * Offers two presets, low resource and maximum FPS, picked with a toggle and then applied or
 * undone through PerformancePreset. The layout is a fixed 480×310 box centred in scaled space.
 * mouseClicked tests the same rectangles that extractRenderState draws, so the two must change
 * together. Applying and restoring both replace the status line with the text PerformancePreset
 * returns, and both recheck whether a backup exists.
 */
package dev.zalvidor.client.gui;

import dev.zalvidor.client.config.PerformancePreset;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public final class PerformanceScreen extends Screen implements GoonScreen {
	private final Screen parent;
	private float scale; private int x,y; private String status="Lower settings you already chose stay lower."; private boolean canRestore; private boolean maximumFps;
	public PerformanceScreen(Screen parent){super(Component.literal("Performance presets"));this.parent=parent;}
	/**
	 * canRestore is cached here and after each apply or restore rather than queried every frame.
	 * For example, scale 2 and width 1280 give x = (640 − 480) / 2 = 80.
	 */
	protected void init(){scale=Ui.menuScale(width,height);x=(int)(width/scale-480)/2;y=(int)(height/scale-310)/2;canRestore=PerformancePreset.canRestore();}
	/**
	 * The maximumFps toggle decides which preset button is highlighted as primary and what the
	 * entity distance / frame cap row says. With no backup, the restore button is drawn at .45
	 * instead of 1.
	 */
	public void extractRenderState(GuiGraphicsExtractor g,int mx,int my,float pt){g.pose().pushMatrix();g.pose().scale(scale,scale);Ui.roundOutline(g,x,y,x+480,y+310,9,0xFF26272B,0xFF18191C);Ui.scaledBold(g,font,"Performance presets",x+20,y+18,1.4f,0xFFF4F5F7);Ui.text(g,font,"Choose a preset, then Apply. Restore undoes either preset.",x+20,y+39,0xFF8B9099);Menus.button(g,"Low resource",x+20,y+54,146,(int)(mx/scale),(int)(my/scale),1f,maximumFps?Menus.Style.NORMAL:Menus.Style.PRIMARY);Menus.button(g,"Maximum FPS",x+174,y+54,146,(int)(mx/scale),(int)(my/scale),1f,maximumFps?Menus.Style.PRIMARY:Menus.Style.NORMAL);String[][] rows={{"View / simulation distance","Up to 8 / 5 chunks"},{"Entity distance / frame cap",maximumFps?"75% / uncapped, VSync off":"Up to 75% / 90 FPS"},{"Clouds / entity shadows","Off"},{"Particles","Decreased"},{"Leaves / smooth lighting","Fast / off"},{"Biome blending / menu blur","Off"},{"Menu background","Solid charcoal"}};int ry=y+86;for(String[] r:rows){Ui.text(g,font,r[0],x+20,ry,0xFF8B9099);Ui.bold(g,font,r[1],x+460-Ui.boldWidth(font,r[1]),ry,0xFFF4F5F7);ry+=18;}Ui.text(g,font,"For best results, also switch off shader packs in Iris.",x+20,y+222,0xFF8B9099);Ui.text(g,font,status,x+20,y+234,0xFFF4F5F7);Menus.button(g,"Apply preset",x+20,y+264,146,(int)(mx/scale),(int)(my/scale),1f,Menus.Style.NORMAL);Menus.button(g,canRestore?"Restore previous":"No backup yet",x+174,y+264,146,(int)(mx/scale),(int)(my/scale),canRestore?1f:.45f,Menus.Style.NORMAL);Menus.button(g,"Done",x+328,y+264,132,(int)(mx/scale),(int)(my/scale),1f,Menus.Style.NORMAL);g.pose().popMatrix();}
	public void applyPreset(){status=PerformancePreset.apply(minecraft, maximumFps);canRestore=PerformancePreset.canRestore();}
	/**
	 * Selects the maximum FPS preset and applies it in one call, leaving the toggle on that
	 * preset.
	 */
	public void applyMaximumFps(){maximumFps=true;applyPreset();}
	public void restorePreset(){status=PerformancePreset.restore(minecraft);canRestore=PerformancePreset.canRestore();}
	/**
	 * Clicks are divided by scale to match the drawn boxes. The two preset buttons only change the
	 * selection, and nothing is applied until Apply preset. A restore click is ignored while
	 * canRestore is false, and unmatched clicks go to the superclass.
	 */
	public boolean mouseClicked(MouseButtonEvent e,boolean d){if(e.button()!=1)return super.mouseClicked(e,d);double mx=e.x()/scale,my=e.y()/scale;if(Ui.inside(mx,my,x+20,y+54,x+166,y+78))maximumFps=false;else if(Ui.inside(mx,my,x+174,y+54,x+320,y+78))maximumFps=true;else if(Ui.inside(mx,my,x+20,y+264,x+166,y+288))applyPreset();else if(canRestore&&Ui.inside(mx,my,x+174,y+264,x+320,y+288))restorePreset();else if(Ui.inside(mx,my,x+328,y+264,x+460,y+288))onClose();else return super.mouseClicked(e,d);return true;}
	public void onClose(){minecraft.gui.setScreen(parent);}
}

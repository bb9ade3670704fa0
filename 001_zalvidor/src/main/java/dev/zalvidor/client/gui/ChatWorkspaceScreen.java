/*
 * Lists captured chat messages, or locally saved bookmarks, newest first, filtered by source and
 * by a case-insensitive search. refresh rebuilds rows only when the archive's revision, the query
 * or the filter changes; actions that alter the bookmark store set revision to -1 to force a
 * rebuild. Removing a bookmark and clearing history both take two clicks, tracked through the
 * armed key.
 */
package dev.zalvidor.client.gui;

import com.google.gson.JsonObject;

import dev.zalvidor.client.module.ModuleManager;
import dev.zalvidor.client.modules.utility.ChatWorkspace;
import dev.zalvidor.client.tools.ChatArchive;
import dev.zalvidor.client.tools.ToolStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;

public final class ChatWorkspaceScreen extends CompanionScreen {
    private final ToolStore saved;
    /**
     * armed holds the key of the action waiting for a confirming second click; an empty string
     * means none.
     */
    private String query="", filter="All", armed="";
    /**
     * Compared with ChatArchive.revision() in refresh; resetting it to -1 makes the next
     * comparison fail unless the archive itself reports -1.
     */
    private long revision=-1;
    private String previousQuery="", previousFilter="";
    private List<ChatArchive.Message> rows=List.of();

    /**
     * By default, bookmarks live in zalvidor/chat-bookmarks.json under the Fabric config
     * directory, with ChatArchive::validate as the store's check.
     */
    public ChatWorkspaceScreen(Screen parent) { this(parent,new ToolStore(FabricLoader.getInstance().getConfigDir().resolve("zalvidor/chat-bookmarks.json"),ChatArchive::validate)); }
    public ChatWorkspaceScreen(Screen parent, ToolStore store) { super("Chat workspaces",parent); saved=store; }

    private void refresh() {
        if (revision==ChatArchive.revision() && previousQuery.equals(query) && previousFilter.equals(filter)) return;
        revision=ChatArchive.revision();previousQuery=query;previousFilter=filter;
        ArrayList<ChatArchive.Message> all=new ArrayList<>();
        // In the Saved view, rows are rebuilt from each bookmark's "data" object with 0L as the
        // first field, and the live archive is not used.
        if (filter.equals("Saved")) for (JsonObject r:saved.rows()) { JsonObject d=r.getAsJsonObject("data"); all.add(new ChatArchive.Message(0L,ToolStore.str(d,"text"),ToolStore.str(d,"source"),ToolStore.str(d,"time"))); }
        else all.addAll(ChatArchive.messages());
        // Reversed so the most recently added messages are listed first.
        Collections.reverse(all);
        String term=query.toLowerCase(Locale.ROOT);
        // All and Saved ignore the source; the other filters need an exact source match, and an
        // empty search term matches every message.
        rows=all.stream().filter(m -> (filter.equals("All")||filter.equals("Saved")||m.source().equals(filter)) && m.text().toLowerCase(Locale.ROOT).contains(term)).toList();
    }

    @Override
    protected void content(GuiGraphicsExtractor g,int mx,int my) {
        refresh();
        text(g,"Captures while enabled in a world. 500 session rows; only explicitly saved bookmarks persist.",x+18,y+53,8,0xFFD4D2DC);
        // Editing the search resets the list to its top.
        input(g,"search","Search messages",x+18,y+74,300,mx,my,128,()->query,s -> {query=s;scroll=0;});
        // Toggles the module whose id is chat_workspace if one exists, then syncs the archive with
        // the client.
        button(g,"capture",ChatWorkspace.active()?"Capture: on":"Capture: off",x+330,y+74,132,mx,my,true,()->{ModuleManager.all().stream().filter(m->m.id().equals("chat_workspace")).findFirst().ifPresent(m->m.toggle());ChatArchive.sync(minecraft);});
        // After reloading from disk, the forced rebuild shows the reread rows, and status shows
        // the store's error result.
        button(g,"reread","Re-read saved",x+474,y+74,168,mx,my,true,()->{saved.reload();revision=-1;status=saved.error();});
        String[] filters={"All","Player","Server","Client","Saved"};
        for (int i=0;i<filters.length;i++){String f=filters[i];button(g,"filter:"+f,(filter.equals(f)?"\u2022 ":"")+f,x+18+i*104,y+108,98,mx,my,true,()->{filter=f;scroll=0;});}
        text(g,"Server plugins can format player text as system messages; source labels follow Minecraft.",x+18,y+143,7.5f,0xFFD4D2DC);
        beginList(g,x+18,y+163,w-36,188,rows.size(),58);
        // Rows are 58 units apart, and rows outside the 188-unit list window are skipped.
        for (int i=0;i<rows.size();i++){ChatArchive.Message m=rows.get(i);float yy=y+163+i*58-scroll; if(!rowVisible(yy,54)) continue; String key="message:"+i;
            button(g,key,m.source()+" \u00b7 "+m.time()+" \u00b7 "+m.text(),x+18,yy,w-151,mx,my,true,()->minecraft.gui.setScreen(new MessageDetailScreen(this,m)));
            text(g,fit(m.text(),w-158),x+25,yy+33,8,0xFFF4F5F7);
            // In Saved, the first click arms the row and asks for confirmation, and the second
            // removes the first bookmark whose data equals this message's data; elsewhere, a
            // message whose data is already stored is not saved again.
            button(g,"bookmark:"+i,filter.equals("Saved")?armed.equals(key)?"Confirm":"Remove":"Bookmark",x+w-123,yy,105,mx,my,saved.writable(),()->{if(filter.equals("Saved")){if(!armed.equals(key)){armed=key;status="Click Confirm to remove this bookmark.";return;}Optional<JsonObject> target=saved.rows().stream().filter(r->r.getAsJsonObject("data").equals(ChatArchive.data(m))).findFirst();if(target.isPresent()) status=saved.remove(ToolStore.str(target.get(),"id"))?"Bookmark removed.":saved.error();armed="";}
                else{if(saved.rows().stream().anyMatch(r->r.getAsJsonObject("data").equals(ChatArchive.data(m)))){status="Already bookmarked.";return;}String name="Message "+System.currentTimeMillis();status=saved.save(ToolStore.entry(name,ChatArchive.data(m)))?"Bookmarked locally across worlds.":saved.error();}revision=-1;});
        } endList(g);
        if(rows.isEmpty()) text(g,"No matching messages. Enable Capture, or open Saved for your local bookmarks.",x+23,y+180,8,0xFFD4D2DC);
        // The same two-click confirmation, under the key "clear"; the button is disabled while the
        // session history is empty.
        button(g,"clear","Clear session history",x+18,y+357,170,mx,my,!ChatArchive.messages().isEmpty(),()->{if(!armed.equals("clear")){armed="clear";status="Click Clear session history again to confirm.";}else{ChatArchive.clear();armed="";status="Session history cleared; bookmarks retained.";}});
    }
}

/*
 * Maps each guarded jail action to its Bukkit permission string, with self and others variants
 * where an action can target either. getNode and toString both return that string, so a constant
 * can be concatenated or passed wherever a node string is expected.
 */
package me.weldeza.SimpleJail.Core;

public enum PermissionNode
{
    CreateCell("simplejail.cell.create"),
    DeleteCell("simplejail.cell.delete"),
    
    JailPlayer("simplejail.detain.jail"),
    UnjailPlayer("simplejail.detain.unjail"),
    
    Lookup_Self("simplejail.lookup.self"),
    Lookup_Others("simplejail.lookup.others"),
    
    ViewRecord_Self("simplejail.viewrecord.self"),
    ViewRecord_Others("simplejail.viewrecord.others"),
    
    TimeLeft_Self("simplejail.timeleft.self"),
    TimeLeft_Others("simplejail.timeleft.others"),
    
    Relocate("simplejail.relocate");
    
    private String node;
    
    
    PermissionNode(String node)
    {
        this.node = node;
    }
    
    public String getNode()
    {
        return node;
    }
    
    @Override
    public String toString()
    {
      return node;
    }
}

// Stand-in of the Bukkit/Paper API: a display entity showing text.
package org.bukkit.entity;

import org.bukkit.Color;

public class TextDisplay extends Display {
    private String text;
    private Color backgroundColor;
    private boolean defaultBackground, seeThrough;

    @Override public EntityType getType() { return EntityType.TEXT_DISPLAY; }

    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public void setBackgroundColor(Color color) { backgroundColor = color; }
    public void setDefaultBackground(boolean b) { defaultBackground = b; }
    public void setSeeThrough(boolean b) { seeThrough = b; }
}

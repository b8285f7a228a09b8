// Stand-in for Minecraft.
package net.minecraft.client.gui.components;

/** A text field: its value never exceeds its max length (32 until set). */
public class EditBox {
    private String value = "";
    private int maxLength = 32;

    public void m_94199_(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) value = value.substring(0, maxLength);
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setValue(String value) {
        this.value = value.length() > maxLength ? value.substring(0, maxLength) : value;
    }

    public String getValue() {
        return value;
    }
}

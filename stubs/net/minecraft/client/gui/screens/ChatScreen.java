// Stand-in for Minecraft.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

/** The chat screen: its input box holds at most 256 characters, starting with the given text. */
public class ChatScreen extends Screen {
    private final String initial;
    protected EditBox f_95573_;

    public ChatScreen(String initial) {
        super(Component.m_237113_("Chat"));
        this.initial = initial;
    }

    @Override
    protected void m_7856_() {
        f_95573_ = new EditBox();
        f_95573_.m_94199_(256);
        f_95573_.setValue(initial);
    }

    public EditBox getInput() {
        return f_95573_;
    }
}

package net.minecraft.network.chat;

/** Stand-in for the game's Component: a chat text, literal or translatable. */
public interface Component {
    static MutableComponent literal(String text) {
        return new MutableComponent(new ComponentContents(text, null, new Object[0]));
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(new ComponentContents(null, key, args));
    }

    ComponentContents getContents();

    /** The text as shown without a language file: the literal text, or the translation key. */
    default String getString() {
        ComponentContents contents = getContents();
        return contents.text() != null ? contents.text() : contents.key();
    }
}

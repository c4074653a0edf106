package androidx.emoji2.text;

/**
 * Holds what a screen was opened with: the message's bundle and, for menus, the menu state built
 * from it. Screens keep it while they show it.
 */
public final class s_2 {

    public Object bundle;
    public Object menuState;

    public s_2(Object bundle) {
        this.bundle = bundle;
    }
}

package app.handlers;

import android.view.ViewGroup;

import app.connection.MenuHost;

/**
 * Enables the views of a MenuHost's content on the main thread; kind 11 is the one MenuHost posts.
 */
public final class EnableChildrenTask implements Runnable {
    public final MenuHost activity;
    public final int kind;
    public final ViewGroup content;

    public EnableChildrenTask(MenuHost activity, int kind, ViewGroup content) {
        this.activity = activity;
        this.kind = kind;
        this.content = content;
    }

    @Override
    public final void run() {
        if (content != null) {
            activity.enableChildren(content);
        }
    }
}

/* Replacement for the support library's ActionBar: wraps the framework ActionBar. */
package android.support.v7.app;

public class ActionBar {
    private final android.app.ActionBar bar;

    ActionBar(android.app.ActionBar bar) { this.bar = bar; }

    public void show() { bar.show(); }

    public void hide() { bar.hide(); }
}

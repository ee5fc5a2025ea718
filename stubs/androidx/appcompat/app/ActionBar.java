// Stand-in for androidx.appcompat's ActionBar (the AndroidX AARs can't be linked in this build):
// hands each call on to the platform action bar.
package androidx.appcompat.app;

public class ActionBar {

    private final android.app.ActionBar actionBar;

    private ActionBar(android.app.ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    static ActionBar wrap(android.app.ActionBar actionBar) {
        return actionBar == null ? null : new ActionBar(actionBar);
    }

    public void hide() {
        actionBar.hide();
    }

    public void setDisplayHomeAsUpEnabled(boolean enabled) {
        actionBar.setDisplayHomeAsUpEnabled(enabled);
    }

    public void setDisplayShowHomeEnabled(boolean enabled) {
        actionBar.setDisplayShowHomeEnabled(enabled);
    }

    public void setHomeButtonEnabled(boolean enabled) {
        actionBar.setHomeButtonEnabled(enabled);
    }

    public void setTitle(int resId) {
        actionBar.setTitle(resId);
    }
}

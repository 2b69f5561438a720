/*
 * A page option that is always visible and titled with its owning page's settings name, read on
 * each call.
 */
package bravarix;

class SetupPageOption implements PageOption {
    final SetupPage owner;

    SetupPageOption(SetupPage setupPage) {
        owner = setupPage;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public String getTitle() {
        return owner.settings.getName();
    }
}

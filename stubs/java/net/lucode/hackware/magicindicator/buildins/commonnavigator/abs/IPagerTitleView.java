// Stand-in for the MagicIndicator library's IPagerTitleView, written for this app: a title (a View)
// told whether its page is the selected one.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerTitleView {
    void onSelected();

    void onDeselected();
}

// Stand-in for the MagicIndicator library's IPagerIndicator, written for this app: an indicator (a
// View laid over the titles) told where the selected title is, in its own coordinates.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerIndicator {
    void onTitleSelected(int titleLeft, int titleRight);
}

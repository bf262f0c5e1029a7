// Stand-in for the MagicIndicator library's navigator interface, written for this app: what
// MagicIndicator needs from the View it shows (implementations are Views).
package net.lucode.hackware.magicindicator.abs;

public interface IPagerNavigator {
    /** Called when the navigator is put into a MagicIndicator; builds its views. */
    void onAttachToMagicIndicator();

    void onPageSelected(int position);
}

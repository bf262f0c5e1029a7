// Stand-in for the MagicIndicator library's ColorTransitionPagerTitleView, written for this app: a
// centred TextView in the normal colour, switched to the selected colour while its page is selected.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

public class ColorTransitionPagerTitleView extends TextView implements IPagerTitleView {
    private int normalColor;
    private int selectedColor;
    private boolean selectedTitle;

    public ColorTransitionPagerTitleView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, 0, padding, 0);
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
        if (!selectedTitle) {
            setTextColor(normalColor);
        }
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
        if (selectedTitle) {
            setTextColor(selectedColor);
        }
    }

    /**
     * The library blends between the two colours while the pager scrolls; here the colour switches
     * outright on selection.
     */
    @Override
    public void onSelected() {
        selectedTitle = true;
        setTextColor(selectedColor);
    }

    @Override
    public void onDeselected() {
        selectedTitle = false;
        setTextColor(normalColor);
    }
}

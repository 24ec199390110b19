/*
 * Shows a dialog-type page holding a vertical list of single-line text options built at runtime.
 * Callers chain addItem once per title, passing isLast for the final one, and then
 * setOnItemClickListener. Each option's text view carries its row position as a tag. A click on an
 * option hides the page and reports that position to the listener. A click elsewhere on the page,
 * the back key or dismiss only hide the page.
 */
package sh.lilith.lilithchat.common.page;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.solrilor.android.lib.paginize.Page;
import net.solrilor.android.lib.paginize.PageActivity;
import net.solrilor.android.lib.paginize.anim.PageAnimator;
import net.solrilor.android.lib.paginize.annotation.InjectViewByName;
import net.solrilor.android.lib.paginize.annotation.PageLayoutName;

import sh.lilith.lilithchat.R;
import sh.lilith.lilithchat.lib.util.CommonUtil;

@PageLayoutName("lilithchat_sdk_page_option_menu")
public class OptionMenuPage extends Page implements View.OnClickListener {
    /**
     * Rows are appended to this injected container, and its child count at the moment a row's text
     * is built becomes that row's index.
     */
    @InjectViewByName("lilithchat_sdk_layout_option_menu_item_container")
    private LinearLayout itemContainer;

    /**
     * Optional; when it is null, option clicks still hide the page but nothing is reported.
     */
    private OnOptionMenuItemClickListener itemClickListener;

    public interface OnOptionMenuItemClickListener {
        void onOptionMenuItemClicked(int index);
    }

    public OptionMenuPage(PageActivity pageActivity) {
        super(pageActivity);
        setType(TYPE.TYPE_DIALOG);

        // a tap on the background closes the menu
        getView().setOnClickListener(this);
    }

    @Override
    public boolean shouldSaveInstanceState() {
        // Returns false, so the menu asks not to be saved; its rows exist only through addItem
        // calls made at runtime.
        return false;
    }

    @Override
    public boolean onPushPageAnimation(View fromView, View toView, PageAnimator.AnimationDirection animationDirection) {
        // Both animation hooks return true without starting any animation of their own.
        return true;
    }

    @Override
    public boolean onPopPageAnimation(View fromView, View toView, PageAnimator.AnimationDirection animationDirection) {
        return true;
    }

    /**
     * The argument is ignored, and the page is hidden the same way a background tap hides it.
     */
    public void dismiss(Object from) {
        this.hide(false);
    }

    @Override
    public boolean onBackPressed() {
        this.hide(false);
        return true;
    }

    @Override
    public void onClick(View v) {
        // createTextItem gives option text views id 0, so id 0 marks an option click and the
        // Integer tag is the row index; any other view, such as the page background, only hides
        // the menu.
        if (v.getId() == 0) {
            this.hide(false);
            if (itemClickListener != null) {
                itemClickListener.onOptionMenuItemClicked((Integer) v.getTag());
            }
        } else {
            this.hide(false);
        }
    }

    private View createDivider() {
        View divider = new View(getContext());
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 1);
        divider.setLayoutParams(layoutParam);
        divider.setBackgroundColor(getContext().getResources().getColor(R.color.lilithchat_sdk_color_light_gray));
        return divider;
    }

    private LinearLayout createItemContainer() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(layoutParam);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        return layout;
    }

    private TextView createTextItem(String title) {
        // 16 dp of horizontal padding, converted to pixels for this screen.
        int padding = CommonUtil.dpToPx(getContext(), 16.0F);
        TextView item = new TextView(getContext());
        LinearLayout.LayoutParams textViewLayoutParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        item.setLayoutParams(textViewLayoutParam);
        item.setPadding(padding, 0, padding, 0);
        item.setSingleLine();
        item.setId(0);
        item.setGravity(Gravity.CENTER_VERTICAL);

        item.setHeight(getResources().getDimensionPixelSize(R.dimen.lilithchat_sdk_option_menu_item_height));
        item.setBackgroundResource(R.drawable.lilithchat_sdk_white_item_selector);
        item.setTextColor(getResources().getColor(R.color.lilithchat_sdk_color_33));
        // getDimensionPixelSize already returns pixels, so the unit is PX to keep the size from
        // being scaled a second time.
        item.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.lilithchat_sdk_text_size_16dp));
        item.setText(title);
        // This reads the field container, not the row built in createItemRow, so the tag equals
        // the number of rows added before it; with two rows present, the third option gets tag 2.
        item.setTag(itemContainer.getChildCount());
        item.setOnClickListener(this);
        return item;
    }

    public View createItemRow(String title, boolean isLast) {
        // This local container shadows the field; it holds the text option plus a gray one-pixel
        // divider beneath it unless isLast is true.
        LinearLayout itemContainer = createItemContainer();
        itemContainer.addView(createTextItem(title));
        if (!isLast)
            itemContainer.addView(createDivider());
        return itemContainer;
    }

    public OptionMenuPage addItem(String title, boolean isLast) {
        // Inserting at the current child count appends the row at the end, which matches the index
        // createTextItem stored in its tag.
        int index = itemContainer.getChildCount();
        itemContainer.addView(createItemRow(title, isLast), index);
        return this;
    }

    public OptionMenuPage setOnItemClickListener(OnOptionMenuItemClickListener listener) {
        this.itemClickListener = listener;
        return this;
    }
}

/*
 * Builds a title bar from whcd_base_view_title_bar and exposes its left and right buttons, left
 * text, title, search button and divider. Most show and hide methods return this so calls can be
 * chained. showRightButton and showtitle_btn_right_search instead return the button itself, so a
 * caller can attach a listener. The set methods replace only the stored reference, not the view in
 * the layout, so later show and hide calls act on the object that was passed in.
 */
package chat.icloudsoft.userwebchatlib.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import chat.icloudsoft.userwebchatlib.R;

public class TopMenuBar extends RelativeLayout {

    private Context context;
    private LayoutInflater inflater;
    private LinearLayout titleBarLayout;
    private Button leftButton;
    private TextView title_text_left;
    private TextView titleTextView;
    private Button rightButton;

    private Button title_btn_right_search; //搜索

    private View title_div;

    public TopMenuBar(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public TopMenuBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public void init() {
        // Clearing first means a repeated init leaves a single fresh bar and fresh child
        // references.
        removeAllViews();

        inflater = LayoutInflater.from(context);

        // Inflated with a null root, so the layout's own root layout attributes are not applied
        // when it is added below.
        titleBarLayout = (LinearLayout) inflater.inflate(R.layout.whcd_base_view_title_bar,
                null);

        addView(titleBarLayout);

        leftButton = titleBarLayout.findViewById(R.id.title_btn_left);

        title_text_left = titleBarLayout.findViewById(R.id.title_text_left);
        titleTextView = titleBarLayout.findViewById(R.id.title_text);
        rightButton = titleBarLayout.findViewById(R.id.title_btn_right);

        title_btn_right_search = titleBarLayout.findViewById(R.id.title_btn_right_search);

        title_div = titleBarLayout.findViewById(R.id.title_div);
    }


    public void hiddenDiv() {
        // The divider is set to GONE, so it takes no space at all.
        title_div.setVisibility(GONE);
    }

    public Button getLeftButton() {
        return leftButton;
    }

    public TopMenuBar setLeftButton(Button leftButton) {
        this.leftButton = leftButton;
        return this;
    }

    public TopMenuBar hideLeftButton() {
        leftButton.setVisibility(View.GONE);
        return this;
    }
    public TopMenuBar showLeftButton() {
        leftButton.setVisibility(View.VISIBLE);
        return this;
    }

    public TopMenuBar setTitle(String title) {
        titleTextView.setText(title);
        return this;
    }
    public TextView getTitle() {
        return titleTextView;
    }
    public Button getRightButton() {
        return rightButton;
    }

    public TopMenuBar setRightButton(Button rightButton) {
        this.rightButton = rightButton;
        return this;
    }

    public TopMenuBar hideRightButton() {
        // INVISIBLE keeps the button's space in the bar, unlike the GONE that the other hide
        // methods use.
        rightButton.setVisibility(View.INVISIBLE);
        return this;
    }

    /**
     * Returns the button itself instead of the bar, so this call ends a chain.
     */
    public Button showRightButton() {
        rightButton.setVisibility(View.VISIBLE);
        return rightButton;
    }

    public TextView getTitle_text_left() {
        return title_text_left;
    }

    public void setTitle_text_left(TextView title_text_left) {
        this.title_text_left = title_text_left;
    }

    public TopMenuBar hideTitle_text_left() {
        title_text_left.setVisibility(View.GONE);
        return this;
    }

    public TopMenuBar showTitle_text_left() {
        title_text_left.setVisibility(View.VISIBLE);
        return this;
    }

    public Button gettitle_btn_right_search() {
        return title_btn_right_search;
    }

    public TopMenuBar settitle_btn_right_search(Button title_btn_right_search) {
        this.title_btn_right_search = title_btn_right_search;
        return this;
    }

    public TopMenuBar hidetitle_btn_right_search() {
        title_btn_right_search.setVisibility(View.GONE);
        return this;
    }

    public Button showtitle_btn_right_search() {
        title_btn_right_search.setVisibility(View.VISIBLE);
        return title_btn_right_search;
    }
}

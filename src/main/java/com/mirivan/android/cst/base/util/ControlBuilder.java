/*
 * Static factories that create Android views and give each one layout params of a chosen type and
 * size, so screens can be built in code. The params class has to match the parent the view is
 * added to. That is why similar methods differ only in using ViewGroup, LinearLayout or
 * RelativeLayout params. Two factories return anonymous layout subclasses that forward size
 * changes to an optional listener.
 */
package com.mirivan.android.cst.base.util;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirivan.android.cst.base.view.listener.OnSizeChangedListener;

public class ControlBuilder {

    /**
     * A view carrying this tag can be looked up with findViewWithTag.
     */
    public static final String IF_YOU_LIKE_TEXT_IMAGE_TAG = "CST_IF_YOU_LIKE_TEXT_IMAGE_TAG";

    public static RelativeLayout createRelativeLayout(Context pContext, int pWidth, int pHeight) {
        RelativeLayout cstProductContainer = new RelativeLayout(pContext);
        RelativeLayout.LayoutParams cstProductContainerParams = createRelativeParams(pWidth, pHeight);
        cstProductContainer.setLayoutParams(cstProductContainerParams);
        return cstProductContainer;
    }

    /**
     * The subclass calls super first and then the listener, so the listener sees the size already
     * applied. A null listener is allowed and simply not called.
     */
    public static RelativeLayout createRelativeLayout(Context pContext, int pWidth, int pHeight,
                                                      final OnSizeChangedListener onSizeChangedListener) {
        RelativeLayout item = new RelativeLayout(pContext) {

            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                super.onSizeChanged(w, h, oldw, oldh);
                if (onSizeChangedListener != null) {
                    onSizeChangedListener.onSizeChanged(w, h, oldw, oldh);
                }
            }
        };
        RelativeLayout.LayoutParams cstProductContainerParams = createRelativeParams(pWidth, pHeight);
        item.setLayoutParams(cstProductContainerParams);
        return item;
    }

    public static LinearLayout createLinearLayout(Context pContext, int pWidth, int pHeight) {
        LinearLayout cstProductContainer = new LinearLayout(pContext);
        LinearLayout.LayoutParams cstProductContainerParams = new LinearLayout.LayoutParams(pWidth,
            pHeight);
        cstProductContainer.setLayoutParams(cstProductContainerParams);
        return cstProductContainer;
    }

    /**
     * Although the view is a LinearLayout, it gets RelativeLayout params, so its parent is
     * expected to be a RelativeLayout. The size callback works as in createRelativeLayout with a
     * listener.
     */
    public static LinearLayout createRelativeLinearLayout(Context pContext, int pWidth,
                                                          int pHeight,
                                                          final OnSizeChangedListener sizeChangedListener) {
        LinearLayout cstProductContainer = new LinearLayout(pContext) {

            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                super.onSizeChanged(w, h, oldw, oldh);
                if (sizeChangedListener != null) {
                    sizeChangedListener.onSizeChanged(w, h, oldw, oldh);
                }
            }
        };
        RelativeLayout.LayoutParams cstProductContainerParams = createRelativeParams(pWidth, pHeight);
        cstProductContainer.setLayoutParams(cstProductContainerParams);
        return cstProductContainer;
    }

    public static RelativeLayout.LayoutParams createRelativeParams(int pWidth, int pHeight) {
        return new RelativeLayout.LayoutParams(pWidth, pHeight);
    }

    /**
     * FILL_PARENT is the older name of MATCH_PARENT and has the same value.
     */
    public static RelativeLayout.LayoutParams createFillRelativeParams() {
        return new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
            ViewGroup.LayoutParams.FILL_PARENT);
    }

    public static LinearLayout createFillLinearLayout(Context pContext) {
        return createLinearLayout(pContext, ViewGroup.LayoutParams.FILL_PARENT,
            ViewGroup.LayoutParams.FILL_PARENT);
    }

    public static LinearLayout createWrapLinearLayout(Context pContext) {
        return createLinearLayout(pContext, ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public static RelativeLayout createFillRelativeLayout(Context pContext) {
        return createRelativeLayout(pContext, ViewGroup.LayoutParams.FILL_PARENT,
            ViewGroup.LayoutParams.FILL_PARENT);
    }

    public static ImageView createImageView(Context pContext, int pWidth, int pHeight) {
        ImageView itemImage = new ImageView(pContext);
        // Plain ViewGroup params carry only width and height, with no margins, weight or alignment
        // rules.
        ViewGroup.LayoutParams itemImageParams = new ViewGroup.LayoutParams(pWidth, pHeight);
        itemImage.setLayoutParams(itemImageParams);
        return itemImage;
    }

    /**
     * pAlignment is a RelativeLayout verb such as ALIGN_PARENT_RIGHT. It is added with
     * addRule(int), which suits rules that need no anchor view. A null value adds no rule.
     */
    public static ImageView createRelativeImageView(Context pContext, int pWidth, int pHeight,
                                                    Integer pAlignment) {
        ImageView itemImage = new ImageView(pContext);
        RelativeLayout.LayoutParams itemImageParams = createRelativeParams(pWidth, pHeight);
        if (pAlignment != null) {
            itemImageParams.addRule(pAlignment);
        }
        itemImage.setLayoutParams(itemImageParams);
        return itemImage;
    }

    public static TextView createTextView(Context pContext, int pWidth, int pHeight) {
        TextView itemTitle = new TextView(pContext);
        ViewGroup.LayoutParams layoutParamsTitle = new ViewGroup.LayoutParams(pWidth, pHeight);
        itemTitle.setLayoutParams(layoutParamsTitle);
        return itemTitle;
    }

    /**
     * Same as createTextView but with LinearLayout params, which also hold weight and gravity.
     */
    public static TextView createLinearTextView(Context pContext, int pWidth, int pHeight) {
        TextView itemTitle = new TextView(pContext);
        LinearLayout.LayoutParams layoutParamsTitle = new LinearLayout.LayoutParams(pWidth, pHeight);
        itemTitle.setLayoutParams(layoutParamsTitle);
        return itemTitle;
    }

    public static Button createButton(Context pContext, int pWidth, int pHeight) {
        Button button = new Button(pContext);
        ViewGroup.LayoutParams layoutParamsTitle = new ViewGroup.LayoutParams(pWidth, pHeight);
        button.setLayoutParams(layoutParamsTitle);
        return button;
    }

    /**
     * Margins are set only on the left and top, so with no alignment rule the button sits that far
     * from the parent's top-left corner.
     */
    public static Button createRelativeButton(Context pContext, int pWidth, int pHeight,
                                              int pMarginLeft, int pMarginTop) {
        Button button = new Button(pContext);
        RelativeLayout.LayoutParams layoutParamsTitle = createRelativeParams(pWidth, pHeight);
        layoutParamsTitle.setMargins(pMarginLeft, pMarginTop, 0, 0);
        button.setLayoutParams(layoutParamsTitle);
        return button;
    }

    public static Button createWrapButton(Context pContext) {
        return createButton(pContext, ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public static TextView createWrapTextView(Context pContext) {
        return createTextView(pContext, ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * The caller fixes the width and the height wraps the text. The LinearLayout params suit a
     * LinearLayout parent.
     */
    public static TextView createTickerTextView(Context pContext, int pWidth) {
        TextView itemTitle = new TextView(pContext);
        LinearLayout.LayoutParams layoutParamsTitle = new LinearLayout.LayoutParams(pWidth,
            ViewGroup.LayoutParams.WRAP_CONTENT);
        itemTitle.setLayoutParams(layoutParamsTitle);
        return itemTitle;
    }

    /**
     * Fills the parent's width and wraps its height, then applies the text style resource taken
     * from the dialog config.
     */
    public static TextView createTextViewByDialog(Context context, ICstConfig.Dialog dialogConfig) {
        TextView tv = createLinearTextView(context, ViewGroup.LayoutParams.FILL_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
        tv.setTextAppearance(context, dialogConfig.getAppDialogTextStyle());
        return tv;
    }

    /**
     * Same size handling as createTextView but with RelativeLayout params, so alignment rules can
     * be added later.
     */
    public static TextView createRelativeTextView(Context pContext, int pWidth, int pHeight) {
        TextView itemTitle = new TextView(pContext);
        RelativeLayout.LayoutParams layoutParamsTitle = new RelativeLayout.LayoutParams(pWidth,
            pHeight);
        itemTitle.setLayoutParams(layoutParamsTitle);
        return itemTitle;
    }

    /**
     * Uses RelativeLayout params, so it suits a RelativeLayout parent, and it carries
     * IF_YOU_LIKE_TEXT_IMAGE_TAG.
     */
    public static ImageView createIfYouLikeTextImageView(Context pContext, int pWidth, int pHeight) {
        ImageView result = new ImageView(pContext);
        result.setLayoutParams(createRelativeParams(pWidth, pHeight));
        result.setTag(IF_YOU_LIKE_TEXT_IMAGE_TAG);
        return result;
    }

}

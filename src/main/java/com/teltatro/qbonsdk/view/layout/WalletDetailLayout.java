/*
 * Builds the scrollable wallet detail screen for one saved offer. From top to bottom it holds a
 * timer row, a red change bar, a red card with the offer image and its overlays, description texts
 * and a rule, and then an embedded StoreInfoLayout. The views are stacked by BELOW rules that
 * point at the view above, so each anchor must be added before anything that refers to it. Many
 * views start GONE, such as the used overlay, barcode, type6 texts, redeem text, done icons and
 * arrow, and callers toggle them through the public fields. Background, timer and divider colors
 * come from one StyleSet, while the other colors come from Const.
 */
package com.teltatro.qbonsdk.view.layout;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.teltatro.qbonsdk.R;
import com.teltatro.qbonsdk.data.Const;
import com.teltatro.qbonsdk.style.StyleSet;
import com.teltatro.qbonsdk.style.StyleSetCreator;
import com.teltatro.qbonsdk.util.ViewCaculate;
import com.teltatro.qbonsdk.view.CustomFreeTextView;
import com.teltatro.qbonsdk.view.CustomImage;
import com.teltatro.qbonsdk.view.FreeTextView;

/**
 * Wallet detail layout.
 */
public class WalletDetailLayout extends BaseLayout {

    public FreeLayout scrollLayout;
    public CustomFreeLayout offerInfoLayout;
    public CustomImage walletImage;
    public CustomImage unUseWalletImage;
    public CustomFreeTextView walletNameText;
    public CustomFreeTextView walletDesText;
    public CustomImage cutView;
    public CustomImage cutDoneView;
    public CustomFreeTextView changeDesText;
    public CustomFreeTextView offerNameDesText;
    public CustomFreeLayout timeStampLayout;
    /**
     * The remind title, time and day title fields are typed FreeTextView but hold
     * CustomFreeTextView instances.
     */
    public FreeTextView remindTitleText;
    public FreeTextView timeText;
    public FreeTextView dayTitleText;
    public CustomFreeTextView dayText;
    /**
     * Covers the span of the day and time texts to the right of the remind title and starts GONE,
     * serving as a smaller, single-line alternative display in the same timer color.
     */
    public CustomFreeTextView translateDateText;
    public CustomFreeLayout changeLayout;
    /**
     * The change text.
     */
    public CustomFreeTextView changeText;
    public CustomImage changeDoneTitleView;
    public CustomImage changeArrowView;
    public StoreInfoLayout storeInfoLayout;
    public CustomFreeTextView redeemText;
    public FreeLayout typeStatusLayout;
    public FreeTextView barcodeText;
    public CustomImage barcodeImage;
    public FreeTextView type6TitleText;
    public FreeTextView type6SerialText;
    public FreeTextView type6RemindText;

    /**
     * Instantiates a new wallet detail layout.
     *
     * @param context the context
     */
    public WalletDetailLayout(Context context) {
        super(context);

        // Created once and read for the card background, both timer text colors and the bottom
        // divider color.
        final StyleSet ss = StyleSetCreator.createStyleSet();
        // Everything except the bottom divider goes into this scroll content; the divider is added
        // to contentLayout directly, so it stays outside the scroll.
        scrollLayout = contentLayout.addFreeScrollView(new FreeLayout(context),
                FreeLayout.MATCH_PARENT,
                FreeLayout.MATCH_PARENT);

        // titleText belongs to BaseLayout's title bar.
        titleText.setText(context.getString(R.string.qbon_title_wallet_detail));

        // offer Info
        final CustomFreeLayout offerBasicLayout = (CustomFreeLayout) scrollLayout.addFreeView(new CustomFreeLayout(context, 0),
                640,
                FreeLayout.WRAP_CONTENT,
                new int[]{FreeLayout.CENTER_HORIZONTAL});
        {
            // The offer section takes its background from the style set, while the store section
            // below uses a fixed grey.
            offerBasicLayout.setBackgroundColor(ss.getOfferDetailBgColor());
        }

        // timestamp layout
        timeStampLayout = (CustomFreeLayout) offerBasicLayout.addFreeView(new CustomFreeLayout(context, 0), 640, FreeLayout.WRAP_CONTENT, new int[]{FreeLayout.CENTER_HORIZONTAL});

        {
            // Left and right margins of getPadding(42) and a top margin of getPadding(40).
            setMargin(timeStampLayout,
                    ViewCaculate.getPadding(42.0F),
                    ViewCaculate.getPadding(40.0F),
                    ViewCaculate.getPadding(42.0F),
                    0);

            timeStampLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        }

        // The remind title sits at the row's left, so later views can anchor RIGHT_OF it.
        remindTitleText = (CustomFreeTextView) timeStampLayout.addFreeView(new CustomFreeTextView(context, 0),
                FreeLayout.WRAP_CONTENT,
                FreeLayout.WRAP_CONTENT,
                new int[]{FreeLayout.CENTER_VERTICAL});
        {
            setFreeText(remindTitleText,
                    Gravity.CENTER,
                    ViewCaculate.getTextSize(14),
                    Color.BLACK,
                    "");
        }

        // Anchored at the right edge of the timer row. From left to right the row reads: remind
        // title, day count, day label, time.
        timeText = (CustomFreeTextView) timeStampLayout.addFreeView(new CustomFreeTextView(context, 0),
                FreeLayout.WRAP_CONTENT,
                FreeLayout.WRAP_CONTENT,
                new int[]{FreeLayout.CENTER_VERTICAL, FreeLayout.ALIGN_PARENT_RIGHT});
        {
            setFreeText(timeText,
                    Gravity.RIGHT,
                    ViewCaculate.getTextSize(44),
                    ss.getTimerColor(),
                    "");
        }

        // Placed LEFT_OF the time and on the same baseline, so the small 13-size label lines up
        // with the 44-size time text.
        dayTitleText = (CustomFreeTextView) timeStampLayout.addFreeView(new CustomFreeTextView(context, 0),
                FreeLayout.WRAP_CONTENT,
                FreeLayout.WRAP_CONTENT,
                timeText,
                new int[]{FreeLayout.LEFT_OF, FreeLayout.ALIGN_BASELINE});

        {
            setFreeText(dayTitleText,
                    Gravity.CENTER,
                    ViewCaculate.getTextSize(13),
                    Color.parseColor(Const.COLOR_GREY_4),
                    context.getString(R.string.qbon_wallet_detail_day_title));

            setMargin(dayTitleText,
                    0,
                    0,
                    ViewCaculate.getPadding(10.0F),
                    0);
        }

        // Bounded on both sides: RIGHT_OF the remind title and LEFT_OF the day label, so both
        // anchors must exist before this call.
        dayText = (CustomFreeTextView) timeStampLayout.addFreeView(new CustomFreeTextView(context, 0),
                FreeLayout.WRAP_CONTENT,
                FreeLayout.WRAP_CONTENT,
                new int[]{FreeLayout.CENTER_VERTICAL},
                dayTitleText,
                new int[]{FreeLayout.LEFT_OF},
                remindTitleText,
                new int[]{FreeLayout.RIGHT_OF});

        {
            // Stays on one line within the space between its two neighbors.
            dayText.setSingleLine(true);
            setFreeText(dayText,
                    Gravity.RIGHT,
                    ViewCaculate.getTextSize(44),
                    ss.getTimerColor(),
                    "");

            setMargin(dayText,
                    ViewCaculate.getPadding(10.0F),
                    0,
                    0,
                    0);
        }

        // MATCH_PARENT width with RIGHT_OF the remind title stretches it from the remind title to
        // the right edge.
        translateDateText = (CustomFreeTextView) timeStampLayout.addFreeView(new CustomFreeTextView(context, 0),
                FreeLayout.MATCH_PARENT,
                FreeLayout.WRAP_CONTENT,
                new int[]{FreeLayout.CENTER_IN_PARENT},
                remindTitleText,
                new int[]{FreeLayout.RIGHT_OF});

        {
            translateDateText.setSingleLine(true);
            setFreeText(translateDateText,
                    Gravity.RIGHT,
                    ViewCaculate.getTextSize(30),
                    ss.getTimerColor(),
                    "");

            translateDateText.setVisibility(GONE);
        }

        // change layout
        {
            // The 580 by 93 bar has a red top background; the 580-wide card below uses the
            // matching red bottom, so the two read as one ticket.
            changeLayout = (CustomFreeLayout) offerBasicLayout.addFreeView(new CustomFreeLayout(context, R.drawable.qbon_bg_redeem_red_top),
                    580,
                    93,
                    new int[]{FreeLayout.CENTER_HORIZONTAL},
                    timeStampLayout,
                    new int[]{FreeLayout.BELOW});

            {
                // Leaves getPadding(36) between the timer row and the bar.
                setMargin(changeLayout, 0, ViewCaculate.getPadding(36.0F), 0, 0);
            }

            // change text
            final FreeLayout changeTextLayout = (FreeLayout) changeLayout.addFreeView(new FreeLayout(context), FreeLayout.WRAP_CONTENT, FreeLayout.WRAP_CONTENT, new int[]{FreeLayout.CENTER_IN_PARENT});
            {
                // The text and its done icon share a wrap-content holder centered in the bar, so
                // they stay centered as a pair when the icon is shown.
                changeText = (CustomFreeTextView) changeTextLayout.addFreeView(new CustomFreeTextView(context, 0), FreeLayout.WRAP_CONTENT, FreeLayout.WRAP_CONTENT);

                {
                    setFreeText(changeText,
                            Gravity.CENTER,
                            ViewCaculate.getTextSize(18),
                            Color.WHITE,
                            "");
                }

                // done icon
                changeDoneTitleView = (CustomImage) changeTextLayout.addFreeView(new CustomImage(context, R.drawable.qbon_bg_redeem_icon_ok, R.drawable.qbon_bg_redeem_icon_ok), 46, 41, changeText, new int[]{FreeLayout.LEFT_OF});
                // The 46 by 41 OK icon sits LEFT_OF the change text and stays hidden until a
                // caller shows it.
                changeDoneTitleView.setVisibility(GONE);
            }

            // arrow
            changeArrowView = (CustomImage) changeLayout.addFreeView(new CustomImage(context, R.drawable.qbon_bg_btn_arrow),
                    23,
                    37,
                    new int[]{FreeLayout.CENTER_VERTICAL, FreeLayout.ALIGN_PARENT_RIGHT});

            {
                // The arrow is indented getPadding(24) from the bar's right edge and starts
                // hidden.
                setMargin(changeArrowView, 0, 0, ViewCaculate.getPadding(24.0F), 0);
                changeArrowView.setVisibility(GONE);
            }
        }

        // main image and title
        {
            // The 580 by 483 card is placed below the change bar; the image and its overlays are
            // centered in it.
            offerInfoLayout = (CustomFreeLayout) offerBasicLayout.addFreeView(new CustomFreeLayout(context, R.drawable.qbon_bg_redeem_red_bottom), 580, 483, new int[]{FreeLayout.CENTER_HORIZONTAL}, changeLayout, new int[]{FreeLayout.BELOW});

            {
                // Starts with a placeholder drawable; FIT_XY stretches any image to exactly 530 by
                // 325 whatever its aspect ratio.
                walletImage = (CustomImage) offerInfoLayout.addFreeView(new CustomImage(context, R.drawable.qbon_img_alloffers_focus),
                        530,
                        325,
                        new int[]{FreeLayout.CENTER_IN_PARENT});

                {
                    walletImage.setScaleType(ImageView.ScaleType.FIT_XY);
                }
                // Same size and center as walletImage and added after it, so when shown its
                // translucent grey background shades the offer image.
                unUseWalletImage = (CustomImage) offerInfoLayout.addFreeView(new CustomImage(context, 0),
                        530,
                        325,
                        new int[]{FreeLayout.CENTER_IN_PARENT});

                {
                    // used tag
                    unUseWalletImage.setBackgroundColor(Color.parseColor(Const.COLOR_TRANS_GREY));
                    unUseWalletImage.setVisibility(GONE);
                }

                // A third 530 by 325 box over the image that holds the barcode and type6 views,
                // all of them hidden.
                typeStatusLayout = (FreeLayout) offerInfoLayout.addFreeView(new FreeLayout(context),
                        530,
                        325,
                        new int[]{FreeLayout.CENTER_IN_PARENT});

                {
                    // The 500 by 250 barcode is centered in the box and stretched to fit;
                    // barcodeText is placed below it.
                    barcodeImage = (CustomImage) typeStatusLayout.addFreeView(new CustomImage(context, 0),
                            500,
                            250,
                            new int[]{FreeLayout.CENTER_IN_PARENT});
                    {
                        barcodeImage.setScaleType(ImageView.ScaleType.FIT_XY);
                        barcodeImage.setVisibility(GONE);
                    }

                    barcodeText = (FreeTextView) typeStatusLayout.addFreeView(new FreeTextView(context),
                            FreeLayout.WRAP_CONTENT,
                            FreeLayout.WRAP_CONTENT,
                            new int[]{FreeLayout.CENTER_HORIZONTAL},
                            barcodeImage,
                            new int[]{FreeLayout.BELOW});

                    {
                        setFreeText(barcodeText,
                                Gravity.CENTER,
                                ViewCaculate.getTextSize(16),
                                Color.BLACK,
                                "");

                        // Hidden together with the barcode image.
                        barcodeText.setVisibility(GONE);
                    }

                    // type6
                    type6TitleText = (FreeTextView) typeStatusLayout.addFreeView(new FreeTextView(context),
                            500,
                            FreeLayout.WRAP_CONTENT,
                            new int[]{FreeLayout.CENTER_HORIZONTAL});

                    {
                        // The type6 texts split the box into three bands: the title at the top
                        // with margins of getPadding(16) and getPadding(32), the serial in the
                        // center, and the reminder at the bottom.
                        setFreeText(type6TitleText,
                                Gravity.CENTER_VERTICAL,
                                ViewCaculate.getTextSize(16),
                                Color.BLACK,
                                context.getString(R.string.qbon_wallet_detail_type6_title_text));

                        setMargin(type6TitleText,
                                ViewCaculate.getPadding(16.0F),
                                ViewCaculate.getPadding(32.0F),
                                0,
                                0);

                        type6TitleText.setVisibility(GONE);
                    }

                    type6SerialText = (FreeTextView) typeStatusLayout.addFreeView(new FreeTextView(context),
                            500,
                            FreeLayout.WRAP_CONTENT,
                            new int[]{FreeLayout.CENTER_IN_PARENT});

                    {
                        // A white background makes the orange size-35 serial stand out over the
                        // offer image.
                        type6SerialText.setBackgroundColor(Color.WHITE);
                        setFreeText(type6SerialText,
                                Gravity.CENTER,
                                ViewCaculate.getTextSize(35),
                                Color.parseColor(Const.COLOR_ORANGE_BASE),
                                "");

                        type6SerialText.setVisibility(GONE);
                    }

                    type6RemindText = (FreeTextView) typeStatusLayout.addFreeView(new FreeTextView(context),
                            500,
                            FreeLayout.WRAP_CONTENT,
                            new int[]{FreeLayout.CENTER_HORIZONTAL, FreeLayout.ALIGN_PARENT_BOTTOM});

                    {
                        // Raises the reminder getPadding(16) off the bottom of the box.
                        setMargin(type6RemindText,
                                0,
                                0,
                                0,
                                ViewCaculate.getPadding(16.0F));

                        setFreeText(type6RemindText,
                                Gravity.CENTER_VERTICAL,
                                ViewCaculate.getTextSize(12),
                                Color.GRAY,
                                context.getString(R.string.qbon_wallet_detail_type6_remind_text));

                        type6RemindText.setVisibility(GONE);
                    }
                }
                // name
                walletNameText = (CustomFreeTextView) offerInfoLayout.addFreeView(new CustomFreeTextView(context, 0),
                        FreeLayout.MATCH_PARENT,
                        FreeLayout.WRAP_CONTENT,
                        new int[]{FreeLayout.CENTER_HORIZONTAL},
                        walletImage,
                        new int[]{FreeLayout.ALIGN_LEFT, FreeLayout.ALIGN_RIGHT, FreeLayout.ABOVE});

                {
                    setMargin(walletNameText, 0, ViewCaculate.getPadding(10.0F), 0, 0);

                    // A single line with END ellipsis cuts long names with "…" instead of
                    // wrapping.
                    walletNameText.setEllipsize(TextUtils.TruncateAt.END);
                    walletNameText.setSingleLine(true);
                    setFreeText(walletNameText,
                            Gravity.CENTER,
                            ViewCaculate.getTextSize(18),
                            Color.WHITE,
                            "");
                }
                // redeem text
                redeemText = (CustomFreeTextView) offerInfoLayout.addFreeView(new CustomFreeTextView(context, 0), 520, FreeLayout.WRAP_CONTENT, new int[]{FreeLayout.CENTER_HORIZONTAL, FreeLayout.ALIGN_PARENT_BOTTOM}, walletImage, new int[]{FreeLayout.BELOW});
                {
                    // The redeem text sits below the image, pinned to the card's bottom, with a
                    // bottom margin of getPadding(10).
                    setMargin(redeemText, 0, 0, 0, ViewCaculate.getPadding(10.0F));

                    setFreeText(redeemText,
                            Gravity.CENTER,
                            ViewCaculate.getTextSize(14),
                            Color.WHITE,
                            "");

                    redeemText.setVisibility(GONE);
                }
            }

            // cut view
            cutView = (CustomImage) offerBasicLayout.addFreeView(new CustomImage(context, R.drawable.qbon_img_scissors), 48, 40, changeLayout, new int[]{FreeLayout.BELOW, FreeLayout.RIGHT_OF});

            {
                // Positioned BELOW and RIGHT_OF the change bar, so its top-left starts at the
                // bar's bottom-right corner; the raw margins -24 and -20 are half of its 48 by 40
                // size, which centers the scissors on that corner.
                setMargin(cutView, -24, -20, 0, 0);
            }

            // done cut view
            cutDoneView = (CustomImage) offerBasicLayout.addFreeView(new CustomImage(context, R.drawable.qbon_img_scissors), 48, 40, changeLayout, new int[]{FreeLayout.BELOW});

            {
                // Has only a BELOW rule, so it sits at the parent's left, moved right by 12; the
                // -20 top margin pulls it up by half its 40 height onto the bar's bottom edge.
                setMargin(cutDoneView, 12, -20, 0, 0);
                // Hidden, so only the corner scissors show at first.
                cutDoneView.setVisibility(GONE);
            }
        }

        // offer desc title
        {
            // The description texts are 580 wide and centered to line up with the card above them.
            changeDesText = (CustomFreeTextView) offerBasicLayout.addFreeView(new CustomFreeTextView(context, 0),
                    580,
                    FreeLayout.WRAP_CONTENT,
                    new int[]{FreeLayout.CENTER_HORIZONTAL},
                    offerInfoLayout,
                    new int[]{FreeLayout.BELOW});

            {
                setMargin(changeDesText,
                        0,
                        ViewCaculate.getPadding(26.0F),
                        0,
                        0);

                setFreeText(changeDesText,
                        Gravity.LEFT,
                        ViewCaculate.getTextSize(12),
                        Color.parseColor(Const.COLOR_GREY_1),
                        "");
            }

            // name text
            offerNameDesText = (CustomFreeTextView) offerBasicLayout.addFreeView(new CustomFreeTextView(context, 0),
                    580,
                    FreeLayout.WRAP_CONTENT,
                    new int[]{FreeLayout.CENTER_HORIZONTAL},
                    changeDesText,
                    new int[]{FreeLayout.BELOW});

            {
                // Leaves getPadding(24) between the two description texts.
                setMargin(offerNameDesText, 0, ViewCaculate.getPadding(24.0F), 0, 0);

                setFreeText(offerNameDesText,
                        Gravity.LEFT,
                        ViewCaculate.getTextSize(14),
                        Color.parseColor(Const.COLOR_BLACK_GREY),
                        "");
            }

            // A 640 by 10 horizontal rule closes the offer section below the name text, after a
            // getPadding(36) gap.
            CustomImage topLineView = (CustomImage) offerBasicLayout.addFreeView(new CustomImage(context, R.drawable.qbon_bg_offerdetail_hr),
                    640,
                    10,
                    new int[]{FreeLayout.CENTER_HORIZONTAL},
                    offerNameDesText,
                    new int[]{FreeLayout.BELOW});

            {
                setMargin(topLineView, 0, ViewCaculate.getPadding(36.0F), 0, 0);
            }
        }

        // store info
        storeInfoLayout = (StoreInfoLayout) scrollLayout.addFreeView(new StoreInfoLayout(context), 640, FreeLayout.WRAP_CONTENT, new int[]{FreeLayout.CENTER_HORIZONTAL}, offerBasicLayout, new int[]{FreeLayout.BELOW});
        {
            // The store section gets a fixed grey background rather than a style-set color.
            storeInfoLayout.setBackgroundColor(Color.parseColor(Const.COLOR_GREY_12));
        }

        // divider line
        final View divider = new View(context);
        // The divider uses the style set's divider color.
        divider.setBackgroundColor(ss.getDividerColor());

        // ALIGN_PARENT_BOTTOM on contentLayout pins this getPadding(2)-tall line to the bottom of
        // the content area, apart from the scrolling content.
        contentLayout.addFreeView(divider, FreeLayout.MATCH_PARENT,
                ViewCaculate.getPadding(2.0F),
                new int[]{FreeLayout.ALIGN_PARENT_BOTTOM});
    }

}

/*
 * Renders one launcher item from child views found in onFinishInflate: title, icon, a shared
 * background image, an update badge, a sleep indicator and a remove button. bindItem stores the
 * ItemInfo as the view's tag and fills the views, and setDimmed and setEditMode read that tag back
 * to choose alpha, the sleep indicator and the remove button. Touch and drag callbacks change
 * paints, scale, background and text color on the same drawables, and onDragEnd undoes most of
 * that. onFinishInflate must run first, and bindItem must run before touch or drag handling,
 * because iconDrawable only exists after the first bindIcon.
 */
package org.sytenia.android.apps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.TextView;

import org.sytenia.android.compat.BackgroundCompat;
import org.sytenia.android.dnd.DragViewListener;
import org.sytenia.android.dnd.DragEvent;
import org.sytenia.android.widget.ScalableLinearLayout;
import org.smartrobot.sytenia.launcher.R;

/**
 * 애플리케이션 아이템의 기본 뷰.
 *
 * {@link #bindItem(ItemInfo, int, int)}로 애플리케이션 아이템을 바인드합니다.
 *
 */
abstract class AppItemView extends ScalableLinearLayout implements DragViewListener {
    /** 아이템 백그라운드. */
    private View background;
    /** 아이템 타이틀. */
    private TextView titleView;
    /** 아이템 아이콘. */
    private ImageView iconView;
    /** 애플리케이션 업데이트 상태. */
    private TextView updateView;
    /** 애플리케이션 비활성화 상태. */
    private ImageView sleepView;
    /** 애플리케이션 삭제. */
    private ImageView removeView;

    /** 아이템 아이콘에 대한 비트맵을 적용한 드로어블. */
    private ScaledBitmapItem iconDrawable;
    /** 애플리케이션 백그라운드 드로어블. */
    private BitmapIconDrawable shadowDrawable;
    /** 애플리케이션을 삭제하기위한 비트맵 아이콘을 적용한 드로어블. */
    private BitmapIconDrawable removeDrawable;
    /** 비활성 애플리케이션 표시를위한 슬립 애니메이션 드로어블. */
    private AnimationDrawable sleepAnimation;

    /** 텍스트 라벨 색. */
    private int titleColor;

    /** 애플리케이션 애니메이션 실행 유무. */
    private boolean animating;
    /** 애플리케이션이 비활성화되었는지 유무. */
    private boolean asleep;

    /** 일반적인 생성자 */
    protected AppItemView(Context context) {
        super(context);
        // Each constructor turns haptic feedback off, so every instance starts without it,
        // whichever inflation path created it.
        disableHaptics();
    }

    /** 일반적인 생성자 */
    protected AppItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        disableHaptics();
    }

    /** 일반적인 생성자 */
    protected AppItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        disableHaptics();
    }

    /** 일반적인 생성자 */
    public AppItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        disableHaptics();
    }

    private void disableHaptics() {
        setHapticFeedbackEnabled(false);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onDragEnd() {
        // Removes the background shown by onDragStart and clears any dim paint on the icon. It
        // cancels the icon animation and resets animating so startAnimation works again. It also
        // restores the bound title color and hides the remove and sleep views.
        BackgroundCompat.setBackground(background, null);
        iconDrawable.setPaint(null);
        animating = false;
        iconView.clearAnimation();
        iconView.invalidate();
        titleView.setTextColor(titleColor);
        removeView.setVisibility(View.GONE);
        sleepView.setVisibility(View.GONE);
    }


    /**
     * 애니메이션 시작.
     *
     * @param set 애니메이션 셋 객체
     */
    void startAnimation(AnimationSet set) {
        // While an animation is marked running, repeated calls do nothing and do not restart it
        // from its first frame; stopAnimation or onDragEnd clear the flag.
        if (!animating) {
            animating = true;
            iconView.startAnimation(set);
        }
    }

    /**
     * 데이터모델 아이템의 아이콘을 바인드.
     *
     * @param item 데이터 모델 아이템
     */
    protected void bindIcon(ItemInfo item) {
        // The drawable is made once per view, and later binds swap its bitmap in place. The
        // ImageView still holds the same drawable object, so it must be invalidated to redraw.
        if (iconDrawable == null) {
            iconDrawable = new ScaledBitmapItem(item.getIcon());
            iconView.setImageDrawable(iconDrawable);
        } else {
            iconDrawable.setBitmap(item.getIcon());
            iconView.invalidate();
        }
    }

    /**
     * 데이터모델의 아이템을 뷰에 바인드.
     *
     * @param item 데이터 모델 아이템
     * @param textColor 아이템 라벨의 텍스트 칼라
     * @param textShadowColor 라벨 텍스트의 섀도잉 칼라
     */
    @SuppressWarnings("deprecation")
    protected void bindItem(ItemInfo item, int textColor, int textShadowColor) {
        // The tag is set first because setDimmed, setEditMode and drop handling read the item back
        // from it. The bitmap replaced by the item's last setIcon, such as an older folder
        // composite, is recycled here before the new icon is shown.
        setTag(item);
        item.recyclePreviousIcon();

        titleColor = textColor;

        titleView.setText(item.getTitle());
        titleView.setTextColor(textColor);
        titleView.setShadowLayer(2.0f, 0.0f, 0.0f, textShadowColor);

        // The background drawable is built once from the shared app-icon background bitmap. A
        // rebind only swaps in the new item's paint, which for a folder is the tint made from its
        // title.
        if (shadowDrawable == null) {
            shadowDrawable = new BitmapIconDrawable(IconUtils.getAppIconBackground(getContext()));
            shadowDrawable.setPaint(item.getPaint());
            BackgroundCompat.setBackground(background, shadowDrawable);
        } else {
            shadowDrawable.setPaint(item.getPaint());
            background.invalidate();
        }

        bindIcon(item);

        updateView.setVisibility(item.hasUpdate() ? View.VISIBLE : View.GONE);

        setVisibility(item.isVisible() ? View.VISIBLE : View.GONE);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onDragStart() {
        // Shows the background while dragging and forces setDimmed to reapply the disabled look,
        // even when asleep is already set.
        BackgroundCompat.setBackground(background, shadowDrawable);
        setDimmed(true);
    }

    /** 애니메이션 종료. */
    void stopAnimation() {
        if (animating) {
            animating = false;
            iconView.clearAnimation();
        }
    }

    /**
     * 드랍 타겟 효과.
     *
     * 드래그 중인 아이템이 이 뷰 위에 올라오면 아이콘을 확대하여 시각적으로 강조합니다.
     *
     * @param action 드래그 액션
     */
    protected void onDragEnter(DragEvent action) {
        // Enlarges the icon to 120% while a dragged item hovers; onDragExit sets it back to 100%.
        iconDrawable.setScaleX(1.2f);
        iconDrawable.setScaleY(1.2f);
        iconView.invalidate();
    }

    /**
     * Does nothing until bindItem has stored an ItemInfo tag. A disabled item gets alpha 0.2 and
     * the sleep view with its animation; an enabled one gets alpha 1 and the sleep view hidden.
     * When the state already matches, the asleep flag skips the work unless force is true. For
     * example, a disabled item with asleep already set is unchanged by setDimmed(false), while
     * setDimmed(true) reapplies alpha and restarts the animation.
     */
    void setDimmed(boolean force) {
        Object tag = getTag();
        if (!(tag instanceof ItemInfo)) {
            return;
        }

        if (((ItemInfo) tag).isDisabled()) {
            if (!asleep || force) {
                asleep = true;
                setAlpha(0.2f);

                sleepView.setVisibility(VISIBLE);

                if (sleepAnimation != null) {
                    sleepAnimation.start();
                }
            }
        } else if (asleep || force) {
            asleep = false;
            setAlpha(1.0f);

            sleepView.setVisibility(GONE);
            if (sleepAnimation != null) {
                sleepAnimation.stop();
            }
        }
    }


    protected void onDragExit(DragEvent action) {
        iconDrawable.setScaleX(1.0f);
        iconDrawable.setScaleY(1.0f);
        iconView.invalidate();
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onFinishInflate() {
        // The remove button's image is wrapped in a BitmapIconDrawable so onTouchEvent can give it
        // the same dim paint as the icon.
        super.onFinishInflate();

        background = findViewById(R.id.background);
        iconView = (ImageView) findViewById(R.id.icon);
        sleepView = (ImageView) findViewById(R.id.sleep);
        updateView = (TextView) findViewById(R.id.update);

        removeView = (ImageView) findViewById(R.id.remove);
        titleView = (TextView) findViewById(R.id.title);

        Drawable icon = removeView.getDrawable();
        removeDrawable = new BitmapIconDrawable(icon);
        removeView.setImageDrawable(removeDrawable);

        Drawable sleep = sleepView.getDrawable();
        if (sleep instanceof AnimationDrawable) {
            sleepAnimation = (AnimationDrawable) sleep;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @SuppressWarnings("deprecation")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Calls super so click and long-press handling still run, then always returns true to
        // claim the whole gesture, so the UP or CANCEL that undoes the DOWN look arrives here.
        // DOWN dims the icon and remove button and grays the title. UP, CANCEL and OUTSIDE clear
        // the paints and restore titleColor.
        super.onTouchEvent(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Paint dimPaint = IconUtils.getDimPaint();

                iconDrawable.setPaint(dimPaint);
                removeDrawable.setPaint(dimPaint);
                iconView.invalidate();
                removeView.invalidate();
                titleView.setTextColor(Color.GRAY);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                iconDrawable.setPaint(null);
                removeDrawable.setPaint(null);
                iconView.invalidate();
                removeView.invalidate();
                titleView.setTextColor(titleColor);
                break;
        }

        return true;
    }

    /**
     * 애플리케이션 아이템 편집 모드 설정.
     *
     * @param mode 편집 모드
     */
    protected void setEditMode(int mode) {
        // In mode 1 a removable item shows the remove button at full alpha; for a folder,
        // removable means empty. Every other case hides the button and forces setDimmed to reapply
        // the disabled or enabled look.
        if (mode == 1) {
            Object tag = getTag();
            if (tag instanceof ItemInfo && ((ItemInfo) tag).isRemovable()) {
                removeView.setVisibility(VISIBLE);
                setAlpha(1.0f);
            } else {
                removeView.setVisibility(GONE);
                setDimmed(true);
            }
        } else {
            removeView.setVisibility(GONE);
            setDimmed(true);
        }
    }
}

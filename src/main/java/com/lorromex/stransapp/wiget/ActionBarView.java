/*
 * Builds a title bar from the view_action_bar layout: a left image, a centre title, several
 * right-side controls and a count badge. Each setter makes one control visible, often hides some
 * of its right-side neighbours, and stores a callback in a field. The constructor routes clicks
 * from most children to this view's onClick, which picks the stored callback by the tapped view's
 * id. Most controls start hidden, so a screen shows only what it sets up.
 */
package com.lorromex.stransapp.wiget;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorromex.stransapp.R;
import com.lorromex.stransapp.tools.StringUtils;

public class ActionBarView extends FrameLayout implements View.OnClickListener {
    private ImageView mLeftImg;
    private Button mRightBtn;
    private ImageButton mRightImgBtn;
    private ImageButton mRightImgBtn2;
    private TextView mRightText;
    private ImageView mRightTextImg;
    private TextView mTitle;
    private ImageView mRightImg;

    /**
     * One callback per control. Each stays null until its setter runs, and onClick skips a null
     * one, so taps before setup do nothing.
     */
    private OnLeftButtonClickListener mOnLeftButtonClickListener;
    private OnRightButtonClickListener mOnRightButtonClickListener;
    private OnRightImageButtonClickListener mOnRightImageButtonClickListener;
    private OnRightImageButtonClickListener2 mOnRightImageButtonClickListener2;
    private OnRightImageViewClickListener rightImageViewClickListener;
    /** The count badge (hidden until initMark or onShowMark shows it) and its number. */
    private FrameLayout mark_layout;
    private TextView mark_tv;

    /**
     * Shows the left image with the icon the layout gives it. Passing null keeps the image visible
     * but makes taps do nothing.
     */
    public void setLeftImg(OnLeftButtonClickListener onClickListener) {
        mLeftImg.setVisibility(VISIBLE);
        mOnLeftButtonClickListener = onClickListener;
    }
    public void setLeftImg(int icon,OnLeftButtonClickListener onClickListener) {
        mLeftImg.setImageResource(icon);
        mLeftImg.setVisibility(VISIBLE);
        mOnLeftButtonClickListener = onClickListener;
    }
    /**
     * Unlike hiddenLeftImg, this also drops the callback, so a later showLeftImg shows an image
     * that ignores taps. INVISIBLE, not GONE, keeps the image's space in the layout.
     */
    public void removeLeftImg(){
        mLeftImg.setVisibility(INVISIBLE);
        mOnLeftButtonClickListener = null;
    }
    public void hiddenLeftImg(){
        mLeftImg.setVisibility(INVISIBLE);
    }

    public void showLeftImg(){
        mLeftImg.setVisibility(VISIBLE);
    }

    public void setRightButton(String string, OnRightButtonClickListener onClickListener) {
        mRightBtn.setText(string);
        mRightBtn.setVisibility(VISIBLE);
        mOnRightButtonClickListener = onClickListener;
    }
    public void setRightButton(int string, OnRightButtonClickListener onClickListener) {
        mRightBtn.setText(string);
        mRightBtn.setVisibility(VISIBLE);
        mOnRightButtonClickListener = onClickListener;
    }
    /**
     * Unlike the other setRightButton overloads, this one also removes the right image button from
     * the layout with GONE.
     */
    public void setRightButton(int string,int drawable, OnRightButtonClickListener onClickListener) {
        mRightBtn.setText(string);
        mRightBtn.setBackgroundResource(drawable);
        mRightBtn.setVisibility(VISIBLE);
        mRightImgBtn.setVisibility(GONE);
        mOnRightButtonClickListener = onClickListener;
    }

    /**
     * Returns the same view as getRightImageButton.
     */
    public ImageButton getmRightImgBtn(){
        return mRightImgBtn;
    }

    /**
     * A bg of 0 keeps the current background, which is how the two-argument overload calls it.
     * Hides the second image button and the text button with GONE; the right image view and right
     * text keep their state.
     */
    public void setRightImageButton(int image, int bg, OnRightImageButtonClickListener onClickListener) {
        mRightImgBtn.setImageResource(image);

        if (bg != 0) {
            mRightImgBtn.setBackgroundResource(bg);
        }
        mRightImgBtn.setVisibility(VISIBLE);
        mRightImgBtn2.setVisibility(GONE);
        mRightBtn.setVisibility(GONE);
        mOnRightImageButtonClickListener = onClickListener;
    }
    /**
     * bg is used both as the image view's background and as the right image button's image. Taps
     * on the text reach the same callback as the right image button (see onClick); the image view
     * has no click listener.
     */
    public void setRightTextImage(String text, int bg, OnRightImageButtonClickListener onClickListener) {
        mRightText.setText(text);
        mRightTextImg.setBackgroundResource(bg);
        mRightImgBtn.setImageResource(bg);
        mRightText.setVisibility(VISIBLE);
        mRightTextImg.setVisibility(VISIBLE);
        mOnRightImageButtonClickListener = onClickListener;
    }

    /**
     * Mirrors setRightImageButton for the second image button: bg 0 keeps the background, and the
     * first image button and the text button are hidden.
     */
    public void setRightImageButton2(int image, int bg, OnRightImageButtonClickListener2 onClickListener) {
        mRightImgBtn2.setImageResource(image);

        if (bg != 0) {
            mRightImgBtn2.setBackgroundResource(bg);
        }
        mRightImgBtn2.setVisibility(VISIBLE);
        mRightBtn.setVisibility(GONE);
        mRightImgBtn.setVisibility(GONE);
        mOnRightImageButtonClickListener2 = onClickListener;
    }

    /**
     * Hides the right image button and the text button, but not the second image button.
     */
    public void setRightImageViewClickListener(int image,OnRightImageViewClickListener rightImageViewClickListener){
        mRightImg.setImageResource(image);
        mRightImg.setVisibility(VISIBLE);
        mRightImgBtn.setVisibility(GONE);
        mRightBtn.setVisibility(GONE);
        this.rightImageViewClickListener = rightImageViewClickListener;
    }

    public void setRightImageButton(int image, OnRightImageButtonClickListener onClickListener) {
        setRightImageButton(image, 0, onClickListener);
    }

    public void setRightImageButton2(int image, OnRightImageButtonClickListener2 onClickListener) {
        setRightImageButton2(image, 0, onClickListener);
    }

    public void setRightButton(String text,int bg, OnRightButtonClickListener onClickListener) {
        mRightBtn.setText(text);
        mRightBtn.setBackgroundResource(bg);
        mRightBtn.setVisibility(VISIBLE);
        mOnRightButtonClickListener = onClickListener;
    }

    /**
     * size goes to TextView.setTextSize, which reads it as scaled pixels (sp).
     */
    public void setRightButton(String text, int size, int bg, OnRightButtonClickListener onClickListener) {
        mRightBtn.setText(text);
        mRightBtn.setTextSize(size);
        mRightBtn.setBackgroundResource(bg);
        mRightBtn.setVisibility(VISIBLE);
        mOnRightButtonClickListener = onClickListener;
    }

    public ImageButton getRightImageButton() {
        return mRightImgBtn;
    }

    /**
     * Clears text and callback, so a later showRightButton shows a blank button that ignores taps;
     * hiddenRightButton only hides it.
     */
    public void removeRightButton() {
        mRightBtn.setText("");
        mRightBtn.setVisibility(INVISIBLE);
        mOnRightButtonClickListener = null;
    }
    public void hiddenRightImgBtn(){
        mRightImgBtn.setVisibility(INVISIBLE);
    }
    public void hiddenRightButton(){
        mRightBtn.setVisibility(INVISIBLE);
    }
    public void showRightButton(){
        mRightBtn.setVisibility(VISIBLE);
    }
    public ActionBarView(Context context) {
        this(context, null);
    }

    public ActionBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflating with this as root and attachToRoot true puts the layout's views inside this
     * FrameLayout, so findViewById on this finds them. The left image, right button and title
     * start INVISIBLE, the right image button and right image start GONE, and the other children
     * keep the layout's visibility.
     */
    public ActionBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            inflater.inflate(R.layout.view_action_bar, this, true);
        }
        mLeftImg = (ImageView) findViewById(R.id.left_img);
        mLeftImg.setVisibility(INVISIBLE);
        mLeftImg.setOnClickListener(this);
        mRightBtn = (Button) findViewById(R.id.right_btn);
        mRightBtn.setVisibility(INVISIBLE);
        mRightBtn.setOnClickListener(this);
        mRightImgBtn = (ImageButton) findViewById(R.id.right_img_btn);
        mRightImgBtn2= (ImageButton) findViewById(R.id.right_img_btn2);
        mRightText= (TextView) findViewById(R.id.right_test_btn2);
        mRightText.setOnClickListener(this);
        mRightTextImg= (ImageView) findViewById(R.id.right_test_img_btn2);
        mRightImgBtn2.setOnClickListener(this);
        mRightImgBtn.setOnClickListener(this);
        mRightImgBtn.setVisibility(GONE);

        mRightImg = (ImageView) findViewById(R.id.right_img);
        mRightImg.setOnClickListener(this);
        mRightImg.setVisibility(GONE);

        mTitle = (TextView) findViewById(R.id.title_text);
        mTitle.setVisibility(INVISIBLE);
        mark_layout = (FrameLayout) findViewById(R.id.mark_layout);
        mark_tv = (TextView) findViewById(R.id.mark_tv);

    }
    /**
     * false uses GONE, so the hidden badge takes no space.
     */
    public void onShowMark(boolean state) {
        if (state) {
            mark_layout.setVisibility(VISIBLE);
        } else {
            mark_layout.setVisibility(GONE);
        }
    }

    public void setMarkNumber(int n){
        mark_tv.setText(String.valueOf(n));
    }

    /**
     * Only a positive size shows the badge: initMark(5) shows "5". initMark(0) or a negative size
     * hides it and leaves the old number in the text view.
     */
    public void initMark(int size){
        if(size>0) {
            onShowMark(true);
            setMarkNumber(size);

        }else{
            onShowMark(false);
        }
    }
    /**
     * Hiding here uses GONE, whereas the constructor starts the title INVISIBLE.
     */
    public void toggleTitleText(boolean flag) {
        if (mTitle != null) {
            if (flag == true) {
                mTitle.setVisibility(VISIBLE);
            } else {
                mTitle.setVisibility(GONE);
            }
        }
    }
    /**
     * A string that StringUtils.isEmpty reports empty is set as given. Any other string goes
     * through Html.fromHtml, so markup such as <b>New</b> shows in bold rather than as literal
     * tags.
     */
    public void setTitle(String string) {
        mTitle.setVisibility(VISIBLE);
        if(StringUtils.isEmpty(string)) {
            mTitle.setText(string);
        }else{

            mTitle.setText(Html.fromHtml(string));
        }
    }

    /**
     * The resource text is set as plain text, with no HTML parsing.
     */
    public void setTitle(int string) {
        mTitle.setVisibility(VISIBLE);
        mTitle.setText(string);
    }


    /**
     * right_img_btn and right_test_btn2 share one callback, and any other id falls through the
     * switch and is ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_img:
                if (mOnLeftButtonClickListener != null) {
                    mOnLeftButtonClickListener.onClick(view);
                }
                break;
            case R.id.right_btn:
                if (mOnRightButtonClickListener != null) {
                    mOnRightButtonClickListener.onClick(view);
                }
                break;
            case R.id.right_img_btn:
            case R.id.right_test_btn2:
                if (mOnRightImageButtonClickListener != null) {
                    mOnRightImageButtonClickListener.onClick(view);
                }
                break;
            case R.id.right_img:
                if (rightImageViewClickListener != null) {
                    rightImageViewClickListener.onClick(view);
                }
                break;

            case R.id.right_img_btn2:
                if (mOnRightImageButtonClickListener2 != null) {
                    mOnRightImageButtonClickListener2.onClick(view);
                }
                break;
        }
    }

    /**
     * Five single-method callback types share this signature, one per control, and each receives
     * the tapped view.
     */
    public interface OnLeftButtonClickListener {
        void onClick(View view);
    }

    public interface OnRightButtonClickListener {
        void onClick(View view);
    }

    public interface OnRightImageButtonClickListener {
        void onClick(View view);
    }

    public interface OnRightImageButtonClickListener2 {
        void onClick(View view);
    }

    public interface OnRightImageViewClickListener {
        void onClick(View view);
    }


}

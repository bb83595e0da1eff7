package com.dalrerio.android.driver.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrerio.android.driver.R;

/**
 * 带图片和文字的选择项
 */

public class ImgTextView extends RelativeLayout{
    public ImgTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
        // Only the text is read. If it is unset, the layout's text stays, and addImg
        // always keeps its layout image.
        TypedArray types = context.obtainStyledAttributes(attrs, R.styleable.ImgTextView);
        //获取属性
        String text = types.getString(R.styleable.ImgTextView_imgText);
        //设置值
        if (text != null)
            addText.setText(text);
        types.recycle();
    }

    ImageView addImg;// 添加时显示的图标

    TextView addText;// 添加时显示的文字

    /**
     * 初始化相关控件
     * @param context
     */
    private void initViews(Context context) {
        View root = LayoutInflater.from(context).inflate(R.layout.img_text_view, this);
        addImg = (ImageView) root.findViewById(R.id.add_img);
        addText = (TextView) root.findViewById(R.id.add_text);
    }
}

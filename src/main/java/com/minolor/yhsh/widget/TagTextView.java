/*
 * A TextView that paints a rounded rectangle behind its text, either outlined or filled in a
 * border colour. The attribute constructor reads the colour and fill choice from XML once, and
 * onDraw applies them on every draw.
 */
package com.minolor.yhsh.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

import com.minolor.yhsh.R;

public class TagTextView extends TextView {
	
	private final Paint mpaint = new Paint();
	private static final int DEFAULT_TXT_COLOR = Color.BLUE;
	private static final int DEFAULT_BODER_COLOR = Color.RED;
	private static final boolean DEFAULT_IS_FILL = false;
	private String txtStr = "测试文本";
	
	private int txtColor;
	private int boderColor;
	private boolean isFillBgColor;
	
	/**
	 * Only the attribute constructor reads the styleable values, so this constructor leaves
	 * boderColor at 0 and isFillBgColor at false.
	 */
	public TagTextView(Context context) {
		super(context);
		
	}
	
	public TagTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray tArray = context.obtainStyledAttributes(attrs, R.styleable.TagTextView);
		txtColor = tArray.getColor(R.styleable.TagTextView_tagTextColor, DEFAULT_TXT_COLOR);
		boderColor = tArray.getColor(R.styleable.TagTextView_tagBorderColor, DEFAULT_BODER_COLOR);
		isFillBgColor = tArray.getBoolean(R.styleable.TagTextView_tagFill, DEFAULT_IS_FILL);
		tArray.recycle();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		mpaint.setColor(boderColor);  
        mpaint.setAntiAlias(true);  
        mpaint.setStrokeWidth(3);  
        if(isFillBgColor) {
        	mpaint.setStyle(Paint.Style.FILL);
        }else {
        	mpaint.setStyle(Paint.Style.STROKE);  
        }
        RectF rectf = new RectF();
        // the view's own canvas starts at its top left corner
        rectf.left = 0;
        rectf.top  = 0;
        rectf.right = getWidth();
        rectf.bottom = getHeight();
        // The corner radii are 10 px horizontally and 19 px vertically, so the corners are
        // elliptical rather than circular.
        canvas.drawRoundRect(rectf, 10, 19, mpaint);
        // Calling super after the rectangle is painted draws the text on top of it.
        super.onDraw(canvas);
	}
	
	public String getTxtStr() {
		return txtStr;
	}
	public void setTxtStr(String txtStr) {
		this.txtStr = txtStr;
	}
}

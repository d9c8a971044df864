/*
 * Draws a progress bar, either as a framed image strip or as two filled rectangles, whose filled
 * length depends on where the current value lies between min and max. Max, min, the current value
 * and the tip flag live in vmData slots, and drawImpl reads them again on every frame. Orientation
 * 16 lays the bar out horizontally and 32 vertically; any other value draws no bar, though the
 * percentage tip is still drawn.
 */
package com.tordetix.core.gui;

import com.tordetix.core.image.ImageSet;
import com.tordetix.core.script.GTL;
import com.tordetix.core.util.GraphicsUtil;

import javax.microedition.lcdui.Graphics;

/**
 * 进度条
 */

public class GProgressBar extends GWidget
{
	protected ImageSet frameImage = null;//进度条框图片

	protected ImageSet conImage = null;//进度条内容图片

	protected int orientation; //进度条方向

	protected int frameIndex; //进度条框图帧

	protected int conIndex; //进度条内容图帧

	/**
	 * Max and min go to GPB_MAX_VALUE and GPB_MIN_VALUE. The current value is read from
	 * GPB_CURRENT_VALUE, and a non-zero tipPaint shows the percentage.
	 */
	public GProgressBar(GTL vmGame, int[] vmData, String widgetName,
	        ImageSet _frameImage, ImageSet _conImage, int _frameIndex,
	        int _progressIndex, int max, int min, int _orientation, int tipPaint)
	{
		super(vmGame, vmData, widgetName);

		//设置参数
		setMax(max); //设置最大值
		setMin(min); //设置最小值
		setProgressTipPainted(false); //设置进度提示文字不可绘制
		setProgressTipPainted(tipPaint != 0);
		this.orientation = _orientation; //设置进度条方向

		this.frameImage = _frameImage; //设置进度条框图片
		this.conImage = _conImage; //设置进度条内容图片
		this.frameIndex = _frameIndex; //设置进度条图像帧
		this.conIndex = _progressIndex; //设置内容条图像帧
		this.setType(TYPE_PROGRESS_BAR);

	}

	/**
	 * 设置最大值
	 */
	public void setMax(int max)
	{
		vmData[GPB_MAX_VALUE] = max;
	}

	/**
	 * 返回最大值
	 */
	public int getMax()
	{
		return vmData[GPB_MAX_VALUE];
	}

	/**
	 * 设置最小值
	 */
	public void setMin(int min)
	{
		vmData[GPB_MIN_VALUE] = min;
	}

	/**
	 * 返回最小值
	 */
	public int getMin()
	{
		return vmData[GPB_MIN_VALUE];
	}

	/**
	 * 设置进度提示文字是否可绘制
	 */
	public void setProgressTipPainted(boolean tipPainted)
	{
		vmData[GPB_TIP_PAINT] = tipPainted ? 1 : 0;
	}

	/**
	 * 返回进度提示文字是否可绘制
	 */
	public boolean getProgressTipPainted()
	{
		return vmData[GPB_TIP_PAINT] == 1;
	}

	public void drawImpl(Graphics gc)
	{
		super.drawImpl(gc);

		getContentArea(bufConArea);
		getAbsolutePosition(bufferPoint);
		int min = getMin();
		int max = getMax();
		int currentvalue = vmData[GPB_CURRENT_VALUE];
		int fgColor = getForegroundColor();

		bufConArea.x += bufferPoint.x;
		bufConArea.y += bufferPoint.y;
		//有图片绘制图片进度条
		if (frameImage != null && conImage != null)
		{
			int progressWidth = 0;
			int iconWidth = frameImage.getFrameWidth(1);
			// The length scales the value into the width of frame 1 of the frame image, and
			// integer division rounds down: value 30, min 0, max 120 and width 80 give 20. Equal
			// max and min make this division throw.
			progressWidth = (currentvalue - min) * iconWidth
			        / (max - min);
			//根据方向绘图
			switch (orientation)
			{
				// Case 16 draws the frame untransformed and tiles the content to the right,
				// starting 2 pixels inside the frame's top-left corner.
				case 16 :
					//画底框
					frameImage.drawFrame(gc, frameIndex, bufConArea.x,
					        bufConArea.y, 0, Graphics.TOP | Graphics.LEFT);
					//画进度条
					GraphicsUtil.drawSpellRow(gc, bufConArea.x + 2,
					        bufConArea.y + 2, progressWidth, conImage,
					        conIndex, 0);
					break;
				case 32 :
					frameImage.drawFrame(gc, frameIndex, bufConArea.x,
					        bufConArea.y, 7, Graphics.TOP | Graphics.LEFT);
					// The frame stands upright, its start at the bottom, so the bar fills upwards.
					GraphicsUtil.drawSpellCol(gc, bufConArea.x + 2, bufConArea.y + 2
					        + iconWidth - progressWidth, progressWidth, conImage, conIndex, 7);
					break;
			}
			//无图片绘制矩形进度条
		}
		else
		{
			int progressWidth = 0;
			// Without images the length scales into the content width; the whole area is first
			// filled white, then the progress part is filled in the background colour from the
			// left edge.
			progressWidth = (currentvalue - min) * bufConArea.w
			        / (max - min);
			switch (orientation)
			{
				case 16 :
					gc.setColor(0xffffff);
					gc.fillRect(bufConArea.x, bufConArea.y,
					        bufConArea.w, bufConArea.h);

					gc.setColor(getBackgroundColor());
					gc
					        .fillRect(bufConArea.x, bufConArea.y,
					                progressWidth, bufConArea.h);
					break;
				// Case 32 fills in the same way as case 16, from the left edge along the width.
				case 32 :
					gc.setColor(0xffffff);
					gc.fillRect(bufConArea.x, bufConArea.y,
					        bufConArea.w, bufConArea.h);
					gc.setColor(getBackgroundColor());
					gc
					        .fillRect(bufConArea.x, bufConArea.y,
					                progressWidth, bufConArea.h);
					break;
			}
		}

		/**
		 * 将进度转换为百分比然后绘制字体
		 */
		if (getProgressTipPainted())
		{
			// Value 50 with min 0 and max 200 gives 25. A max equal to min makes this throw.
			int persentage = (currentvalue - getMin()) * 100 / (getMax() - getMin());
			String temp = String.valueOf(persentage);
			gc.setColor(fgColor);
			int textLenth = GraphicsUtil.font.stringWidth(temp);
			// The number is centred horizontally over the content area at its top edge, in the
			// foreground colour read before the bar was drawn, and it has no percent sign.
			GraphicsUtil.drawString(gc, temp, bufConArea.x
			        + (bufConArea.w / 2) - textLenth / 2, bufConArea.y,
			        Graphics.TOP | Graphics.LEFT);
		}

	}
}

/*
 * Draws a radio button: a circle outline sized from the content height, a filled dot when
 * GRB_ISSELECTED is non-zero, and the caption centred along the top of the content area.
 */
package com.tordetix.core.gui;

import com.tordetix.core.script.GTL;
import com.tordetix.core.util.GraphicsUtil;

import javax.microedition.lcdui.Graphics;

/**
 * 单选框
 */
public class GRadioButton extends GWidget
{

	protected String captionText; //标题文本

	public GRadioButton(GTL vmGame, int[] vmData, String widgetName,
	        String caption)
	{
		super(vmGame, vmData, widgetName);
		//设置类型
		this.setType(TYPE_RADIO_BUTTON);
		//设置文本为空
		this.captionText = null;
		//设置为未选中
		this.setVMData(GRB_ISSELECTED, 0);
		this.setFocusable(true);
		this.captionText = caption;
	}

	public void drawImpl(Graphics gc)
	{
		super.drawImpl(gc);
		getContentArea(bufConArea);
		getAbsolutePosition(bufferPoint);
		bufConArea.x += bufferPoint.x;
		bufConArea.y += bufferPoint.y;

		/**
		 * 将内容区域分为【2/3】和【1/2】的两部分。 较大部分 用来描绘单选框的外框 较小部分 用来描绘单选框的内的实体颜色。
		 */
		int cycleD = bufConArea.h * 2 / 3 - 1; //整个单选框的直径
		// Example: a content height of 30 gives an outline 19 across, starting 5 pixels in, and a
		// dot 15 across, starting 7 pixels in.
		int startA = bufConArea.h / 6;

		gc.setColor(vmData[GW_FOREGROUNDCOLOR]);
		gc.drawArc(bufConArea.x + startA, bufConArea.y + startA, cycleD,
		        cycleD, 0, 360);

		// A non-zero GRB_ISSELECTED means selected; the constructor clears it.
		if (vmData[GRB_ISSELECTED] != 0)
		{
			gc.setColor(vmData[GW_FOREGROUNDCOLOR]);
			cycleD = bufConArea.h / 2;
			startA = bufConArea.h / 4;
			gc.fillArc(bufConArea.x + startA, bufConArea.y + startA, cycleD,
			        cycleD, 0, 360);
		}
		/**
		 * 描绘单选框后面的文字
		 */
		if (this.captionText != null && this.captionText.length() > 0)
		{

			gc.setColor(this.getVMData(GW_FOREGROUNDCOLOR));
			GraphicsUtil.drawString(gc, this.captionText, bufConArea, Graphics.HCENTER,
			        Graphics.TOP);
		}

	}

}

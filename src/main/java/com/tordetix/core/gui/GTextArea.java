package com.tordetix.core.gui;

import com.tordetix.core.script.GTL;
import com.tordetix.core.util.GraphicsUtil;
import com.tordetix.core.util.StringUtil;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GTextArea extends GWidget
{

	private Font font;

	protected String text; // 文本内容

	protected String[] lines; // 格式化后的文本内容

	public GTextArea(GTL vmGame, int[] vmData, String widgetName)
	{
		super(vmGame, vmData, widgetName);
	}

	/**
	 * A null text is ignored, so the previous text and lines stay.
	 */
	public void setText(String text)
	{
		if (text != null)
		{
			this.text = text;
			setLines();
		}
	}

	public String getText()
	{
		return text;
	}

	/**
	 * Wraps text to the content width and fits the height to the lines, capped at vmData[58].
	 * Spacing vmData[52] sits only between lines: 5 lines, font 12, spacing 2, borders and insets
	 * 6 gives 5*14-2+6 = 74.
	 */
	private void setLines()
	{

		getContentArea(bufConArea);
		// The area's own font when it has one, as drawImpl draws with it.
		Font lineFont = font != null ? font : GraphicsUtil.font;
		lines = StringUtil.formatText(text, bufConArea.w,
		        lineFont);

		int totalH = lines.length
		        * (lineFont.getHeight() + this.vmData[52])
		        - this.vmData[52] + getBorderTop()
		        + getBorderBottom() + getInsetTop() + getInsetBottom();

		if (this.vmData[58] >= totalH)
		{
			setVMData(6, totalH);
			setAbsolutePosition(-1, -1);
		}
		else
		{
			setVMData(6, this.vmData[58]);
			setAbsolutePosition(-1, -1);
		}
		// Read again because the height may have changed above.
		getContentArea(bufConArea);
		this.vmData[53] = lines.length;
		// Visible rows: height 68, spacing 2, font 12 gives 70/14 = 5. Pages round up: 12 lines at
		// 5 per page make 3. Zero visible rows counts as one page.
		this.vmData[55] = (bufConArea.h + this.vmData[52])
		        / (lineFont.getHeight() + this.vmData[52]);

		if (this.vmData[55] > 0)
		{
			this.vmData[54] = (this.vmData[53]
			        + this.vmData[55] - 1)
			        / this.vmData[55];
		}
		else
		{
			this.vmData[54] = 1;
		}

		if (this.vmData[53] > this.vmData[53])
		{
			this.vmData[53] = this.vmData[53];
		}
	}
	
	public void setFont(Font font)
	{
		this.font = font;
	}
	public Font getFont()
	{
		return font;
	}

	public void drawImpl(Graphics gc)
	{
		Font oldFont = null;
		Font oldFontG = null;
		if(font != null)
		{
			oldFontG = GraphicsUtil.font;
			if(Canvas.openglMode)
			{
				oldFont = gc.getFont();
				gc.setFont(font);
			}
			GraphicsUtil.font = font;
		}
		super.drawImpl(gc);
		getAbsolutePosition(bufferPoint);
		int startY = bufferPoint.y + this.vmData[16]
		        + this.vmData[21];
		bufferPoint.x += this.vmData[15]
		        + this.vmData[19];

		// Draws from line vmData[56], at most vmData[55] lines, stopping at the line count.
		// vmData[56] must not be negative.
		int _count = this.vmData[56]
		        + this.vmData[55];

		if (_count >= this.vmData[53])
		{
			_count = this.vmData[53];
		}
		for (int i = this.vmData[56]; i < _count; i++)
		{

			GraphicsUtil.drawMixedText(gc, lines[i], bufferPoint.x, startY,
			        this.vmData[26],
			        this.vmData[25], this.vmData[50] != 0,
			        20, GraphicsUtil.font);
			startY += this.vmData[52] + GraphicsUtil.font.getHeight();
		}
		if(font != null)
		{
			GraphicsUtil.font = oldFontG;
			if(Canvas.openglMode)
			{
				gc.setFont(oldFont);
			}
		}
	}

	public void reset()
	{
		if (text != null)
		{
			setLines();
		}
	}
}

/*
 * Holds a block of text, wraps it to the content width and shows one window of the wrapped lines
 * at a time. setText and reset run setLines, which wraps the text, fits the widget height up to
 * GTB_MAX_HEIGHT, and writes the total lines, lines per page and page count into vmData. drawImpl
 * then draws from GTB_CURRENT_LINE using those values. setFont only stores the font, so the
 * wrapping changes only after the next setText or reset.
 */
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

	public void setText(String text)
	{
		// A null argument is ignored, and the previous text and lines are kept.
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
	 * Wraps text to the content width and fits the height to the lines, capped at GTB_MAX_HEIGHT.
	 * Spacing GTB_LINESPACE sits only between lines: 5 lines, font 12, spacing 2, borders and insets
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
		        * (lineFont.getHeight() + this.vmData[GTB_LINESPACE])
		        - this.vmData[GTB_LINESPACE] + getBorderTop()
		        + getBorderBottom() + getInsetTop() + getInsetBottom();

		if (this.vmData[GTB_MAX_HEIGHT] >= totalH)
		{
			setVMData(GW_H, totalH);
			setAbsolutePosition(-1, -1);
		}
		else
		{
			setVMData(GW_H, this.vmData[GTB_MAX_HEIGHT]);
			setAbsolutePosition(-1, -1);
		}
		getContentArea(bufConArea);
		this.vmData[GTB_TOTAL_LINES] = lines.length;
		// Spacing is counted only between lines: a content height of 68, font 12 and spacing 2
		// give (68+2)/(12+2) = 5 visible lines.
		this.vmData[GTB_SHOW_LINES] = (bufConArea.h + this.vmData[GTB_LINESPACE])
		        / (lineFont.getHeight() + this.vmData[GTB_LINESPACE]);

		if (this.vmData[GTB_SHOW_LINES] > 0)
		{
			// Rounds up: 12 lines at 5 per page give (12+4)/5 = 3 pages. A height too small for
			// even one line still counts as one page.
			this.vmData[GTB_TOTAL_PAGES] = (this.vmData[GTB_TOTAL_LINES]
			        + this.vmData[GTB_SHOW_LINES] - 1)
			        / this.vmData[GTB_SHOW_LINES];
		}
		else
		{
			this.vmData[GTB_TOTAL_PAGES] = 1;
		}

		if (this.vmData[GTB_TOTAL_LINES] > this.vmData[GTB_TOTAL_LINES])
		{
			this.vmData[GTB_TOTAL_LINES] = this.vmData[GTB_TOTAL_LINES];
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
		int startY = bufferPoint.y + this.vmData[GW_BORDERTOP]
		        + this.vmData[GW_INSETTOP];
		bufferPoint.x += this.vmData[GW_BORDERLEFT]
		        + this.vmData[GW_INSETLEFT];

		// Draws from line GTB_CURRENT_LINE, at most GTB_SHOW_LINES lines, stopping at the line
		// count. GTB_CURRENT_LINE must not be negative.
		int endLine = this.vmData[GTB_CURRENT_LINE]
		        + this.vmData[GTB_SHOW_LINES];

		if (endLine >= this.vmData[GTB_TOTAL_LINES])
		{
			endLine = this.vmData[GTB_TOTAL_LINES];
		}
		for (int i = this.vmData[GTB_CURRENT_LINE]; i < endLine; i++)
		{

			GraphicsUtil.drawMixedText(gc, lines[i], bufferPoint.x, startY,
			        this.vmData[GW_FOREGROUNDCOLOR],
			        this.vmData[GW_BACKGROUNDCOLOR], this.vmData[GTB_IS3D] != 0,
			        Graphics.TOP | Graphics.LEFT, GraphicsUtil.font);
			startY += this.vmData[GTB_LINESPACE] + GraphicsUtil.font.getHeight();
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

	/**
	 * Wraps the current text again using the current font and content width; it does nothing while
	 * no text has been set.
	 */
	public void reset()
	{
		if (text != null)
		{
			setLines();
		}
	}
}

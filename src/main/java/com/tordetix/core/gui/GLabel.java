/*
 * Draws a text caption inside the widget's content area, can resize the widget to fit the text,
 * and can scroll ("fly") the text in one of six modes. Scroll settings come from an int array
 * reached through GL_FLYSTR_INFO. The scroll position is kept between frames in the fly fields, so
 * each drawImpl call both paints and advances the animation, and reSetFlyPosition restarts it.
 * When the label has its own font, drawImpl puts it into GraphicsUtil.font (and into the Graphics
 * in OpenGL mode) for the whole paint and puts the previous font back at the end. Widgets of
 * button type also get an icon frame at the content's top-left.
 */
package com.tordetix.core.gui;

import com.tordetix.core.image.ImageSet;
import com.tordetix.core.script.GTL;
import com.tordetix.core.util.GraphicsUtil;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GLabel extends GWidget
{

	/**
	 * These six orientation codes are compared with the flyOrientation value from the scroll
	 * settings; the two SHOCK modes swing back and forth, and the other four wrap around.
	 */
	public static final int I_TOPTOBOTTOM = 0x00;

	public static final int I_BOTTOMTOTOP = 0x01;

	public static final int I_LEFTTORIGHT = 0x02;

	public static final int I_RIGHTTOLEFT = 0x03;

	public static final int I_HSHOCK = 0x04;

	public static final int I_VSHOCK = 0x05;

	protected String text;

	private Font font;

	/**
	 * Compared with the settings' own tick limit: with a limit of 2, the offset advances on every
	 * third draw and holds still on the two draws between.
	 */
	protected int flyStrTick;// 记录每个文本滚动片段之间的间隔时间

	/**
	 * In the wrapping modes it is reduced modulo the content size plus the text size; in the SHOCK
	 * modes it stays between 0 and the free space, which is negative when the text is larger than
	 * the window.
	 */
	protected int lastStrDistance; // 记录文本移动到的位置与基准位置之间的距离,用于来回抖动

	protected int flyStrDistance;// 每次滚动一个文本滚动片段所需要滚动的有效距离

	protected boolean firstFly;// 用于标记是否为第一次飞行

	protected boolean cycleFlyFlag;// 用于标记左右来回移动的标志位

	/**
	 * Counts the advance steps spent resting at an end in the SHOCK modes; it is compared with
	 * headSleep or tailSleep.
	 */
	protected int sleepStick; // 等待时间

	public GLabel(GTL vmGame, int[] vmData, String widgetName, String caption)
	{
		super(vmGame, vmData, widgetName);
		// Runs before the defaults below are written, so any resize it triggers uses the 3D and
		// mixed-text flags exactly as they were passed in vmData.
		setCaption(caption);
		flyStrTick = 0;
		lastStrDistance = 0;
		flyStrDistance = 0;
		firstFly = true;
		cycleFlyFlag = true;

		this.vmData[GW_FOCUSABLE] = 0;
		this.vmData[GW_WIDGETTYPE] = TYPE_LABEL;
		this.vmData[GL_IS3D] = 0;// 非3D文字
		// 默认的横向与纵向对齐方式
		this.vmData[GL_H_ALIGNMENT] = Graphics.HCENTER;
		this.vmData[GL_V_ALIGNMENT] = Graphics.VCENTER;
	}

	public GLabel()
	{
		super();
		flyStrTick = 0;
		lastStrDistance = 0;
		flyStrDistance = 0;
		firstFly = true;
		cycleFlyFlag = true;
	}

	/**
	 * Puts the scroll back in its starting state; because firstFly is set again, the next advance
	 * adds beginePosition once more.
	 */
	public void reSetFlyPosition()
	{
		flyStrTick = 0;
		flyStrDistance = 0;
		lastStrDistance = 0;
		cycleFlyFlag = true;
		firstFly = true;
		sleepStick = 0;
	}

	public GWidget getClone(GTL vmGame)
	{
		// The no-argument constructor starts the clone with reset scroll fields; here the clone
		// gets a copy of the VM data and the game passed in.
		GWidget clonedWidget = new GLabel();
		clonedWidget.vmData = this.getVMDataCopy();
		clonedWidget.vmGame = vmGame;
		this.setCloneData(clonedWidget);
		return clonedWidget;
	}

	public String getCaption()
	{
		return text;
	}

	public void setCaption(String caption)
	{
		text = caption;

		// Resizing happens only when GL_IS_ADJUSTSIZE is non-zero; otherwise the size is kept.
		if (vmData[GL_IS_ADJUSTSIZE] != 0)
		{
			adjustSize();
		}
		dirty = true;
	}

	/**
	 * 根据现有文本调整控件的大小以适应文本
	 */
	public void adjustSize()
	{
		// Measures with the shared GraphicsUtil.font, not with the label's own font; while no
		// shared font exists, the size is left unchanged.
		Font font = GraphicsUtil.font;
		if (font == null)
		{
			return;
		}

		int strWidth;
		if (vmData[GL_ISMIXEDSTR] != 0)
		{
			// Called with a null Graphics and zero position and colours; only its return value is
			// used, and it is taken as the text width.
			strWidth = GraphicsUtil.drawMixedText(null, text, 0, 0, 0, 0,
			        vmData[GL_IS3D] != 0, 0);
		}
		else
		{
			if (vmData[GL_IS3D] != 0)
			{
				strWidth = GraphicsUtil.get3DStringWidth(text);
			}
			else
			{
				strWidth = GraphicsUtil.getStringWidth(text);
			}
		}

		int fontHeight;
		if (vmData[GL_IS3D] != 0)
		{
			fontHeight = GraphicsUtil.get3DFontHeight();
		}
		else
		{
			fontHeight = GraphicsUtil.getFontHeight();
		}

		int areaW = getBorderLeft() + getBorderRight() + getInsetLeft()
		        + getInsetRight();
		int areaH = getBorderTop() + getBorderBottom() + getInsetBottom()
		        + getInsetTop();

		// Example: text 60 wide and a font 12 high, with borders of 1 and insets of 2 on every
		// side, give a size of 66 by 18.
		setSize(strWidth + areaW, fontHeight + areaH);

	}

	/**
	 * 字体改变时的处理
	 */
	public void fontChanged()
	{
		adjustSize();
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
		// Both saved fonts stay null when the label has no font of its own, and in that case the
		// restore at the end is skipped.
		Font oldFont = null;
		Font oldFontG = null;
		if (font != null)
		{
			oldFontG = GraphicsUtil.font;
			if (Canvas.openglMode)
			{
				oldFont = gc.getFont();
				gc.setFont(font);
			}
			GraphicsUtil.font = font;
		}
		super.drawImpl(gc);

		// bufferRect becomes the content area in absolute screen coordinates; the icon and the
		// text are positioned from it.
		getAbsolutePosition(bufferPoint);
		getContentArea(bufConArea);
		bufferRect.x = bufferPoint.x + bufConArea.x;
		bufferRect.y = bufferPoint.y + bufConArea.y;
		bufferRect.w = bufConArea.w;
		bufferRect.h = bufConArea.h;

		// Buttons share this drawing code; their icon frame is drawn first, at the content's
		// top-left, so the text paints over it.
		if (getType() == TYPE_BUTTON)
		{
			ImageSet icon = (ImageSet)vmGame.gtvm.followPointer(getVMData(GB_IMAGE));
			int iconIndex = vmData[GB_IMAGE_INDEX];// 图标帧
			if (icon != null)
			{
				icon.drawFrame(gc, iconIndex, bufferRect.x, bufferRect.y,
				        vmData[GB_IMAGE_TRANS]);
			}
		}

		if (text != null && text.length() > 0)
		{
			int hAlignment = vmData[GL_H_ALIGNMENT];
			int vAlignment = vmData[GL_V_ALIGNMENT];
			int insetColor = vmData[GL_TEXT_INSETCOL];
			int borderColor = vmData[GL_TEXT_BORDERCOL];

			// The clip is saved so it can be restored after the text, since clipRect only ever
			// narrows the current clip.
			int oldClipX = gc.getClipX();
			int oldclipY = gc.getClipY();
			int oldWidth = gc.getClipWidth();
			int oldHeight = gc.getClipHeight();

			/**
			 * 创建一个与表格的内容区域对应的矩形区域来描绘文字
			 */
			gc.clipRect(bufferRect.x, bufferRect.y, bufferRect.w, bufferRect.h);

			// 文本滚动，0代表不动，非0代表滚动
			if (vmData[GL_ISFLY] != 0)
			{

				// GL_FLYSTR_INFO must point to an int array of at least ten entries.
				int[] flyInfoData = (int[])vmGame.gtvm.followPointer(vmData[GL_FLYSTR_INFO]);

				// FLYSTRINFO is rebuilt from the array on every draw, so changes made to the array
				// show from the next frame on.
				FLYSTRINFO flyinfo = new FLYSTRINFO(flyInfoData[0],
				        flyInfoData[1], flyInfoData[2], flyInfoData[3], flyInfoData[4],
				        flyInfoData[5], flyInfoData[6], flyInfoData[7], flyInfoData[8],
				        flyInfoData[9]);

				// 根据文本滚动的数据信息，计算基本的绘制区域
				bufferRect.y += flyinfo.flyRect_y;
				// The scroll window is offset inside the content area and clipped again, which
				// intersects it with the content clip.
				bufferRect.x += flyinfo.flyRect_x;
				bufferRect.w = flyinfo.flyRect_w;
				bufferRect.h = flyinfo.flyRect_h;
				gc.clipRect(bufferRect.x, bufferRect.y, bufferRect.w,
				        bufferRect.h);

				// Between steps the previous offset is applied again unchanged, so the text holds
				// still instead of jumping back to its base position.
				if (this.flyStrTick < flyinfo.flyStrTick)
				{
					this.flyStrTick++;
					switch (flyinfo.flyOrientation)
					{
						case I_TOPTOBOTTOM :
						case I_BOTTOMTOTOP :
						case I_VSHOCK :
							bufferRect.y += this.flyStrDistance;
							break;
						case I_LEFTTORIGHT :
						case I_RIGHTTOLEFT :
						case I_HSHOCK :
							bufferRect.x += this.flyStrDistance;
							break;
					}
				}
				else
				{
					this.flyStrTick = 0;
					switch (flyinfo.flyOrientation)
					{
						case I_TOPTOBOTTOM : // 上->>>下
							this.lastStrDistance += flyinfo.flyStrDistance;
							// The modulo wraps the travel after the content height plus one line,
							// and the first step also adds a font height plus beginePosition.
							// Example: height 40, font 12, step 4, beginePosition 0 and window
							// height 40 give 4, then 16, so the offset is 16 - 40 = -24.
							this.lastStrDistance %= (bufConArea.h + GraphicsUtil.getFontHeight());
							if (this.firstFly)
							{
								this.lastStrDistance += GraphicsUtil.getFontHeight()
								        + flyinfo.beginePosition;
								firstFly = false;
							}
							this.flyStrDistance = this.lastStrDistance
							        - flyinfo.flyRect_h;
							bufferRect.y += this.flyStrDistance;
							break;
						case I_BOTTOMTOTOP : // 下->>>上
							this.lastStrDistance -= flyinfo.flyStrDistance;
							// Java's remainder keeps the sign of the dividend, so the distance,
							// which shrinks upward here, wraps as a negative value instead of
							// growing without bound.
							this.lastStrDistance %= (bufConArea.h + GraphicsUtil.getFontHeight());
							if (this.firstFly)
							{
								this.lastStrDistance += flyinfo.beginePosition
								        - flyinfo.flyRect_h;
								firstFly = false;
							}
							this.flyStrDistance = this.lastStrDistance
							        + flyinfo.flyRect_h;
							bufferRect.y += this.flyStrDistance;
							break;
						case I_LEFTTORIGHT : // 左->>>右
							this.lastStrDistance += flyinfo.flyStrDistance;
							// The horizontal modes wrap after the content width plus the text
							// width, measured with the current GraphicsUtil.font.
							this.lastStrDistance %= (bufConArea.w + GraphicsUtil.getStringWidth(text));
							if (this.firstFly)
							{
								this.lastStrDistance += flyinfo.beginePosition
								        + GraphicsUtil.getStringWidth(text);
								firstFly = false;
							}
							this.flyStrDistance = this.lastStrDistance
							        - flyinfo.flyRect_w;
							bufferRect.x += this.flyStrDistance;
							break;
						case I_RIGHTTOLEFT : // 右->>>左
							this.lastStrDistance -= flyinfo.flyStrDistance;
							this.lastStrDistance %= (bufConArea.w + GraphicsUtil.getStringWidth(text));
							if (this.firstFly)
							{
								this.lastStrDistance += flyinfo.beginePosition
								        - flyinfo.flyRect_w;
								firstFly = false;
							}
							this.flyStrDistance = this.lastStrDistance
							        + flyinfo.flyRect_w;
							bufferRect.x += this.flyStrDistance;
							break;
						case I_HSHOCK : // 左<->>>右
						case I_VSHOCK : // 上<-->>>下
							int flyDis;
							// flyDis is the free space along the axis, the window size minus the
							// text size. If it is positive the text swings between 0 and flyDis;
							// if it is zero or negative the text is larger and swings between
							// flyDis and 0.
							if (flyinfo.flyOrientation != I_VSHOCK)
							{
								flyDis = flyinfo.flyRect_w
								        - GraphicsUtil.getStringWidth(text);
							}
							else
							{
								flyDis = flyinfo.flyRect_h
								        - GraphicsUtil.getFontHeight();
							}
							// cycleFlyFlag selects the outward leg (toward flyDis) or the return
							// leg (toward 0). At each end the offset is held while sleepStick
							// counts up, and the leg flips once sleepStick exceeds the rest limit,
							// so a limit of 0 flips on the first step at the end. For text that
							// fits, tailSleep is the rest at flyDis and headSleep the rest at 0;
							// for larger text they swap.
							if (this.cycleFlyFlag)
							{
								if (flyDis > 0)
								{
									lastStrDistance += flyinfo.flyStrDistance;
									if (lastStrDistance > flyDis)
									{
										this.lastStrDistance = flyDis;
										this.sleepStick++;
										if (this.sleepStick > flyinfo.tailSleep)
										{
											this.sleepStick = 0;
											this.cycleFlyFlag = false;
										}
									}
								}
								else
								{
									lastStrDistance -= flyinfo.flyStrDistance;
									if (lastStrDistance < flyDis)
									{
										this.lastStrDistance = flyDis;
										this.sleepStick++;
										if (this.sleepStick > flyinfo.headSleep)
										{
											this.sleepStick = 0;
											this.cycleFlyFlag = false;
										}
									}
								}
							}
							else
							{
								if (flyDis > 0)
								{
									lastStrDistance -= flyinfo.flyStrDistance;
									if (lastStrDistance < 0)
									{
										this.lastStrDistance = 0;
										this.sleepStick++;
										if (this.sleepStick > flyinfo.headSleep)
										{
											this.sleepStick = 0;
											this.cycleFlyFlag = true;
										}
									}
								}
								else
								{

									lastStrDistance += flyinfo.flyStrDistance;
									if (lastStrDistance > 0)
									{
										this.lastStrDistance = 0;
										this.sleepStick++;
										if (this.sleepStick > flyinfo.tailSleep)
										{
											this.sleepStick = 0;
											this.cycleFlyFlag = true;
										}
									}
								}
							}
							flyStrDistance = lastStrDistance;
							if (flyinfo.flyOrientation != I_VSHOCK)
							{
								bufferRect.x += flyStrDistance;
							}
							else
							{
								bufferRect.y += flyStrDistance;
							}
							break;
					}
				}
				// autoDirty is true while scrolling and false for a static label; with empty text
				// neither branch runs and autoDirty keeps its last value.
				autoDirty = true;
			}
			else
			{
				autoDirty = false;
			}

			if (vmData[GL_ISMIXEDSTR] != 0)
			{
				// Mixed text ignores the alignment values and is anchored at the rectangle's
				// top-left.
				GraphicsUtil.drawMixedText(gc, text, bufferRect.x,
				        bufferRect.y, insetColor, borderColor,
				        vmData[GL_IS3D] != 0, Graphics.TOP | Graphics.LEFT,
				        GraphicsUtil.font);
			}
			else
			{
				if (vmData[GL_IS3D] != 0)
				{
					GraphicsUtil.draw3DString(gc, text, bufferRect, insetColor,
					        borderColor, hAlignment, vAlignment);
				}
				else
				{
					gc.setColor(insetColor);
					GraphicsUtil.drawString(gc, text, bufferRect, hAlignment,
					        vAlignment);
				}
			}
			// This restores the clip that the content and scroll clips narrowed; the font swap
			// below is undone whether or not any text was drawn.
			gc.setClip(oldClipX, oldclipY, oldWidth, oldHeight);
		}
		if (font != null)
		{
			GraphicsUtil.font = oldFontG;
			if (Canvas.openglMode)
			{
				gc.setFont(oldFont);
			}
		}
	}
}

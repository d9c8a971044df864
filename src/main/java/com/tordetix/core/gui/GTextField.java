/*
 * Shows wrapped text in the game UI and edits it through a separate LCDUI form. show opens a Form
 * with one TextField and registers this widget as its command listener. commandAction returns the
 * display to the game canvas; on confirm it stores the edited text and wraps it again; in either
 * case it writes the outcome into the GTF_INPUTSTATE slot of vmData. drawImpl paints nothing while
 * that slot holds INPUTSTATE_INPUTTING.
 */
package com.tordetix.core.gui;

import com.tordetix.core.entry.GameMIDlet;
import com.tordetix.core.entry.GameMain;
import com.tordetix.core.script.GTL;
import com.tordetix.core.util.GraphicsUtil;
import com.tordetix.core.util.StringUtil;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

public class GTextField extends GWidget implements CommandListener
{
	/**
	 * This is the vmData index that commandAction writes the OK or cancel state into.
	 */
	public final static int GTF_INPUTSTATE = 50;//当前输入状态

	public final static int INPUTSTATE_INPUTTING = 1;//输入中
	public final static int INPUTSTATE_INPUT_OK = 2;//输入结束
	public final static int INPUTSTATE_INPUT_CANCLE = 3;//输入取消

	String[] strArr;
	protected String text = "";

	protected Form form = null;
	/**
	 * Set while the form is shown, so a second call to show does nothing until a command arrives.
	 */
	protected boolean isFormShow = false;
	protected int maxLen = 0;

	public GTextField(GTL vmGame, int[] vmData, String widgetName,
	        boolean _isMultiline)
	{
		super(vmGame, vmData, widgetName);
		setType(TYPE_TEXTFIELD);
	}

	public String getText()
	{
		return text;
	}

	public void setText(String _text)
	{
		text = _text;
		getContentArea(bufConArea);
		// Wrapped with the shared GraphicsUtil.font at the current content width; drawImpl draws
		// these lines one font height apart.
		strArr = StringUtil.formatText(text, bufConArea.w,
		        GraphicsUtil.font);
	}

	public void drawImpl(Graphics gc)
	{
		if (vmData[GTF_INPUTSTATE] == INPUTSTATE_INPUTTING)
		{
			return;
		}
		super.drawImpl(gc);
		if (strArr != null)
		{
			getAbsolutePosition(bufferPoint);
			getContentArea(bufConArea);
			//每行起始位置
			bufConArea.x += bufferPoint.x;
			bufConArea.y += bufferPoint.y;

			for (int i = 0; i < strArr.length; i++)
			{
				GraphicsUtil.drawMixedText(gc, strArr[i],
				        bufConArea.x, bufConArea.y, vmData[GW_FOREGROUNDCOLOR],
				        0, false, Graphics.TOP | Graphics.LEFT);
				bufConArea.y += GraphicsUtil.getFontHeight();
			}
		}
	}

	public void show()
	{
		if (!isFormShow)
		{
			requestFocus();
			isFormShow = true;
			form = new Form("输入框");
			Command confirmCommand = new Command("确认", 6, 0);
			Command cancelCommand = new Command("取消", 1, 0);
			// The field is created empty with room for 1000 characters and then receives the
			// current text; a positive maxLen narrows that limit.
			TextField tf = new TextField("请在下面输入", "", 1000,0);
			form.append(tf);
			tf.setString(text);
			if (maxLen > 0)
			{
				tf.setMaxSize(maxLen);
			}
			form.addCommand(confirmCommand);
			form.addCommand(cancelCommand);
			form.setCommandListener(this);
			GameMIDlet.display.setCurrent(form);
		}
	}

	public void commandAction(Command command, Displayable displayable)
	{
		// Display goes back to the game canvas for both outcomes, before the result is published:
		// a script that shows the field again on it (game thread) is then neither ignored nor
		// covered by the canvas.
		GameMIDlet.display.setCurrent(GameMain.inst);
		isFormShow = false;
		// Only a command of type 6, which is the confirm command created in show, stores the text;
		// every other command counts as cancel.
		if (command.getCommandType() == 6)
		{
			text = ((TextField) form.get(0)).getString();
			getContentArea(bufConArea);
			strArr = StringUtil.formatText(text, bufConArea.w,
			        GraphicsUtil.font);
			vmData[GTF_INPUTSTATE] = INPUTSTATE_INPUT_OK;
		}
		else
		{
			vmData[GTF_INPUTSTATE] = INPUTSTATE_INPUT_CANCLE;
		}
	}

	public void setMaxLength(int maxLen)
	{
		this.maxLen = maxLen;
	}
}

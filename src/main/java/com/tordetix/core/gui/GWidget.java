/*
 * Base on-screen widget whose state (geometry, borders, insets, colors, flags, type and a cached
 * absolute position) lives in the caller-supplied int array vmData, indexed by the GW_* constants,
 * while widget kinds that reuse this class take slots from 50 upward. Layout setters call
 * invalidate, which clears the valid flag and climbs the parent chain. draw revalidates first and
 * then hands painting to the background painter and either the theme or drawImpl. Absolute
 * positions and clip areas are built by walking up through parents, adding each ancestor's
 * position, border, inset and offset, and are cached in GW_ABSX/GW_ABSY with -1 meaning stale.
 * Focus and selection queries go to an optional GFocusHandler.
 */
package com.tordetix.core.gui;

import com.tordetix.android.opengl.GLGraphics;
import com.tordetix.core.gui.Event.GFocusHandler;
import com.tordetix.core.gui.Theme.GBackgroundPainter;
import com.tordetix.core.gui.Theme.GThemeImpl;
import com.tordetix.core.gui.Utility.GDimension;
import com.tordetix.core.gui.Utility.GPoint;
import com.tordetix.core.gui.Utility.GRect;
import com.tordetix.core.script.GTL;
import com.tordetix.core.util.GraphicsUtil;

import javax.microedition.lcdui.BufferGraphics;
import javax.microedition.lcdui.Graphics;

public class GWidget {

	/**
	 * Slot indices into vmData. The constructor writes -1 into the client-id slot, and getId/setId
	 * read and write it.
	 */
	public static final int GO_SYSTYPEID				= 0;
	public static final int GO_CLIENTID  				= 1;

	//GWidget
	public static final int GW_FALSE           	    	= 0;
	/**
	 * GW_FALSE and GW_TRUE are values written into flag slots, not indices. Flags are tested with
	 * != GW_FALSE, so any nonzero value reads as true. From GW_WIDGETTYPE on, the constants are
	 * slot indices.
	 */
	public static final int GW_TRUE             		= 1;
	public static final int GW_WIDGETTYPE       		= 2;
	public static final int GW_X                		= 3;
	public static final int GW_Y                		= 4;
	public static final int GW_W	                	= 5;
	public static final int GW_H                		= 6;
	public static final int GW_ISBORDERPAINTED			= 7;
	public static final int GW_ISBACKGROUNDPAINTED 		= 8;
	public static final int GW_ISSELECTIONPAINTED 		= 9;
	public static final int GW_ISVALID	        		= 10;
	public static final int GW_ISVISIBLE        		= 11;
	public static final int GW_FOCUSABLE        		= 12;
	public static final int GW_ENABLED          		= 13;
	public static final int GW_ISSUPPORTSELECT          = 14;
	public static final int GW_BORDERLEFT       		= 15;
	public static final int GW_BORDERTOP        		= 16;
	public static final int GW_BORDERRIGHT      		= 17;
	public static final int GW_BORDERBOTTOM     		= 18;
	public static final int GW_INSETLEFT        		= 19;
	public static final int GW_INSETRIGHT       		= 20;
	public static final int GW_INSETTOP         		= 21;
	public static final int GW_INSETBOTTOM      		= 22;
	public static final int GW_PREFEREDWIDTH    		= 23;
	public static final int GW_PREFEREDHEIGHT   		= 24;
	public static final int GW_BACKGROUNDCOLOR  		= 25;
	public static final int GW_FOREGROUNDCOLOR  		= 26;
	public static final int GW_BORDERCOLOR	    		= 27;
	public static final int GW_SELECTIONCOLOR   		= 28;
	public static final int GW_FUNC_CYCLE				= 29;
	public static final int GW_FUNC_CYCLEUI				= 30;
	public static final int GW_FUNC_PAINT				= 31;
	public static final int GW_FUNC_PACKET	    		= 32;
	public static final int GW_FUNC_DESTROY				= 33;
	public static final int GW_UPWIDGET                 = 34;
	public static final int GW_DOWNWIDGET               = 35;
	public static final int GW_LEFTWIDGET               = 36;
	public static final int GW_RIGHTWIDGET              = 37;
	public static final int GW_FUNC_HANDLEKEY  			= 38;
	public static final int GW_FUNC_HANDLETOUCH        	= 39;
	public static final int GW_FUNC_HANDLEFOCUS        	= 40;
	public static final int GW_FUNC_HANDLEACTION   		= 41;
	public static final int GW_FUNC_HANDLEWIDGET    	= 42;
	/**
	 * Cached absolute screen coordinates. A value of -1 in either slot, or a cleared valid flag,
	 * makes getAbsolutePosition recompute them.
	 */
	public static final int GW_ABSX                     = 43;
	public static final int GW_ABSY                     = 44;
	/**
	 * The offset is added to this widget's own absolute position. When the widget is an ancestor,
	 * it also shifts every descendant through getAbsPositionFromParent.
	 */
	public static final int GW_OFFSET_X                 = 45;
	public static final int GW_OFFSET_Y                 = 46;
	public static final int GW_SUPPORTDRAGE             = 47;

	/**
	 * Base widget slots stop here, and the per-kind groups below start at index 50.
	 */
	public static final int GW_LAST_WIDGET_ID			= 49;

	/**
	 * Values stored in the GW_WIDGETTYPE slot. getVmCanvasUnit compares against
	 * TYPE_VM_CANVAS_UNIT to find the canvas unit.
	 */
	public static final int TYPE_WIDGET             	= 0;
	public static final int TYPE_CONTAINER          	= 1;
	public static final int TYPE_WINDOW             	= 2;
	public static final int TYPE_LABEL              	= 3;
	public static final int TYPE_BUTTON             	= 4;
	public static final int TYPE_CHECK_BOX				= 5;
	public static final int TYPE_MENU_ITEM				= 6;
	public static final int TYPE_IMAGE_NUMBER			= 7;
	public static final int TYPE_MESSAGE_BOX			= 8;
	public static final int TYPE_GRID               	= 9;
	public static final int TYPE_LIST               	= 10;
	public static final int TYPE_ICON               	= 11;
	public static final int TYPE_GAME_ICON				= 12;
	public static final int TYPE_PROGRESS_BAR 			= 13;
	public static final int TYPE_RADIO_BUTTON			= 14;
	public static final int TYPE_GRID_BOX 				= 15;
	public static final int TYPE_LIST_BOX				= 16;
	public static final int TYPE_VM_CANVAS_UNIT			= 17;
	public static final int TYPE_SCROLL_BAR				= 18;
	public static final int TYPE_SCROLL_PANEL			= 19;
	public static final int TYPE_XY_ICON				= 20;
	public static final int TYPE_XY_IMAGE_NUMGER		= 21;
	public static final int TYPE_SLIDER					= 22;
	public static final int TYPE_TEXTFIELD				= 23;

	//GLabel
	public static final int GL_ISFLY           			= 50;
	public static final int GL_FLYSTR_INFO				= 51;
	public static final int GL_IS3D             		= 52;
	public static final int GL_ISMIXEDSTR       		= 53;
	public static final int GL_V_ALIGNMENT	    		= 54;
	public static final int GL_H_ALIGNMENT              = 55;
	public static final int GL_IS_ADJUSTSIZE	    	= 56;
	public static final int GL_TEXT_INSETCOL    		= 57;
	public static final int GL_TEXT_BORDERCOL   		= 58;

	public static final int GL_LAST_LABEL_ID			= 58;

	/**
	 * Different widget kinds reuse the same slot numbers. For example, this constant, GL_ISFLY,
	 * GIN_START_INDEX and GPB_MAX_VALUE are all slot 50, so a slot's meaning depends on the
	 * widget's type.
	 */
	public static final int GCU_IS_MODAL			    = 50;

	/**
	 * Same slot as GRB_ISSELECTED (65).
	 */
	public static final int GCB_ISSELECTED      		= 65;

	//GImageNumber
	public static final int GIN_START_INDEX			    = 50;
	public static final int GIN_IMAGE_WIDTH				= 51;
	public static final int GIN_IMAGE_HEIGHT			= 52;

	//GImage
	public static final int GI_IMAGE_RESOURCE			= 50;
	public static final int GI_IMAGE_INDEX              = 51;

	//GLabelButton
	public static final int GB_BKG_HEIGHT	            = 61;
	/**
	 * Width uses slot 60 and height slot 61, the reverse of their declaration order.
	 */
	public static final int GB_BKG_WIDTH          		= 60;
	public static final int GB_IMAGE					= 62;
	public static final int GB_IMAGE_INDEX				= 63;
	public static final int GB_IMAGE_TRANS				= 64;

	public static final int GB_LAST_BTN_ID				= 64;

	//GRadioButton

	public static final int GRB_ISSELECTED              = 65;

	public static final int GRB_LAST_RB_ID				= 66;

	//GProgressBar

	public static final int GPB_MAX_VALUE              	= 50;
	public static final int GPB_MIN_VALUE		        = 51;
	public static final int GPB_STEP_VALUE       		= 52;
	public static final int GPB_CURRENT_VALUE     		= 53;
	public static final int GPB_TIP_PAINT       		= 54;

	//GTextBox
	public static final int GTB_IS3D					= 50;
	public static final int GTB_ISMIXED_STR             = 51;
	public static final int GTB_LINESPACE               = 52;
	public static final int GTB_TOTAL_LINES				= 53;
	public static final int GTB_TOTAL_PAGES				= 54;
	public static final int	GTB_SHOW_LINES              = 55;
	public static final int	GTB_CURRENT_LINE            = 56;
	public static final int	GTB_CURRENT_PAGE            = 57;
	public static final int	GTB_MAX_HEIGHT            	= 58;

	// ////////////// [begin] 预分配的矩形和点
	public static GRect bufferRect = new GRect(0, 0, 0, 0);
	/**
	 * Scratch objects shared by every widget because they are static. drawImpl, validate and the
	 * clip-area methods overwrite bufferPoint, so no caller may keep its value across another
	 * widget call.
	 */
	public static GPoint bufferPoint = new GPoint(0, 0);
	public static GRect bufConArea = new GRect(0, 0, 0, 0);

	// ////////////// [end]
	public static boolean enableCover = false;
	public static int oldClipX = 0;
	public static int oldclipY = 0;
	public static int oldWidth = 0;
	public static int oldHeight = 0;

	public int bufferOffsetX;
	public int bufferOffsetY;
	public GLGraphics bufferPaint;
	public BufferGraphics bufferPaint2;

	/**
	 * Starts true and is set back to true by every validate. Other code reads it through isDirty.
	 */
	protected boolean dirty = true;
	protected boolean autoDirty = false;
	protected GThemeImpl theme;
	public GTL vmGame;
	public int[] vmData;
	protected GContainer parent;

	protected GFocusHandler focusHandler;

	protected GBackgroundPainter backgroundPainter;

	public GWidget() {

	}

	/**
	 * vmData must be long enough for every slot index used, at least up to GW_SUPPORTDRAGE. The -1
	 * written into the preferred size and absolute position makes the first getPreferedDimension
	 * and getAbsolutePosition compute fresh values. Slots not written here keep whatever the array
	 * already held.
	 */
	public GWidget(GTL vmGame, int[] vmData, String sysID) {
		this.vmGame = vmGame;
		this.vmData = vmData;

		setVMData(GO_CLIENTID, -1);

		setPreferedHeight(-1);
		setPreferedWidth(-1);
		setAbsolutePosition(-1, -1);

		this.vmData[GW_FOCUSABLE] = 1;
		this.vmData[GW_ISVISIBLE] = 1;
		this.vmData[GW_ENABLED] = 1;
		this.vmData[GW_SUPPORTDRAGE] = 0;
		focusHandler = null;
		parent = null;
		theme = null;
		setType(TYPE_WIDGET);
	}

	public boolean getValid() {
		return vmData[GW_ISVALID] != GW_FALSE;
	}

	public void setPreferedDimension(int w, int h) {
		setPreferedWidth(w);
		setPreferedHeight(h);
	}

	public GContainer getParent() {
		return parent;
	}

	/**
	 * Returns a new point on each call, so changing it does not move the widget; use
	 * setOffsetPoint for that.
	 */
	public GPoint getOffsetPoint() {
		return new GPoint(getOffsetX(), getOffsetY());
	}

	/**
	 * Only resets the absolute-position cache and does not invalidate.
	 */
	public void setOffsetPoint(GPoint pt) {
		setOffsetX(pt.x);
		setOffsetY(pt.y);
		setAbsolutePosition(-1, -1);
	}

	public GDimension getSize() {
		return new GDimension(getWidth(), getHeight());
	}

	/**
	 * Does nothing when the size is unchanged. Otherwise setWidth/setHeight also reset the
	 * preferred size to -1, the absolute cache is cleared, and the parent chain is invalidated.
	 */
	public void setSize(int width, int height) {
		if (getWidth() != width || getHeight() != height) {
			setWidth(width);
			setHeight(height);
			vmData[GW_ABSX] = -1;
			vmData[GW_ABSY] = -1;
			invalidate();
		}
	}

	public void setOffsetX(int x) {
		vmData[GW_OFFSET_X] = x;
		setAbsolutePosition(-1, -1);
	}

	public int getOffsetX() {
		return vmData[GW_OFFSET_X];
	}

	public void setOffsetY(int y) {
		vmData[GW_OFFSET_Y] = y;
		setAbsolutePosition(-1, -1);
	}

	public int getOffsetY() {
		return vmData[GW_OFFSET_Y];
	}

	/**
	 * Leaves GW_ABSX/GW_ABSY as they are. invalidate clears the valid flag, and
	 * getAbsolutePosition ignores the cache while the widget is invalid.
	 */
	public void setPosition(int x, int y) {
		if (vmData[GW_X] != x || vmData[GW_Y] != y) {
			vmData[GW_X] = x;
			vmData[GW_Y] = y;
			invalidate();
		}
	}

	/**
	 * Unlike setPosition and setSize, this always invalidates, even when nothing changed, and it
	 * also discards the preferred size.
	 */
	public void setBound(GRect rec) {

		vmData[GW_W] = rec.w;
		vmData[GW_H] = rec.h;
		vmData[GW_X] = rec.x;
		vmData[GW_Y] = rec.y;
		vmData[GW_PREFEREDHEIGHT] = -1;
		vmData[GW_PREFEREDWIDTH] = -1;

		invalidate();
	}

	public void setBound(int x, int y, int width, int height) {
		vmData[GW_W] = width;
		vmData[GW_H] = height;
		vmData[GW_X] = x;
		vmData[GW_Y] = y;
		vmData[GW_PREFEREDHEIGHT] = -1;
		vmData[GW_PREFEREDWIDTH] = -1;

		invalidate();
	}

	public GRect getBound() {
		return new GRect(vmData[GW_X], vmData[GW_Y], vmData[GW_W], vmData[GW_H]);
	}

	/**
	 * Gives the area inside borders and insets, relative to the widget's own top-left corner.
	 * Example: W=100 with border 2 and inset 3 on each side gives x=5 and w=100-(5+2+3)=90. The
	 * width and height go negative if borders and insets exceed the size.
	 */
	public void getContentArea(GRect _outContentArea) {
		_outContentArea.x = vmData[GW_BORDERLEFT] + vmData[GW_INSETLEFT];
		_outContentArea.y = vmData[GW_BORDERTOP] + vmData[GW_INSETTOP];
		_outContentArea.w = vmData[GW_W]
				- (_outContentArea.x + vmData[GW_BORDERRIGHT] + vmData[GW_INSETRIGHT]);
		_outContentArea.h = vmData[GW_H]
				- (_outContentArea.y + vmData[GW_BORDERBOTTOM] + vmData[GW_INSETBOTTOM]);
	}

	public void setBorderPainted(boolean isPainted) {
		vmData[GW_ISBORDERPAINTED] = isPainted ? 1 : 0;
	}

	public boolean getBorderPainted() {
		return vmData[GW_ISBORDERPAINTED] != GW_FALSE;
	}

	/**
	 * Only stores the flag; drawImpl reads it on the next paint.
	 */
	public void setSelectionPainted(boolean isPainted) {
		vmData[GW_ISSELECTIONPAINTED] = isPainted ? 1 : 0;
		// do not need to call invalidate()
	}

	public boolean getSelectionPainted() {
		return vmData[GW_ISSELECTIONPAINTED] != GW_FALSE;
	}

	public boolean getBgPainted() {
		return vmData[GW_ISBACKGROUNDPAINTED] != GW_FALSE;
	}

	public void setBgPainted(boolean isPainted) {
		vmData[GW_ISBACKGROUNDPAINTED] = isPainted ? 1 : 0;
		// do not need to call invalidate()
	}

	public void setBackgroundPainter(GBackgroundPainter bgPainter) {
		backgroundPainter = bgPainter;
	}

	/**
	 * validate runs before any painting so the cached absolute position is fresh. The background
	 * painter draws first. A theme, when set, replaces drawImpl rather than adding to it.
	 */
	public void draw(Graphics gc) {
		if (isVisible()) {

			if (vmData[GW_ISVALID] == GW_FALSE) {
				validate();
			}

			if (backgroundPainter != null) {
				backgroundPainter.draw(this, gc);
			}

			if (theme != null) {
				theme.draw(gc, this);
			} else {
				drawImpl(gc);
			}
		}
	}

	/**
	 * Paints in absolute coordinates, so the result depends on getAbsolutePosition having an
	 * up-to-date parent chain.
	 */
	public void drawImpl(Graphics gc) {
		bufferPoint.x = 0;
		bufferPoint.y = 0;

		getAbsolutePosition(bufferPoint);
		GDimension widgetDim = getSize();

		int borderLeft = getBorderLeft();
		int borderTop = getBorderTop();
		int borderRight = getBorderRight();
		int borderBottom = getBorderBottom();

		if (getBgPainted()) {
			int backgroundColor = getBackgroundColor();

			GraphicsUtil.fillAlphaRect(gc, backgroundColor, bufferPoint.x, bufferPoint.y, widgetDim.width, widgetDim.height);
		}

		// Border color
		boolean extraPainted = false;
		// When the border is painted and the widget is focused or selected with selection painting
		// on, the selection color overrides the border color. The same four strips are then filled
		// once.
		int paintColor = 0;

		if (getBorderPainted()) {
			paintColor = getBorderColor();
			extraPainted = true;
		}

		if (getSelectionPainted() && (isFocused() || isSelected())) {
			paintColor = getSelectionColor();
			extraPainted = true;
		}

		// NOTE: 有边框和焦点着色的情况下, 需要填充边框
		if (extraPainted) {
			gc.setColor(paintColor);

			// Top border
			gc.fillRect(bufferPoint.x, bufferPoint.y, widgetDim.width, borderTop);
			// Left border
			gc.fillRect(bufferPoint.x, bufferPoint.y, borderLeft, widgetDim.height);
			// Bottom border
			gc.fillRect(bufferPoint.x, bufferPoint.y + widgetDim.height - borderBottom, widgetDim.width, borderBottom);
			// Right border
			gc.fillRect(bufferPoint.x + widgetDim.width - borderRight, bufferPoint.y, borderRight, widgetDim.height);
		}
	}

	/**
	 * Stops at a widget that is already invalid, so repeated calls cost nothing and one call
	 * climbs at most until the first invalid ancestor. An ancestor that is already invalid is left
	 * untouched.
	 */
	public void invalidate() {
		if (vmData[GW_ISVALID] != GW_FALSE) {
			vmData[GW_ISVALID] = GW_FALSE;
			if (parent != null && parent.vmData[GW_ISVALID] != GW_FALSE) {
				parent.invalidate();
			}
		}
	}

	/**
	 * The !getValid() test is checked before setValid(true), which forces getAbsolutePosition to
	 * recompute rather than return the stale cache.
	 */
	public void validate() {
		if (getVMData(GW_ABSX) == -1 || getVMData(GW_ABSY) == -1 || !getValid()) {
			getAbsolutePosition(bufferPoint);
		}
		setValid(true);
		dirty = true;
	}

	/**
	 * The stored preferred size is reused only while the widget is valid and both values are set.
	 * Otherwise the theme is asked. If the theme returns -1 in either dimension, or there is no
	 * theme, the current W/H become the preferred size. The (short) casts wrap large values, for
	 * example 70000 becomes 4464.
	 */
	public GDimension getPreferedDimension() {
		GDimension outPrefSize;

		if (getValid() && (getPreferedWidth() != -1)
				&& (getPreferedHeight() != -1)) {
			outPrefSize = new GDimension(getPreferedWidth(), getPreferedHeight());
		} else {
			if (theme != null) {
				outPrefSize = theme.getPreferedSize(this);

				if (outPrefSize.width != -1 && outPrefSize.height != -1) {
					setPreferedDimension(outPrefSize.width, outPrefSize.height);
				} else {
					setPreferedDimension(vmData[GW_W], vmData[GW_H]);
					outPrefSize = new GDimension((short) vmData[GW_W], (short) vmData[GW_H]);
				}
			} else {
				setPreferedDimension(vmData[GW_W], vmData[GW_H]);
				outPrefSize = new GDimension((short) vmData[GW_W], (short) vmData[GW_H]);
			}
		}

		return outPrefSize;
	}

	/**
	 * Invalidates only when at least one side changes. The single-side setters below store the
	 * value without invalidating.
	 */
	public void setBorderSize(int bleft, int btop, int bright, int bbottom) {
		int border_left = getBorderLeft();
		int border_right = getBorderRight();
		int border_top = getBorderTop();
		int border_bottom = getBorderBottom();

		if (border_left != bleft || border_top != btop || border_right != bright
				|| border_bottom != bbottom) {
			setBorderLeft(bleft);
			setBorderTop(btop);
			setBorderRight(bright);
			setborderBottom(bbottom);
			invalidate();
		}
	}

	public void setBorderLeft(int border_left) {
		setVMData(GW_BORDERLEFT, border_left);
	}

	public void setBorderTop(int border_top) {
		setVMData(GW_BORDERTOP, border_top);
	}

	public void setBorderRight(int border_right) {
		setVMData(GW_BORDERRIGHT, border_right);
	}

	public void setborderBottom(int border_bottom) {
		setVMData(GW_BORDERBOTTOM, border_bottom);
	}

	public int getBorderLeft() {
		return vmData[GW_BORDERLEFT];
	}

	public int getBorderTop() {
		return vmData[GW_BORDERTOP];
	}

	public int getBorderRight() {
		return vmData[GW_BORDERRIGHT];
	}

	public int getBorderBottom() {
		return vmData[GW_BORDERBOTTOM];
	}

	public void setBorderColor(int color) {
		vmData[GW_BORDERCOLOR] = color;
	}

	public int getBorderColor() {
		return vmData[GW_BORDERCOLOR];
	}

	/**
	 * Same change check as setBorderSize. The individual inset setters below do not invalidate.
	 */
	public void setInsetSize(int ileft, int itop, int iright, int ibottom) {
		int inset_left = getInsetLeft();
		int inset_right = getInsetRight();
		int inset_top = getInsetTop();
		int inset_bottom = getInsetBottom();

		if (inset_left != ileft || inset_right != iright || inset_top != itop
				|| inset_bottom != ibottom) {
			setVMData(GW_INSETLEFT, ileft);
			setVMData(GW_INSETTOP, itop);
			setVMData(GW_INSETRIGHT, iright);
			setVMData(GW_INSETBOTTOM, ibottom);
			invalidate();
		}
	}

	// Setter methods
	public void setInsetLeft(int insetLeft) {
		setVMData(GW_INSETLEFT, insetLeft);
	}

	public void setInsetRight(int insetRight) {
		setVMData(GW_INSETRIGHT, insetRight);
	}

	public void setInsetTop(int insetTop) {
		setVMData(GW_INSETTOP, insetTop);
	}

	public void setInsetBottom(int insetBottom) {
		setVMData(GW_INSETBOTTOM, insetBottom);
	}

	// Getter methods
	public int getInsetLeft() {
		return vmData[GW_INSETLEFT];
	}

	public int getInsetTop() {
		return vmData[GW_INSETTOP];
	}

	public int getInsetRight() {
		return vmData[GW_INSETRIGHT];
	}

	public int getInsetBottom() {
		return vmData[GW_INSETBOTTOM];
	}

	/**
	 * Focus is released through the handler before the flag is cleared. isFocused is false without
	 * a handler, so focusNone is only reached when one exists.
	 */
	public void setFocusable(boolean focusable) {
		{
			if (focusable == false && isFocused()) {
				focusHandler.focusNone();
			}

			vmData[GW_FOCUSABLE] = focusable ? GW_TRUE : GW_FALSE;
		}
	}

	/**
	 * A widget is focusable only when its own flag is set and it is visible along its whole parent
	 * chain and enabled.
	 */
	public boolean isFocusable() {
		return vmData[GW_FOCUSABLE] != GW_FALSE && isVisible() && isEnabled();
	}

	public boolean isFocused() {
		return focusHandler != null ? focusHandler.isFocused(this) : false;
	}

	public boolean isSelected() {
		return focusHandler != null ? focusHandler.isSelected(this) : false;
	}

	public boolean isContainer() {
		return false;
	}

	/**
	 * The flag is written first, and then any current focus is dropped.
	 */
	public void setEnabled(boolean enabled) {
		vmData[GW_ENABLED] = enabled ? GW_TRUE : GW_FALSE;
		if (enabled == false && isFocused()) {
			if (focusHandler != null) {
				focusHandler.focusNone();
			}
		}
	}

	public boolean isEnabled() {
		return vmData[GW_ENABLED] != GW_FALSE;
	}

	/**
	 * The comparison uses tree visibility, so under a hidden ancestor isVisible() is already false
	 * and setVisible(false) leaves the widget's own flag as it is. The canvas unit's call stack is
	 * invalidated on every call, whether or not anything changed.
	 */
	public void setVisible(boolean visible) {
		if (visible == false && isFocused()) {
			focusHandler.focusNone();
		}

		boolean oldVisible = isVisible();

		if (oldVisible != visible) {
			setVMData(GW_ISVISIBLE, visible ? 1 : 0);
			invalidate();
		}

		GVMCanvasUnit vmcu = getVmCanvasUnit();
		if (vmcu != null) {
			vmcu.invalidateCallStack();
		}
	}

	// 如果自己所在树都可见则isVisible=true;
	public boolean isVisible() {
		// Recurses to the root on every call, so the cost grows with nesting depth. A single
		// hidden ancestor hides the whole subtree.
		return (parent != null) ? (vmData[GW_ISVISIBLE] != GW_FALSE && parent
				.isVisible()) : (vmData[GW_ISVISIBLE] != GW_FALSE);
	}

	/**
	 * The loop does not stop at the nearest canvas unit. It walks to the topmost ancestor and
	 * returns that one only if its type is TYPE_VM_CANVAS_UNIT, and null otherwise.
	 */
	public GVMCanvasUnit getVmCanvasUnit() {
		GContainer vmCu;
		if (TYPE_VM_CANVAS_UNIT == getType()) {
			vmCu = (GVMCanvasUnit) this;
		} else {
			vmCu = null;
			for (GContainer parent = getParent(); null != parent; parent = parent
					.getParent()) {
				vmCu = parent;
			}

			if ((null != vmCu) && (TYPE_VM_CANVAS_UNIT == vmCu.getType())) {
				vmCu = (GVMCanvasUnit) vmCu;
			} else {
				vmCu = null;
			}
		}

		return (GVMCanvasUnit) vmCu;
	}

	public void setForegroundColor(int pixel) {
		vmData[GW_FOREGROUNDCOLOR] = pixel;
	}

	public int getForegroundColor() {
		return vmData[GW_FOREGROUNDCOLOR];
	}

	public void setBackgroundColor(int pixel) {
		vmData[GW_BACKGROUNDCOLOR] = pixel;
	}

	public int getBackgroundColor() {
		return vmData[GW_BACKGROUNDCOLOR];
	}

	public void setSelectionColor(int pixel) {
		vmData[GW_SELECTIONCOLOR] = pixel;
	}

	public int getSelectionColor() {
		return vmData[GW_SELECTIONCOLOR];
	}

	/**
	 * Passing -1 marks the cache stale. The setters above use it that way.
	 */
	public void setAbsolutePosition(int x, int y) {
		vmData[GW_ABSX] = x;
		vmData[GW_ABSY] = y;
	}

	/**
	 * On a cache miss, the position is built from the ancestors' X/Y, border, inset and offset
	 * plus this widget's X/Y and offset. Example: a root parent with X=10, border 1, inset 2 and a
	 * child with X=5, offset 3 gives 10+1+2+5+3=21, which is then cached.
	 */
	public void getAbsolutePosition(GPoint _outPoint) {
		if (getValid() && vmData[GW_ABSX] != -1 && vmData[GW_ABSY] != -1) {
			_outPoint.x = vmData[GW_ABSX];
			_outPoint.y = vmData[GW_ABSY];
		} else {
			_outPoint.x = vmData[GW_X];
			_outPoint.y = vmData[GW_Y];

			if (parent != null) {
				parent.getAbsPositionFromParent(_outPoint);
			}
			_outPoint.x += vmData[GW_OFFSET_X];
			_outPoint.y += vmData[GW_OFFSET_Y];

			vmData[GW_ABSX] = _outPoint.x;
			vmData[GW_ABSY] = _outPoint.y;
		}
	}

	/**
	 * Ancestors add their contributions from the root downward. Their own GW_ABSX caches are not
	 * consulted, so the result is always recomputed from raw slots.
	 */
	protected void getAbsPositionFromParent(GPoint _outPoint) {
		if (parent != null) {
			parent.getAbsPositionFromParent(_outPoint);
		}

		_outPoint.x += vmData[GW_X] + vmData[GW_BORDERLEFT]
				+ vmData[GW_INSETLEFT] + vmData[GW_OFFSET_X];
		_outPoint.y += vmData[GW_Y] + vmData[GW_BORDERTOP] + vmData[GW_INSETTOP]
				+ vmData[GW_OFFSET_Y];
	}

	public void setId(int id) {
		vmData[GO_CLIENTID] = id;
	}

	public int getId() {
		return vmData[GO_CLIENTID];
	}

	public void setType(int type) {
		vmData[GW_WIDGETTYPE] = type;
	}

	public int getType() {
		return vmData[GW_WIDGETTYPE];
	}

	/**
	 * The old theme is uninstalled before the new one is installed, and the field is set only
	 * after installation. installTheme therefore runs while this.theme still refers to the
	 * previous theme.
	 */
	public void setTheme(GThemeImpl theme) {
		if (this.theme != theme) {
			if (this.theme != null) {
				this.theme.deinstallTheme(this);
			}

			if (theme != null) {
				theme.installTheme(this);
			}

			this.theme = theme;

			invalidate();
		}
	}

	// Getter methods
	public GThemeImpl getTheme() {
		return theme;
	}

	/**
	 * Reinstalls the same theme so it can reapply its settings to the widget, then invalidates.
	 */
	public void resetTheme() {
		if (theme != null) {
			theme.deinstallTheme(this);
			theme.installTheme(this);
			invalidate();
		}
	}

	/**
	 * isFocusable already checks isEnabled, so the extra test does not change the outcome.
	 */
	public void requestFocus() {
		if (focusHandler != null && isFocusable() && isEnabled()) {
			focusHandler.requestFocus(this);
		}
	}

	public void releaseFocus() {
		if (isFocused()) {
			focusHandler.focusNone();
		}
	}

	public void requestMoveToTop() {
		if (parent != null) {
			parent.moveToTop(this);
		}
	}

	public void requestMoveToBottom() {
		if (parent != null) {
			parent.moveToBottom(this);
		}
	}

	/**
	 * Focus is released before the field is replaced, because releaseFocus goes through the old
	 * handler stored in this.focusHandler.
	 */
	public void _setFocusHandler(GFocusHandler focusHandler) {
		if (this.focusHandler != focusHandler) {
			if (focusHandler == null) {
				releaseFocus();
			}
			this.focusHandler = focusHandler;
		}
	}

	public GFocusHandler _getFocusHandler() {
		return focusHandler;
	}

	/**
	 * Only a widget being made its own parent is refused. The parent is stored without
	 * invalidating or resetting the absolute cache.
	 */
	public void _setParent(GContainer parent) {
		if (parent != this)
			this.parent = parent;
	}

	public void setPreferedWidth(int width) {
		vmData[GW_PREFEREDWIDTH] = width;
	}

	public void setPreferedHeight(int height) {
		vmData[GW_PREFEREDHEIGHT] = height;
	}

	public short getWidth() {
		return (short) vmData[GW_W];
	}

	/**
	 * Clears the preferred width but does not invalidate; setSize and setBound add that step.
	 */
	public void setWidth(int width) {
		vmData[GW_W] = width;
		vmData[GW_PREFEREDWIDTH] = -1;
	}

	public void setHeight(int height) {
		vmData[GW_H] = height;
		vmData[GW_PREFEREDHEIGHT] = -1;
	}

	public short getHeight() {
		return (short) vmData[GW_H];
	}

	public int getX() {
		return vmData[GW_X];
	}

	public int getY() {
		return vmData[GW_Y];
	}

	/**
	 * There is no range check, so an index past the array end throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void setVMData(int type, int val) {
		vmData[type] = val;
	}

	public int getVMData(int type) {
		return vmData[type];
	}

	public void setValid(boolean valid) {
		vmData[GW_ISVALID] = valid ? GW_TRUE : GW_FALSE;
	}

	/**
	 * Stored as int but returned as short. -1 survives the cast, while values beyond the short
	 * range wrap.
	 */
	protected short getPreferedWidth() {
		return (short) vmData[GW_PREFEREDWIDTH];
	}

	protected short getPreferedHeight() {
		return (short) vmData[GW_PREFEREDHEIGHT];
	}

	/**
	 * Starts from the widget's full rectangle in absolute coordinates and narrows it by each
	 * ancestor in turn. getAbsolutePosition runs first so GW_ABSX/GW_ABSY hold current values.
	 */
	public void getClipArea(GRect _outClip) {
		getAbsolutePosition(bufferPoint);

		_outClip.x = vmData[GW_ABSX];
		_outClip.y = vmData[GW_ABSY];
		_outClip.w = vmData[GW_W];
		_outClip.h = vmData[GW_H];

		if (parent != null) {
			parent.getParentClipArea(_outClip);
		}
	}

	/**
	 * Each ancestor clips to its content area (bounds minus borders and insets), or to its full
	 * bounds when the static enableCover is true. Example: an ancestor at 0,0 with size 100x50 and
	 * border 2 plus inset 3 per side clips to 5,5,90,40.
	 */
	public void getParentClipArea(GRect _outClip) {
		getAbsolutePosition(bufferPoint);

		if (enableCover) {
			_outClip.getIntersectArea(vmData[GW_ABSX], vmData[GW_ABSY],
					vmData[GW_W], vmData[GW_H]);
		} else {
			_outClip.getIntersectArea(vmData[GW_ABSX] + vmData[GW_BORDERLEFT]
					+ vmData[GW_INSETLEFT], vmData[GW_ABSY] + vmData[GW_BORDERTOP]
					+ vmData[GW_INSETTOP], vmData[GW_W]
					- (vmData[GW_BORDERLEFT] + vmData[GW_INSETLEFT]
							+ vmData[GW_BORDERRIGHT] + vmData[GW_INSETRIGHT]),
					vmData[GW_H]
							- (vmData[GW_BORDERTOP] + vmData[GW_INSETTOP]
									+ vmData[GW_BORDERBOTTOM] + vmData[GW_INSETBOTTOM]));
		}

		if (parent != null) {
			parent.getParentClipArea(_outClip);
		}
	}

	/**
	 * The result is always a plain GWidget built with the no-argument constructor, even for
	 * subclasses. It gets an independent copy of vmData, so its type slot still holds the original
	 * type.
	 */
	public GWidget getClone(GTL vmGame) {
		GWidget cloneWidget = new GWidget();
		cloneWidget.vmData = getVMDataCopy();
		cloneWidget.vmGame = vmGame;
		setCloneData(cloneWidget);
		return cloneWidget;
	}

	/**
	 * Handler, parent, theme and painter are shared by reference, not copied. dirty and autoDirty
	 * keep their field defaults.
	 */
	public void setCloneData(GWidget clone) {
		clone.focusHandler = focusHandler;
		clone.parent = parent;
		clone.theme = theme;
		clone.backgroundPainter = backgroundPainter;
	}

	/**
	 * A full-length copy, so later writes to either array do not affect the other.
	 */
	int []getVMDataCopy() {
		int []dup = new int [vmData.length];
		System.arraycopy(vmData, 0, dup, 0, vmData.length);
		return dup;
	}

	//Exposing BackgroundPainter method in GWidget
	public GBackgroundPainter getBackgroundPainter() {
		return backgroundPainter;
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean value, boolean recusive) {
		dirty = value;
	}

	public boolean isAutoDirty() {
		return autoDirty;
	}

	public void setAutoDirty(boolean autoDirty) {
		this.autoDirty = autoDirty;
	}

}

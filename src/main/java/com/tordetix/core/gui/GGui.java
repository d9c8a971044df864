/*
 * Singleton that ties widgets to the script games that own them and holds shared UI state.
 * Registering gives a widget a fresh client id, adds it to its game and applies the default
 * theme's implementation for its type. Unregistering tears down a container's subtree first, drops
 * focus and pressed state, detaches the widget from its parent and removes it from the game. It
 * also keeps the graphics context and font, two input managers, and the last and current touch
 * positions, and it pushes theme changes to every opened UI game.
 */
package com.tordetix.core.gui;

import com.tordetix.core.gui.Input.GInput;
import com.tordetix.core.gui.Input.GInputManager;
import com.tordetix.core.gui.Input.GTouchInput;
import com.tordetix.core.gui.Theme.GTheme;
import com.tordetix.core.gui.Theme.GThemeImpl;
import com.tordetix.core.gui.Theme.GThemeManager;
import com.tordetix.core.gui.Utility.GPoint;
import com.tordetix.core.script.GTL;
import com.tordetix.core.script.GTLManager;
import com.tordetix.core.util.KeyMaker;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GGui {
    /**
     * Stays null until the first getInstance call, which is the only place that creates it.
     */
    public static GGui instance;

    static {
        GGui.instance = null;
    }

    GThemeManager themeManager;
    /**
     * No method here assigns it, and while it is null setGraphicContext leaves the new context's
     * font as it is.
     */
    private Font font;
    /**
     * Each registerWidget call takes the next key from it.
     */
    private KeyMaker widgetKeyMaker;
    private boolean touchPressed;
    private GPoint lastTouchPos;
    private GPoint currentTouchPos;
    private Graphics graphicContext;
    private GInputManager inputManager;
    /**
     * Separate from inputManager, and setInputManager never replaces it.
     */
    private GInputManager simulationInputManager;

    private GGui() {
        this.widgetKeyMaker = new KeyMaker();
        this.themeManager = new GThemeManager();
        this.touchPressed = false;
        this.lastTouchPos = new GPoint(0, 0);
        this.currentTouchPos = new GPoint(0, 0);
        this.graphicContext = null;
        this.widgetKeyMaker = new KeyMaker();
        this.inputManager = new GInputManager();
        this.simulationInputManager = new GInputManager();
        this.themeManager = new GThemeManager();
    }

    /**
     * Lazily creates the single shared instance on first call. Synchronized: at start the UI
     * thread runs game_init's init (gameThreadStartAfter) while the game thread paints its first
     * frame, and both ask for it.
     */
    public static synchronized GGui getInstance() {
        if (GGui.instance == null) {
            GGui.instance = new GGui();
        }
        return GGui.instance;
    }

    /**
     * Every call takes a new key, so registering the same widget twice gives it a second id.
     */
    public void registerWidget(final GTL vmgame, final GWidget toRegisteredWidget) {
        final int clientId = this.generateWidgetClientId();
        toRegisteredWidget.setId(clientId);
        vmgame.addWidget(toRegisteredWidget);
        this.setThemeForWidget(toRegisteredWidget);
    }

    /**
     * Recursive: children are unregistered before the widget itself, so a subtree is removed
     * bottom-up.
     */
    public void unregisterWidget(final GTL vmgame, final GWidget unregisteredWidget) {
        if (unregisteredWidget.isContainer()) {
            final GContainer toRemoveContainer = (GContainer) unregisteredWidget;
            // Each pass reads child 0. The recursive call normally detaches that child through its
            // own parent.remove, and the extra remove covers a child whose parent was already
            // null, which would otherwise stay at index 0.
            while (toRemoveContainer.getChildrenCount() > 0) {
                final GWidget child = toRemoveContainer.getChildWidgetAt(0);
                this.unregisterWidget(vmgame, child);
                if (child.getParent() == null) {
                    toRemoveContainer.remove(child);
                }
            }
        }
        unregisteredWidget.releaseFocus();
        final GVMCanvasUnit ownerCu = unregisteredWidget.getVmCanvasUnit();
        if (ownerCu != null) {
            final GWidget pressedWidget = ownerCu.getPressedWidget();
            // The pressed widget is cleared only when it is this one, so a press on another widget
            // survives.
            if (pressedWidget == unregisteredWidget) {
                ownerCu.setPressedWidget(null);
            }
            ownerCu.invalidateCallStack();
        }
        final GContainer parent = unregisteredWidget.getParent();
        if (parent != null) {
            parent.remove(unregisteredWidget);
        }
        // Removal from the game comes last, after focus, press state and parent have been
        // detached.
        vmgame.removeWidget(unregisteredWidget);
    }

    public GInputManager getInputManager() {
        return this.inputManager;
    }

    public GInputManager getSimulationInputManager() {
        return this.simulationInputManager;
    }

    public void setInputManager(final GInputManager inputMan) {
        if (this.inputManager != inputMan) {
            this.inputManager = inputMan;
        }
    }

    public GWidget getClientWidgetByVmAddr(final GTL vmGame, final int vmWidgetAddr) {
        return vmGame.getWidgetByVmaddr(vmWidgetAddr);
    }

    public void notifyThemeChanged(final GTheme newTheme) {
        // A null array from values() means no game is notified.
        final Object[] vmgameArr = GTLManager.openedGTLs.values();
        if (vmgameArr != null) {
            for (int i = 0; i < vmgameArr.length; ++i) {
                final GTL vmgame = (GTL) vmgameArr[i];
                // Only UI games (GTL.VM_TYPE_UI) receive the new theme.
                if (vmgame.getType() == GTL.VM_TYPE_UI) {
                    vmgame.applyTheme(newTheme);
                }
            }
        }
    }

    public Font getFont() {
        return this.font;
    }

    public Graphics getGraphicContext() {
        return this.graphicContext;
    }

    public void setGraphicContext(final Graphics gc) {
        if (this.graphicContext != gc) {
            this.graphicContext = gc;
            // The font is applied only when the context actually changes.
            if (this.font != null) {
                this.graphicContext.setFont(this.font);
            }
        }
    }

    /**
     * Without a default theme the widget's theme is left untouched; otherwise the implementation
     * chosen by the widget's type is set.
     */
    public void setThemeForWidget(final GWidget widget) {
        final GTheme defaultTheme = this.themeManager.getDefaultTheme();
        if (defaultTheme != null) {
            final GThemeImpl themeImpl = defaultTheme.getThemeImpl(widget.getType());
            widget.setTheme(themeImpl);
        }
    }

    private int generateWidgetClientId() {
        return this.widgetKeyMaker.nextKey();
    }

    /**
     * The previous current point is copied to the last point before the new one is stored.
     * TouchPressed sets the pressed flag, TouchReleased clears it, and other types leave it
     * unchanged.
     */
    public void updateTouchInfo(final GTouchInput input) {
        final GPoint pos = input.getTouchInputPosition();
        this.setLastTouchPos(this.currentTouchPos.x, this.currentTouchPos.y);
        this.setCurrentTouchPos(pos.x, pos.y);
        switch (input.getInputType()) {
            case GInput.TouchPressed: {
                this.touchPressed = true;
                break;
            }
            case GInput.TouchReleased: {
                this.touchPressed = false;
                break;
            }
        }
    }

    public boolean isTouchPressed() {
        return this.touchPressed;
    }

    public void setLastTouchPos(final int x, final int y) {
        this.lastTouchPos.x = x;
        this.lastTouchPos.y = y;
    }

    /**
     * Returns the stored point itself, not a copy, so later touch updates change what the caller
     * holds; getCurrentTouchPos works the same way.
     */
    public GPoint getLastTouchPos() {
        return this.lastTouchPos;
    }

    public void setCurrentTouchPos(final int x, final int y) {
        this.currentTouchPos.x = x;
        this.currentTouchPos.y = y;
    }

    public GPoint getCurrentTouchPos() {
        return this.currentTouchPos;
    }
}

/*
 * Hooks a game implementation supplies to the framework: lifecycle and per-frame calls, two sets
 * of pointer events, network segment handling, and factories for the script executor, map view,
 * mini map, waypoint info and resource manager.
 */
package com.tordetix.core.entry;

import com.tordetix.core.io.UASegment;
import com.tordetix.core.map.GameMap;
import com.tordetix.core.mapview.GameView;
import com.tordetix.core.mapview.MiniMap;
import com.tordetix.core.resource.ResourceManager;
import com.tordetix.core.script.VMExcutor;
import com.tordetix.core.sprite.GameSprite;
import com.tordetix.core.sprite.WayPointInfo;
import com.tordetix.core.world.GameWorld;

import javax.microedition.lcdui.Graphics;

public interface GameEntry {
    public void init();

    public VMExcutor createVMExcutor(Object provider);

    /**
     * GameMIDlet.startApp calls this after creating the canvas and before starting the thread that
     * runs it, and calls gameThreadStartAfter once that thread has started.
     */
    public void gameThreadStartBefore();

    public void gameThreadStartAfter();

    public void cycle();

    public void paint(Graphics g);

    public GameMain getCanvas();

    public GameWorld getWorld();

    public GameSprite getRole();

    public MiniMap createMiniMap();

    public WayPointInfo createWayPointInfo();

    public void pointPressed(int x, int y);

    public void pointReleased(int x, int y);

    public void pointDragged(int x, int y);

    public void pointPressed2(int x, int y);

    public void pointReleased2(int x, int y);

    public void pointDragged2(int x, int y);

    public void segmentHandle(UASegment segment);

    public GameView createGameView(GameMap map);

    public void paintDebugInfo(Graphics g);

    public ResourceManager createResourceManager();
}

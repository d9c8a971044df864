/*
 * Draws a four-piece projectile that flies from a start point to a target sprite, then calls a
 * script function on the target's VM and destroys itself. The constructor marks the target with
 * hasTracker and precomputes the spacing of three trailing pieces from the animation widths. Each
 * cycle moves the head a fraction of the way, places the trail behind it along the step direction,
 * and advances the looping frame. draw then paints the pieces at the positions cycle stored.
 */
package kip.sprite;

import com.tordetix.core.image.PipAnimateSet;
import com.tordetix.core.util.MathUtil;
import com.tordetix.core.world.GameSpriteManager;

import javax.microedition.lcdui.Graphics;

/**
 * 飞向目标的轨迹动画，到达后回调脚本函数
 */
public class GameTrack extends GameSpriteEx{
    private GameSpriteEx target;
    private int frame;
    private int[] position = new int[8];
    private int[] distanceArray = new int[3];
    private int allDistance = 0;
    private boolean miss;
    private int speed;
    private PipAnimateSet animate;
    private int funcId;
    private int[] callBackData;
    private int index;

    public GameTrack(GameSpriteEx target, int x, int y, boolean miss, int speed, PipAnimateSet animate, int funcId, int[] callBackData, int indexOffSet){
        super(110, 0);
        this.target = target;
        this.target.hasTracker = true;
        this.x = x;
        this.y = y;
        this.miss = miss;
        this.speed = speed;
        this.animate = animate;
        this.funcId = funcId;
        this.callBackData = callBackData;
        index = indexOffSet;
        // distanceArray holds cumulative spacing, where each gap is a third of element 2 of
        // getAnimateSize for two neighbouring animations. For example, four values of 30 give gaps
        // of 20, distances 20, 40 and 60, and allDistance 60.
        for (int i = 1; i < distanceArray.length + 1; ++i){
            allDistance += animate.getAnimateSize(index + i - 1)[2] / 3 + animate.getAnimateSize(index + i)[2] / 3;
            distanceArray[i - 1] += allDistance;
        }
        for (int i = 0; i < position.length; i += 2){
            // All four pieces start at the launch point.
            position[i] = x;
            position[i + 1] = y;
        }
        canSelect = false;
        setShow(true);
    }
    public void cycle(){
        int targetX = target.getX();
        int targetY = target.getY();
        if (miss){
            // A miss aims 20 px right of and below the target, so the track lands beside it and
            // still fires the callback.
            targetX += 20;
            targetY += 20;
        }
        int dis = MathUtil.distance(x, y, targetX, targetY);
        //到达目标点附近
        if (dis < 5){
            //回调脚本函数
            if (funcId != 0){
                // The callback runs on the target's vm with callBackData; funcId 0 means no
                // callback.
                target.vm.callback(funcId, callBackData);
            }
            target.hasTracker = false;
            GameSpriteManager.doDestorySprite(this);
        } else{
            // Clamping keeps times at 1 or more. For example, dis 100 with speed 30 gives times 3,
            // so each step moves a third of the remaining offset. Times never exceeds the larger
            // offset, so a slow step still moves at least 1 px.
            if (dis < speed){
                dis = speed;
            }
            int times = Math.min(dis / speed, Math.max(Math.abs(targetX - x), Math.abs(targetY - y)));
            int dx = (targetX - x) / times;
            int dy = (targetY - y) / times;
            x += dx;
            y += dy;
            // dis is reused for the length of this step, and each trailing piece is set back along
            // the step direction by its cumulative distance. For example, a step of dx 6 and dy 8
            // measured at 10 puts the 20 px piece 12 px left of and 16 px above the head.
            dis = MathUtil.distance(x, y, position[0], position[1]);
            position[0] = x;
            position[1] = y;
            for (int i = 2; i < position.length; i += 2){
                position[i] = x - (distanceArray[(i - 2) / 2] * dx / dis);
                position[i + 1] = y - (distanceArray[(i - 2) / 2] * dy / dis);
            }
            frame++;
            //循环播放动画帧
            if (frame >= animate.getAnimateFrameCount(index)){
                frame = 0;
            }
        }
    }
    public int[] getAnimateBox(int[] box){
        // The box is anchored at the head, with a side of allDistance + 10.
        box[0] = x;
        box[1] = y;
        box[2] = allDistance + 10;
        box[3] = allDistance + 10;
        return box;
    }
    public void draw(Graphics g, int xOffSet, int yOffSet){
        // Pieces are drawn from index + 3 down to index, so the head piece at position 0 is
        // painted last and on top.
        for (int i = 3; i >= 0; i--){
            animate.drawAnimateFrame(g, index + i, frame, (position[(i << 1)] - xOffSet), (position[(i << 1) + 1] - yOffSet));
        }
    }
}

package com.tordetix.core.util;

import com.tordetix.core.entry.GameMain;
import com.tordetix.core.gui.GGui;
import com.tordetix.core.gui.Input.GInput;
import com.tordetix.core.gui.Input.GInputManager;
import com.tordetix.core.io.UASocketConnection;
import com.tordetix.core.script.GTLManager;
import com.tordetix.core.script.VMExcutor;
import com.tordetix.core.world.EventManager;

/**
 * Key and touch state in static fields. Each key state index owns two bits of a long bitmap.
 */
public class UserAction
{
	//key check
	public static final byte KEY_UP = 1;
	public static final byte KEY_DOWN = 2;
	public static final byte KEY_LEFT = 3;
	public static final byte KEY_RIGHT = 4;
	public static final byte KEY_FIRE = 5;
	public static final byte KEY_LEFT_SOFT = 6;
	public static final byte KEY_RIGHT_SOFT = 7;

	//Key state check
	public static final byte BUTTON_MENU_PRESSED = 9;
    /**
     * OK, MENU and SOFT_FIRST share 9, and BACK and SOFT_LAST share 10, so these names test the
     * same bits.
     */
    public static final byte BUTTON_OK_PRESSED = 9;
    public static final byte BUTTON_BACK_PRESSED = 10;
    
    public static final byte SOFT_FIRST_PRESSED =  9;
    public static final byte SOFT_LAST_PRESSED = 10;
    public static final byte UP_PRESSED = 0;
    public static final byte DOWN_PRESSED = 1;
    public static final byte LEFT_PRESSED =2;
    public static final byte RIGHT_PRESSED =3;
    public static final byte FIRE_PRESSED = 4;

    public static final byte GAME_A_PRESSED = 5;
    public static final byte GAME_B_PRESSED = 6;
    public static final byte GAME_C_PRESSED = 7;
    public static final byte GAME_D_PRESSED = 8;
    public static final byte POUND_PRESSED = 21;
    public static final byte STAR_PRESSED = 22;

	/**
	 * Digits map to 11..20. With 22 as the highest index, bits up to 45 are in use.
	 */
	public static final byte KEY_NUM0_PRESSED      = 11;
	public static final byte KEY_NUM1_PRESSED      = 12;
	public static final byte KEY_NUM2_PRESSED      = 13;
	public static final byte KEY_NUM3_PRESSED      = 14;
	public static final byte KEY_NUM4_PRESSED      = 15;
	public static final byte KEY_NUM5_PRESSED      = 16;
	public static final byte KEY_NUM6_PRESSED      = 17;
	public static final byte KEY_NUM7_PRESSED      = 18;
	public static final byte KEY_NUM8_PRESSED      = 19;
	public static final byte KEY_NUM9_PRESSED      = 20;




	/**
	 * keyFlagCache collects events as they arrive. keyChecker is the snapshot that isKeyPressed
	 * reads, refreshed only by flushKeyCache.
	 */
	public static long keyFlagCache = 0;
	public static long keyChecker = 0;
	
	/**
	 * These equal the character codes of '0'..'9', '*' and '#'.
	 */
	public static final int KEY_NUM0 = 48;
	public static final int KEY_NUM1 = 49;
	public static final int KEY_NUM2 = 50;
	public static final int KEY_NUM3 = 51;
	public static final int KEY_NUM4 = 52;
	public static final int KEY_NUM5 = 53;
	public static final int KEY_NUM6 = 54;
	public static final int KEY_NUM7 = 55;
	public static final int KEY_NUM8 = 56;
	public static final int KEY_NUM9 = 57;
	public static final int KEY_STAR = 42;
	public static final int KEY_POUND = 35;
	
	
	/**
	 * copy the cached key bitmap into the checked key state
	 */
	public static void flushKeyCache(){
		keyChecker = keyFlagCache;	
	}
	
	/**
	 * cache any key pressed event as a Bitmap
	 *
	 * @param keyCode
	 */
	public static void keyPressed( int keyCode ) {

		// Negative key codes fold to their magnitude, so both signs map to one state.
		int code = keyCode > 0 ? keyCode : -keyCode;
		int pressedId = keyMapping( code );
		//bit off/on in an Long bitmap
        if( pressedId >= 0 ) {
        	// The high bit means held; the low bit latches the press until it is consumed.
        	keyFlagCache |= (long)3 << ( pressedId << 1 );
        }
        // Keys matching debugKeyOrder in turn advance the index, and any other key restarts it.
        // One short of the end toggles debugMode. The last key passes both checks: it toggles
        // debugMode again, flips offlineMode and restarts.
        if( code == GameMain.debugKeyOrder[GameMain.debugTestIndex] ){
        	GameMain.debugTestIndex++;
        	if( GameMain.debugTestIndex >= GameMain.debugKeyOrder.length - 1 ){
        		GameMain.debugMode = !GameMain.debugMode; //switch debugMode
        		VMExcutor.setGlobalValue( "varDebugModel", new Integer( GameMain.debugMode ? 1 : 0 ) );
        	}
        	if( GameMain.debugTestIndex >= GameMain.debugKeyOrder.length ){
            	GameMain.debugTestIndex = 0;
            	UASocketConnection.offlineMode = !UASocketConnection.offlineMode; //switch offlineMode
        	}
        }else{
        	GameMain.debugTestIndex = 0;
        }
	}
	
	/**
	 * cache any key released event as a Bitmap
	 *
	 * @param keyCode
	 */
	
	public static void keyReleased(int keyCode){
		int pressedId = keyMapping( keyCode > 0 ? keyCode : -keyCode );
		//bit off/on in an Long bitmap
		if( pressedId >= 0 ) {
			// Only the high bit is cleared, so a press and release between two flushes is still
			// reported.
			keyFlagCache &= ~( (long)2 << ( pressedId << 1 ) );
		}
	}
	
	/**
	 * direct read any key state by index from a kind of cache
	 *
	 * @param index
	 * @param clearFlag whether to empty the key state
	 * @return
	 */
	
	public final static boolean isKeyPressed( int index, boolean clearFlag ) {
		
		// Either bit counts as pressed. Clearing wipes both bits in cache and snapshot, so a press
		// is reported once.
		long k = 3l << ( index << 1 );
		//0 or 1 
        boolean pressed = (( keyChecker & k ) != 0);

        if( clearFlag && pressed ) {
			//clear the bit checked
        	keyFlagCache &= ~k;
        	keyChecker &=  ~k;
		}
		return pressed;
	}
	
	public final static boolean isAnyKeyPressed(){
		return keyChecker != 0;
	}
	
	/**
	 * clear the key bitmap cache
	 */
	
	public static void clearKeyStates(){
		keyChecker = 0;
		keyFlagCache = 0;
	}
	
	/**
	 * reset the touch flags and remove the touch events registered in EventManager
	 */
	public static void clearTouchStates(){
        // Integer.MIN_VALUE marks that no touch event is pending.
        pointPressedFlag = Integer.MIN_VALUE;
        pointDraggedFlag = Integer.MIN_VALUE;
        pointReleaseFlag = Integer.MIN_VALUE;
        pointPressedFlag1 = Integer.MIN_VALUE;
        pointDraggedFlag1 = Integer.MIN_VALUE;
        pointReleaseFlag1 = Integer.MIN_VALUE;
        EventManager.removeEvent( Const.EVENT_POINT_PRESSED );
        EventManager.removeEvent( Const.EVENT_POINT_RELEASED );
        EventManager.removeEvent( Const.EVENT_POINT_DRAGGED );
	}
	
	/**
	 * check the key bitmap cache by a index list and return the first preesed key of them
	 * @param keyList
	 * @param clearFlag whether to empty the key state
	 * @return the first preesed key of them
	 */
	
	public static int multiKeyCheck( int[] keyList, boolean clearFlag ){
		for( int i = 0; i < keyList.length; i++ ){
			if( isKeyPressed( keyList[i], clearFlag ) ){
				return keyList[i];
			}
		}
		return -1;
	}
	
	/**
	 * key event control, sync with GInputManager
	 * @param keyId
	 */
	public static void sendKeyPressed( int keyId ){

		if( keyId >= 0 ) {
        	// Setting both bits and then clearing the high one leaves only the latch: a tap that
        	// reads as pressed but not held.
        	keyFlagCache |= (long)3 << keyId * 2;
        }
		if( keyId >= 0 ) {
        	keyFlagCache &= ~( (long)2 << (keyId * 2) );
        }

        // With forbidGUI the bitmap is still updated, but no GUI input is gathered.
        if( GameMain.forbidGUI ) return;
        
		GInputManager inputMan = GGui.getInstance().getSimulationInputManager();
		if( GTLManager.isUIVmExisted() ){
			inputMan.gatherInput(GInput.KeyPressed, keyId, -1);
			inputMan.gatherInput(GInput.KeyReleased, keyId, -1);
		}
		
	}
	public static void sendKeyDown( int keyId ){


		if( keyId >= 0 ) {
        	// Held until sendKeyUp clears the high bit. keyId here is a state index, not a key
        	// code.
        	keyFlagCache |= (long)3 << keyId * 2;
        }

        if( GameMain.forbidGUI ) return;
        
		GInputManager inputMan = GGui.getInstance().getSimulationInputManager();
		if( GTLManager.isUIVmExisted() ){
			inputMan.gatherInput(GInput.KeyPressed, keyId, -1);
		}
	
	}
	public static void sendKeyUp( int keyId ){

		if( keyId >= 0 ) {
        	keyFlagCache &= ~( (long)2 << (keyId * 2) );
        }

		if( GameMain.forbidGUI ) return;
		
		GInputManager inputMan = GGui.getInstance().getSimulationInputManager();
		if( GTLManager.isUIVmExisted() ){

			inputMan.gatherInput(GInput.KeyReleased, keyId, -1);
		}
		
	}
	/**
	 * translate a keyCode to its key state index
	 *
	 * @param keycode
	 * @return the key state index, or -1 if the key is not mapped
	 */
	public static int keyMapping( int keycode ) {
		
		int ret;
		switch( keycode ) {
        case KEY_UP:
        	ret = UP_PRESSED;
            break;
        case KEY_DOWN:
        	ret = DOWN_PRESSED;
            break;
        case KEY_LEFT:
        	ret = LEFT_PRESSED;
            break;
        case KEY_RIGHT:
        	ret = RIGHT_PRESSED;
            break;
        case KEY_FIRE:
        	ret = FIRE_PRESSED;
            break;
        case KEY_LEFT_SOFT:
        	ret = SOFT_FIRST_PRESSED;
            break;
        case KEY_RIGHT_SOFT:
        	ret = SOFT_LAST_PRESSED;
            break;
        case KEY_STAR:
        	ret = STAR_PRESSED;
            break;
        case KEY_POUND:
        	ret = POUND_PRESSED;
            break;
        default:
		    //0 ~ 9
		    ret = ( keycode >= KEY_NUM0 && keycode <= KEY_NUM9 ) ? (keycode - KEY_NUM0 + KEY_NUM0_PRESSED) : -1;
	    	break;
        }
		return ret;
	}

    public static int pointDraggedFlag;
    public static int pointPressedFlag;
    public static int pointReleaseFlag;

	public static int pointDraggedFlag1;
	public static int pointPressedFlag1;
	public static int pointReleaseFlag1;
	
    public static void pointerPressed1(int pressX, int pressY){
    	pointPressedFlag1 = pressX;
    	// x goes in the low 15 bits and y above them, so x must stay below 32768: (100, 200) packs
    	// to 6553700.
    	pointPressedFlag1 |= pressY << 15;
	}
	
    public static void pointerReleased1(int releaseX, int releaseY){
    	pointReleaseFlag1 = releaseX;
    	pointReleaseFlag1 |= releaseY << 15;
	}
	
    public static void pointerDragged1(int draggedX, int draggedY){
    	pointDraggedFlag1 = draggedX;
    	pointDraggedFlag1 |= draggedY << 15;
	}
	
    static int[] debugBox={
        0, 0, 40, 40                //DEBUG BTN
    };


    static int debugModePointCount = 0;

    /**
     * touch触屏事件处理
     *
     * @param x int
     * @param y int
     */
    public static void pointerPressed(int x, int y) {

        // More than seven taps in a row inside the top-left box (inclusive edges, 0..40) toggle
        // debugMode on the eighth tap. A tap elsewhere resets the count.
        if(MathUtil.rectIn(x, y, debugBox)){ //debug button area
            debugModePointCount++;
            if( debugModePointCount > 7 ){
        		GameMain.debugMode = !GameMain.debugMode;
        		VMExcutor.setGlobalValue( "varDebugModel", new Integer( GameMain.debugMode ? 1 : 0 ) );
        		debugModePointCount = 0;
            }
        }else{
        	debugModePointCount = 0;
        }
        pointPressedFlag = x;
		pointPressedFlag |= y << 15;

    }

    /**
     * touch触屏事件处理
     *
     * @param x int
     * @param y int
     */

    public static void pointerReleased(int x, int y) {
        pointReleaseFlag = x;
        
		pointReleaseFlag |= y << 15;

    }

    /**
     * touch触屏事件处理
     *
     * @param x int
     * @param y int
     */
    public static void pointerDragged(int x, int y) {
        pointDraggedFlag = x;

		pointDraggedFlag |= y << 15;
    }

}

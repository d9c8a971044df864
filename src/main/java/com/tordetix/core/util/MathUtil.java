/*
 * Static helpers for integer game arithmetic. They cover big-endian reads from byte arrays, a
 * shared random source, axis-aligned rectangle tests and merging, integer square root and
 * distance, and degree-based sine and cosine from a lookup table. They also cover gcd, rounding
 * division, and direction and step lookups into tables in Const. Rectangles arrive either as four
 * ints or as int[]{x, y, w, h}, and the array overloads only unpack and delegate. Apart from the
 * shared rnd, no method keeps state.
 */
package com.tordetix.core.util;

import java.util.Random;

public class MathUtil
{

	/**
	 * Reads four bytes starting at offset as a big-endian int, so bytes {0x01, 0x02, 0x03, 0x04}
	 * give 0x01020304; offset is a local copy, so the caller's index does not move.
	 */
	public static int getInt(byte src[],int offset){
		
		// Masking with 0xff keeps a negative byte from sign-extending; without it a byte of -1
		// would set every high bit of the result.
		return (src[offset] & 0xff) << 24 | 
				((src[++offset] & 0xff) << 16) |
				((src[++offset] & 0xff) << 8)  | 
				((src[++offset] & 0xff) << 0);
	}
	
	/**
	 * Reads two bytes as a big-endian value, so {0x12, 0x34} gives 0x1234.
	 */
	public static short getShort(byte src[],int offset){
		
		int ret = (src[offset] & 0xff) << 8  | 
				  (src[++offset] & 0xff) << 0;
		// The cast keeps the sign of the top byte: {0xFF, 0xFE} builds 0xFFFE, which becomes -2.
		return (short)ret;
	}	
	
    /**
     * One generator shared by every caller, seeded from the clock at class load.
     */
    public static Random rnd = new Random(System.currentTimeMillis());

    public static final int PI = 31416; // 3.1416 * 10000

    /**
     * Picks from min up to but not including max, so min 5 and max 8 gives 5, 6 or 7; when max is
     * not above min it returns min without drawing.
     */
    public static int getNextRnd(int min, int max)
    {
        return max > min ? min + Math.abs(rnd.nextInt()) % (max - min) : min;
    }

    public static int str2int(String str)
    {
        int ret = 0;

        if (str == null || str.equals("")) {
            return ret;
        }

        // A leading "u" marks hexadecimal, so "u1F" gives 31; this branch has no catch, so a bad
        // hex string throws to the caller.
        if (str.startsWith("u")) {
            ret = Integer.parseInt(str.substring(1), 16);
        }
        else {
            // A bad decimal string is logged and the method returns 0, the same as for null or
            // empty input.
            try {
                ret = Integer.parseInt(str);
            }
            catch (NumberFormatException nfe) {
                Log.exception(nfe);
            }
        }

        return ret;
    }

    //**********************************************************/
    //* 计算两个矩形框之间的距离
    //* @param x1 矩形1左上角x坐标
    //* @param y1 矩形1左上角y坐标
    //* @param w1 矩形1宽
    //* @param h1 矩形1高
    //* @param x2 矩形2左上角x坐标
    //* @param y2 矩形2左上角y坐标
    //* @param w2 矩形2宽
    //* @param h2 矩形2高
    //* @param direct 矩形1相对于矩形2的方向，如0为y1 - (y2 + h2)
    //* @return 两个矩形框之间的距离，负值为0
    //**********************************************************/
    public static int calculateDistance(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2, int direct)
    {
        int result = 0; //distance

        // Each case measures the gap along one side. For case 0 with y1 = 50, y2 = 10 and h2 = 30,
        // the gap is 50 - 40 = 10; a direct outside 0..3 leaves the result at 0.
        switch (direct) {
            //top
            case 0:
                result = y1 - (y2 + h2);
                break;
            //left
            case 1:
                result = x1 - (x2 + w2);
                break;
            //right
            case 2:
                result = x2 - (x1 + w1);
                break;
            //buttom
            case 3:
                result = y2 - (y1 + h1);
                break;
        }

        // A negative gap means the boxes overlap along that axis, and it is reported as 0.
        if (result < 0) {
            result = 0;
        }

        return result;
    }

    //**********************************************************/
    public static boolean rectIntersect(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2)
    {
        // Comparisons are strict, so boxes that only share an edge do not intersect: x1 = 0, w1 =
        // 10 and x2 = 10 gives false.
        return !(x1 + w1 <= x2 ||
                 x1 >= x2 + w2 ||
                 y1 + h1 <= y2 ||
                 y1 >= y2 + h2);
    }

    //**********************************************************/
    //* 判断两个矩形框是否相交(碰撞或包含)
    //* @param box1 矩形1 {x, y, w, h}
    //* @param box2 矩形2 {x, y, w, h}
    //* @return true/false
    //**********************************************************/
    public static boolean rectIntersect(int[] box1, int[] box2)
    {
        return rectIntersect(box1[0], box1[1], box1[2], box1[3], box2[0], box2[1], box2[2], box2[3]);
    }

    //**********************************************************/
    //* 合并两个矩形框
    //* @param box 原始矩形框
    //* @param box1 要合并的矩形框
    //**********************************************************/
    public static void mergeBox(int[] box, int[] box1)
    {
        // A width of 0 marks an empty box. Merging an empty box1 changes nothing, and merging into
        // an empty box copies box1 whole.
        if (box1[2] != 0) {
            if (box[2] == 0) {
                box[0] = box1[0];
                box[1] = box1[1];
                box[2] = box1[2];
                box[3] = box1[3];
            }
            else {
                // The old x and y are saved because box[0] and box[1] are overwritten before the
                // right and bottom edges are computed from them.
                int bx = box[0];
                int by = box[1];
                box[0] = bx < box1[0] ? bx : box1[0];
                box[1] = by < box1[1] ? by : box1[1];
                // box[2] and box[3] briefly hold the right and bottom edges. For box {0,0,10,10}
                // and box1 {5,5,10,10}, the right edge is max(10, 15) = 15, giving {0,0,15,15}.
                box[2] = box[2] + bx > box1[0] + box1[2] ? box[2] + bx : box1[0] + box1[2];		//x2
                box[3] = box[3] + by > box1[1] + box1[3] ? box[3] + by : box1[1] + box1[3];		//y2

                box[2] = box[2] - box[0];		//w
                box[3] = box[3] - box[1];		//h
            }
        }
    }

    //**********************************************************/
    //* 判断矩形框1是否包含矩形框2
    //* @param x1 矩形1左上角x坐标
    //* @param y1 矩形1左上角y坐标
    //* @param w1 矩形1宽
    //* @param h1 矩形1高
    //* @param x2 矩形2左上角x坐标
    //* @param y2 矩形2左上角y坐标
    //* @param w2 矩形2宽
    //* @param h2 矩形2高
    //* @return true/false
    //**********************************************************/
    public static boolean rectContain(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2)
    {
        // Edges are inclusive, so a box contains a copy of itself.
        return x1 <= x2 && x1 + w1 >= x2 + w2 && y1 <= y2 && y1 + h1 >= y2 + h2;
    }

    //**********************************************************/
    //* 判断点是否在矩形框中
    //* @param x1 矩形左上角x坐标
    //* @param y1 矩形左上角y坐标
    //* @param w1 矩形宽
    //* @param h1 矩形高
    //* @param x2 点的x坐标
    //* @param y2 点的y坐标
    //* @return true/false
    //**********************************************************/
    public static boolean rectIn(int x1, int y1, int w1, int h1, int x2, int y2)
    {
        // Every edge is inclusive, so a point at x1 + w1 or y1 + h1 still counts as inside.
        return x1 <= x2 && x1 + w1 >= x2 && y1 <= y2 && y1 + h1 >= y2;
    }

    public static boolean rectIn(int x, int y, int[] box)
    {
        return rectIn(box[0], box[1], box[2], box[3], x, y);
    }

    //*******************************************************/
    //*  计算两点距离
    //*******************************************************/
    public static int distance(int x1, int y1, int x2, int y2)
    {
        int difx = x2 - x1;
        int dify = y2 - y1;
        // The result is truncated toward zero by the integer square root: (0,0) to (3,4) gives
        // sqrt(25) = 5, and (0,0) to (1,1) gives 1.
        return (int)sqrt(difx * difx + dify * dify);
    }

    //*******************************************************/
    //* 计算整数平方根
    //*******************************************************/
    public static long sqrt(long x)
    {
        // Computes the floor square root bit by bit, trying one result bit per pass from the
        // highest pair downward. For x = 10 it returns 3; a negative x never passes the test and
        // yields 0.
        long y, b;

        b = 0x4000000000000000L;
        for (y = 0; b > 0; b >>= 2) {
            if (x >= y + b) {
                x -= y + b;
                y = (y >> 1) + b;
            }
            else {
                y >>= 1;
            }
        }
        
        return y;
    }
    
    
    //*******************************************************/
    //* 正弦查表(0~90度, 放大10000倍)
    //*******************************************************/
   
    public static final int SIN_TABLE[] = {
        1*0,1*175,1*349,1*523,1*698,1*872,1*1045,1*1219,1*1392,1*1564,
        1*1736,1*1908,1*2079,1*2250,1*2419,1*2588,1*2756,1*2924,1*3090,1*3256,
        1*3420,1*3584,1*3746,1*3907,1*4067,1*4226,1*4384,1*4540,1*4695,1*4848,
        1*5000,1*5150,1*5299, 1*5446, 1*5592, 1*5736, 1*5878, 1*6018, 1*6157,1*6293,
        1*6428,1*6561,1*6691,1*6820,1*6947,1*7071,1*7193,1*7314,1*7431,1*7547,
        1*7660,1*7771,1*7880,1*7986,1*8090,1*8192,1*8290,1*8387,1*8480,1*8572,
        1*8660, 1*8746, 1*8829, 1*8910, 1*8988, 1*9063, 1*9135, 1*9205, 1*9272,1*9336,
        1*9397,1*9455,1*9511,1*9563,1*9613,1*9659,1*9703,1*9744,1*9781,1*9816,
        1*9848,1*9877,1*9903,1*9925,1*9945,1*9962,1*9976,1*9986,1*9994,1*9998,
        1*10000};

    /**
     * Takes whole degrees. For sin(-30), -30/360 is 0, so the angle becomes 1 * 360 - 30 = 330;
     * for -400 it becomes 2 * 360 - 400 = 320.
     */
    public static int sin(int angle)
    {
        int reaAngle = (angle < 0) ? (-(angle / 360) + 1) * 360 + angle : angle;
        
        reaAngle %= 360;
        int ret = 0;
        // Folds the angle onto the 0..90 table using sine symmetry: 120 reads entry 60, 200 reads
        // the negated entry 20, and 330 reads the negated entry 30.
        if( reaAngle >= 0 && reaAngle <= 90){
        	ret = SIN_TABLE[reaAngle];
        }else if( reaAngle > 90 && reaAngle <= 180){
        	ret = SIN_TABLE[180 - reaAngle];	
        }else if( reaAngle > 180 && reaAngle <= 270 ){
        	ret = -SIN_TABLE[reaAngle - 180];	
        }else if( reaAngle > 270 && reaAngle < 360){
        	ret = -SIN_TABLE[360 - reaAngle];	
        }
        
        return ret;
    }

    public static int cos(int angle){
    	// Uses sin(90 - a) = cos(a); a negative argument to sin is normalised there.
    	return sin(90 - angle);
    }

    public static int gcd(int m, int n)
    {
        // A zero argument returns the other one, so gcd(0, 0) is 0.
        if (m == 0) return n;
        else if (n == 0) return m;

        // The XOR swap puts the larger value in m. gcd(12, 18) then runs 18 % 12 = 6 and 12 % 6 =
        // 0 and returns 6.
        if (m < n) {
            // if not in the right order flip them
            m ^= n; n ^= m; m ^= n;
        }

        while (n != 0) { int r = m % n; m = n; n = r; }

        return m;
    }

    public static int calulateStepWithMoveMatrix(byte axis, int dir, int step)
    {
        // The matrix holds two entries per direction, and axis picks one of them: dir 3 with axis
        // 1 reads index 7, and the entry is scaled by step.
        return Const.MOVE_MATRIX[(dir << 1) + axis] * step;
    }

    public static int calulateStepWithBackMatrix(byte axis, int dir, int step)
    {
        return Const.BACK_MATRIX[(dir << 1) + axis] * step;
    }

    public static int calulateOffsetWithVibraMatrix(byte axis, int dir, int tick)
    {
        // The matrix holds four entries per direction: tick parity picks a pair, and axis picks
        // within it. Dir 2, tick 5 and axis 0 read index 8 + 2 + 0 = 10.
        return Const.VIBRA_MATRIX[(dir << 2) + ((tick & 1) << 1) + axis];
    }

    //**********************************************************/
    //* calulate the direction from src to dest; with dir4 set the
    //* vertical directions are used when |dy| > |dx|, otherwise
    //* only right/left is returned
    //**********************************************************/
    public static int calulateDir(int src_x, int src_y, int dest_x, int dest_y, boolean dir4)
    {
        int direction;

        int difx = dest_x - src_x;
        int dify = dest_y - src_y;

        // A tie between |dx| and |dy| picks the horizontal direction, and equal points give
        // DIR_RIGHT because of the >= comparisons.
        if (dir4 && Math.abs(difx) - Math.abs(dify) < 0) {
            direction = (dify >= 0) ? Const.DIR_DOWN : Const.DIR_UP;
        }
        else {
            direction = (difx >= 0) ? Const.DIR_RIGHT : Const.DIR_LEFT;
        }

        return direction;
    }
    
    public static int atan(int tan) {
    	// A zero input takes flag -1 but falls through to the early return of 0, so the sign never
    	// matters there.
    	int flag = tan > 0 ? 1 : -1;
    	tan *= flag;
    	int ret;
    	// Only the magnitude is bucketed against the fixed thresholds; the result is a multiple of
    	// ten, or 89, with the sign of the input put back.
    	if(tan> 1143) ret = 89;  
    	else if(tan> 373) ret = 80;  
    	else if(tan> 214) ret = 70;  
    	else if(tan> 142) ret = 60;  
    	else if(tan> 99) ret = 50;    
    	else if(tan> 70) ret = 40;  
    	else if(tan> 46) ret = 30;  
    	else if(tan> 26) ret = 20;  
    	else if(tan> 8) ret = 10; 
    	else {
    		return 0;
    	}
    	return ret * flag;
    }
    
    /**
     * Rounds v1 / v2 half up for positive operands: round(7, 2) computes 3 with remainder 1, and 2
     * >= 2 raises it to 4. A v2 of 0 throws ArithmeticException.
     */
    public static int round(int v1, int v2) {
    	
    	int a = v1 / v2;
    	int b = v1 % v2;
    	if(b * 2 >= v2) a++;
    	return a;
    }

    
}

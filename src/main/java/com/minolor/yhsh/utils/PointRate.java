/*
 * Holds one shared conversion rate, fixed at 1 point to 1 money. getPointMoney converts points to
 * money and returns -1 when the points are not a whole multiple of point.
 */
package com.minolor.yhsh.utils;

public class PointRate
{
    private static PointRate G_PointRate = new PointRate(1, 1);
    public static PointRate GetPointRate() { return G_PointRate; }

    private int point = 1;
    private int money = 1;

    private PointRate(int p, int m) {
        point = p;
        money = m;
    }
    
    public int getPoint()
    {
        return point;
    }
    public int getMoney()
    {
        return money;
    }
    
    public int getPointMoney(int _point)
    {
        if ((_point % point) != 0) {
            return -1;
        }
        
        return (_point / point) * money;
    }

}

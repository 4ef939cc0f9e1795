/*
 * Builds relative image paths under "/imgs" for markets and goods from an object id and a logo
 * picture number.
 */
package com.minolor.yhsh.utils;

public class ImgUtil
{
    private static final String RootImgDir = "/imgs";
    private static final String MarketImgDir = RootImgDir + "/market";
    private static final String GoodsImgDir = RootImgDir + "/goods";
    
    /**
     * For objid 5 and logopic 2 this gives "/imgs/market/5/2/img".
     */
    public static String MarketViewImgPathBase(int objid, int logopic){
        return MarketImgDir + "/" + objid 
                    +"/" + logopic + "/" + "img";
    }

    public static String GoodsViewImgPathBase(int objid, int logopic) {
        return GoodsImgDir + "/" + objid 
                +"/" + logopic + "/" + "img";
    }
}

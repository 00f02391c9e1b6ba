/*
 * A plain holder for an effect's id, asset and thumbnail urls, and type, with the version starting
 * at the string "0".
 */
package com.prirara.finger.gp.bean;

public class OnlineEffectInfo {
	    public String id;
	    public String asseturl;
	    public String thumbnaiurl;
	    public String version = "0";
        public int type;
        public OnlineEffectInfo(){
        }
}

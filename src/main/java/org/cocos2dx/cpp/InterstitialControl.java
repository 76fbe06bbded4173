/*
 * Holds ad and store settings in plain fields with preset defaults, read and written through
 * getter and setter pairs that apply no checks.
 */
package org.cocos2dx.cpp;

public class InterstitialControl {
    int admob = 100;
    int chartboost = 100;
    int gameOverCount = 5;
    String store = "googleplay";

    public int getAdmob() {
        return this.admob;
    }

    public int getGameOverCount() {
        return this.gameOverCount;
    }

    /**
     * The reward-ad value lives in the chartboost field, so this getter and setRewardAds share it.
     */
    public int getRewardAds() {
        return this.chartboost;
    }

    public String getStore() {
        return this.store;
    }

    public void setAdmob(int admob) {
        this.admob = admob;
    }

    public void setGameOverCount(int gameOverCount) {
        this.gameOverCount = gameOverCount;
    }

    public void setRewardAds(int chartboost) {
        this.chartboost = chartboost;
    }

    public void setStore(String store) {
        this.store = store;
    }
}

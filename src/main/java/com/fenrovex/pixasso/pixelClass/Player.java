package com.fenrovex.pixasso.pixelClass;

/**
 * The player's saved state. A new player starts with no coins.
 */
public class Player {
    private int coins;

    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }
}

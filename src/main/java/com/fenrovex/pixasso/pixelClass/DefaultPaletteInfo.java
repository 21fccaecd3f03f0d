package com.fenrovex.pixasso.pixelClass;

import java.util.ArrayList;

/**
 * The pencils of the play screen, read from the palette asset.
 */
public class DefaultPaletteInfo {
    private ArrayList<Pencil> pencilPalette = new ArrayList<>();

    public ArrayList<Pencil> getPencilPalette() {
        return pencilPalette;
    }

    public static class Pencil {
        private int colour;

        public int getColour() {
            return colour;
        }
    }
}

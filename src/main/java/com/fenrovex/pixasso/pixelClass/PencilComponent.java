/*
 * Shows one palette pencil as a 48×48 square of its colour, with the border showing whether it is
 * selected. setCurrentState keeps the stored state and the drawn frame in step by rebuilding the
 * drawable on every call. The constructor calls it, so a new pencil starts NORMAL with a thin
 * frame.
 */
package com.fenrovex.pixasso.pixelClass;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;

/**
 * One pencil of the palette. It shows its colour; a selected pencil gets a thick black frame.
 */
public class PencilComponent extends ImageView {

    public enum PENCIL_STATE {NORMAL, SELECTED}

    /**
     * Final, so the colour drawn in either state always comes from the same pencil.
     */
    private final DefaultPaletteInfo.Pencil currentPencil;
    private PENCIL_STATE currentState;

    public PencilComponent(Context context, DefaultPaletteInfo.Pencil pencil) {
        super(context);
        currentPencil = pencil;
        setCurrentState(PENCIL_STATE.NORMAL);
    }

    public DefaultPaletteInfo.Pencil getCurrentPencil() {
        return currentPencil;
    }

    public PENCIL_STATE getCurrentState() {
        return currentState;
    }

    public void setCurrentState(PENCIL_STATE state) {
        currentState = state;
        // A new drawable on each call means no stroke from the previous state carries over.
        // SELECTED gets an 8-pixel black stroke; any other state gets a 1-pixel light grey one.
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(currentPencil.getColour());
        shape.setSize(48, 48);
        if (state == PENCIL_STATE.SELECTED)
            shape.setStroke(8, Color.BLACK);
        else
            shape.setStroke(1, Color.LTGRAY);
        setImageDrawable(shape);
    }
}

package com.fenrovex.pixasso.util;

/**
 * Told the colour of the cell tapped in the large preview.
 */
public interface PreviewDialogListener {
    void onCellClicked(int clickedColour);
}

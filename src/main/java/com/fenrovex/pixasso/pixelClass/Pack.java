/*
 * Holds one pack's name, thumbnail name and items. Its field names match the pack JSON keys that
 * Gson reads and writes. Each Item keeps a cost, open and finished flags, help state and its
 * drawings, and each Drawing is a list of painted Cells. A Pack travels between screens as a
 * Parcelable whose item list is written as a single Serializable, which is why Item, Drawing and
 * Cell all implement Serializable.
 */
package com.fenrovex.pixasso.pixelClass;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A pack of pictures as stored in the pack JSON files. Each item keeps its CURRENT drawing (the
 * player's cells) at index 0 of its drawings and its FULL drawing (the solution) after it.
 */
public class Pack implements Parcelable {

    /**
     * Marks a drawing as the player's work or the solution. The JSON stores it by constant name,
     * so renaming a constant breaks existing files.
     */
    public enum DRAWING_TYPE {CURRENT, FULL}

    /**
     * Gson maps JSON keys to these field names, so renaming a field stops it being read from the
     * asset and saved files.
     */
    private String packName;
    private String thumnail;
    private ArrayList<Item> items = new ArrayList<>();

    /**
     * Used by the downloads screen, and by Gson when it builds a pack; the item list starts empty.
     */
    public Pack() {
    }

    /**
     * Reads the fields in the same order writeToParcel writes them. Changing one order without the
     * other mixes up the values.
     */
    @SuppressWarnings("unchecked")
    protected Pack(Parcel in) {
        packName = in.readString();
        thumnail = in.readString();
        // The cast is unchecked because readSerializable returns a plain Serializable.
        items = (ArrayList<Item>) in.readSerializable();
    }

    /**
     * The framework uses CREATOR to rebuild a Pack from a parcel, as when ItemsCardViewActivity
     * calls getParcelable.
     */
    public static final Creator<Pack> CREATOR = new Creator<Pack>() {
        @Override
        public Pack createFromParcel(Parcel in) {
            return new Pack(in);
        }

        @Override
        public Pack[] newArray(int size) {
            return new Pack[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packName);
        dest.writeString(thumnail);
        // Java serialization copies the whole tree of items, drawings and cells, so a large pack
        // makes a large parcel.
        dest.writeSerializable(items);
    }

    /**
     * Returns the same value as getPackName.
     */
    public String getName() {
        return packName;
    }

    public String getPackName() {
        return packName;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }

    public String getThumnail() {
        return thumnail;
    }

    /**
     * Returns zero for a pack made with the no-argument constructor that has no items set.
     */
    public int getNumOfItems() {
        return items.size();
    }

    public ArrayList<Item> getItems() {
        return items;
    }

    public void setItems(ArrayList<Item> items) {
        this.items = items;
    }

    public static class Item implements Serializable {
        private String itemName;
        private String picture;
        private int cost;
        private boolean open;
        private boolean finished;
        private boolean usedHelp;
        private int helpStatus;
        private ArrayList<Drawing> itemDrawings = new ArrayList<>();

        public String getItemName() {
            return itemName;
        }

        public void setItemName(String itemName) {
            this.itemName = itemName;
        }

        public void setPicture(String picture) {
            this.picture = picture;
        }

        public int getCost() {
            return cost;
        }

        public void setCost(int cost) {
            this.cost = cost;
        }

        public boolean isOpen() {
            return open;
        }

        public void setOpen(boolean open) {
            this.open = open;
        }

        public boolean isFinished() {
            return finished;
        }

        public void setFinished(boolean finished) {
            this.finished = finished;
        }

        public void setUsedHelp(boolean usedHelp) {
            this.usedHelp = usedHelp;
        }

        public int getHelpStatus() {
            return helpStatus;
        }

        public void setHelpStatus(int helpStatus) {
            this.helpStatus = helpStatus;
        }

        public ArrayList<Drawing> getItemDrawings() {
            return itemDrawings;
        }

        public void setItemDrawings(ArrayList<Drawing> itemDrawings) {
            this.itemDrawings = itemDrawings;
        }
    }

    public static class Drawing implements Serializable {
        private DRAWING_TYPE drawingType;
        private ArrayList<Cell> cells = new ArrayList<>();

        public DRAWING_TYPE getDrawingType() {
            return drawingType;
        }

        public void setDrawingType(DRAWING_TYPE drawingType) {
            this.drawingType = drawingType;
        }

        public ArrayList<Cell> getCells() {
            return cells;
        }

        public void setCells(ArrayList<Cell> cells) {
            this.cells = cells;
        }
    }

    /**
     * One painted cell. No equals or hashCode: cells are told apart by instance.
     */
    public static class Cell implements Serializable {
        /**
         * The row and column are treated as zero-based board positions; ShareToFacebookActivity
         * multiplies them by the cell size starting from pixel 0.
         */
        private int row;
        private int column;
        /**
         * An ARGB colour int, passed straight to Bitmap.setPixel when a drawing is painted.
         */
        private int colour;

        public int getRow() {
            return row;
        }

        public void setRow(int row) {
            this.row = row;
        }

        public int getColumn() {
            return column;
        }

        public void setColumn(int column) {
            this.column = column;
        }

        public int getColour() {
            return colour;
        }

        public void setColour(int colour) {
            this.colour = colour;
        }
    }
}

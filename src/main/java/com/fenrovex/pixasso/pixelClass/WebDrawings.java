package com.fenrovex.pixasso.pixelClass;

import java.util.ArrayList;

/**
 * One page of the users' gallery as the drawings server sends it. Field names are its JSON keys.
 */
public class WebDrawings {
    private ArrayList<Drawing> drawings = new ArrayList<>();

    public ArrayList<Drawing> getDrawings() {
        return drawings;
    }

    public static class Drawing {
        private String drawing_id;
        private String drawing_name;
        private int num_likes;

        public String getDrawing_id() {
            return drawing_id;
        }

        public String getDrawing_name() {
            return drawing_name;
        }

        public int getNum_likes() {
            return num_likes;
        }

        public void setNum_likes(int num_likes) {
            this.num_likes = num_likes;
        }
    }
}

/*
 * Serializable holder of nine image paths, img1 to img9, each a plain field with a getter and
 * setter; a slot never set stays null.
 */
package com.ralmetor.base.model;

import java.io.Serializable;

/**
 * Image paths (relative to the server) of an activity, as shown by ImagesActivity.
 */
public class Activity implements Serializable {
    /**
     * The slots are separate fields, not a list, so code that wants every image must read all nine
     * getters and skip the null ones.
     */
    private String img1;
    private String img2;
    private String img3;
    private String img4;
    private String img5;
    private String img6;
    private String img7;
    private String img8;
    /**
     * img9 is the last slot; a tenth image has nowhere to go.
     */
    private String img9;

    public String getImg1() {
        return img1;
    }

    public void setImg1(String img1) {
        this.img1 = img1;
    }

    public String getImg2() {
        return img2;
    }

    public void setImg2(String img2) {
        this.img2 = img2;
    }

    public String getImg3() {
        return img3;
    }

    public void setImg3(String img3) {
        this.img3 = img3;
    }

    public String getImg4() {
        return img4;
    }

    public void setImg4(String img4) {
        this.img4 = img4;
    }

    public String getImg5() {
        return img5;
    }

    public void setImg5(String img5) {
        this.img5 = img5;
    }

    public String getImg6() {
        return img6;
    }

    public void setImg6(String img6) {
        this.img6 = img6;
    }

    public String getImg7() {
        return img7;
    }

    public void setImg7(String img7) {
        this.img7 = img7;
    }

    public String getImg8() {
        return img8;
    }

    public void setImg8(String img8) {
        this.img8 = img8;
    }

    public String getImg9() {
        return img9;
    }

    public void setImg9(String img9) {
        this.img9 = img9;
    }
}

/*
 * A serializable bean with no logic that carries one attached picture's data into a filing
 * request.
 */
package com.torronia.sanitas.office.entities;

import java.io.Serializable;

/**
 * A picture attached to a filing request: its name, its content in Base64 and its length.
 */
public class FileInfo implements Serializable {

    private String name;
    private String fileIn;
    /**
     * Set only; nothing in this class reads it back.
     */
    private int length;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFileIn() {
        return fileIn;
    }

    public void setFileIn(String fileIn) {
        this.fileIn = fileIn;
    }

    public void setLength(int length) {
        this.length = length;
    }
}
